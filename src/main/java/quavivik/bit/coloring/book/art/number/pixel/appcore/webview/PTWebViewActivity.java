/*
 * Both values are read from the launching intent, so a caller must put the url and title extras
 * before starting this activity.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * In-app web page: the "url" extra in a WebView under the "title" extra.
 */
public class PTWebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_lut);
        TextView titleTv = findViewById(R.id.web_title_tv);
        titleTv.setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
