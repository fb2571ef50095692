/*
 * Starts the web page activity with the url and title extras. The test checks that the title view
 * shows the title and that the WebView was asked to load the given url.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

@RunWith(RobolectricTestRunner.class)
public class PTWebViewActivityTest {
    @Test
    public void showsTheGivenUrlUnderTheGivenTitle() {
        // The extras PhotoEditUtils.openWebPage gives.
        Intent intent = new Intent().putExtra("url", "http://www.app-legal.example/terms.html").putExtra("title", "Terms");
        PTWebViewActivity page = Robolectric.buildActivity(PTWebViewActivity.class, intent).setup().get();
        assertEquals("Terms", ((TextView) page.findViewById(R.id.web_title_tv)).getText().toString());
        // The Robolectric shadow records the url handed to loadUrl, and no page is fetched.
        assertEquals("http://www.app-legal.example/terms.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
