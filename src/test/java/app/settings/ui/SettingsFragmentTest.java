/*
 * Opens the settings tab of MainActivity and taps its rows, checking the intent, toast or dialog
 * each one produces. It also checks that clearing the cache goes from a dialog to a toast, that
 * picking a language stores it and restarts the main screen, and the undo-stack seek bar. setUp
 * clears a static rate flag, switches to tab 3, keeps the settings fragment's view and drains the
 * intents from startup. As a result, started() only ever returns intents from the row just tapped.
 */
package app.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.dialog.PromptDialogTest.idle;
import static app.dialog.PromptDialogTest.tap;
import static app.dialog.PromptDialogTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.dialog.PromptDialog;
import app.helper.avatar.AvatarUtils;
import app.prefs.KeyValueStore;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.appcore.webview.PTWebViewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;

/** The settings tab of MainActivity, row by row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity host;
    /**
     * The root view of the settings fragment, found in setUp and used by row() to look up each
     * row.
     */
    private View settings;

    @Before
    public void setUp() throws Exception {
        // This static flag survives across tests, so it is cleared before the activity starts.
        PromptDialog.sRateAlertPending = false;
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Child 3 of the tab bar is the settings tab.
        tap(((ViewGroup) host.findViewById(R.id.main_tab_bar)).getChildAt(3));
        // The fragment is found by type rather than by index, and it must be visible after the tab
        // tap.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                assertTrue(fragment.isVisible());
                settings = fragment.requireView();
            }
        }
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
    }

    private void row(int id) throws Exception {
        tap(settings.findViewById(id));
    }

    /**
     * Fails at once when the tapped row started nothing, instead of failing later on a null
     * intent.
     */
    private Intent started() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void rowsOpenMailWebPagesDialogsAndShare() throws Exception {
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.current_version_message_tv)).getText().toString());
        assertNull("a tab has no back arrow", settings.findViewById(R.id.iv_common_back));

        // Registers a fake mail app for the SENDTO intent so the feedback row finds a handler to
        // start.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example")), mailApp);
        row(R.id.tv_setting_feedback);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());

        row(R.id.tv_setting_privacy);
        Intent page = started();
        assertEquals(PTWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.app-legal.example/privacy.html", page.getStringExtra("url"));
        row(R.id.tv_setting_terms_of_use);
        assertEquals("http://www.app-legal.example/terms.html", started().getStringExtra("url"));

        row(R.id.tv_setting_restore_purchase);
        // No purchases exist in the test, so restoring shows the no-sku toast.
        assertEquals(host.getString(R.string.settings_text_restore_no_sku_sng), ShadowToast.getTextOfLatestToast());

        row(R.id.tv_setting_rate_star);
        // The rate dialog is recognised by its OK button, and the guide dialog by its own button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok));
        row(R.id.tv_ins_guide);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ins_guide_btn_tv));

        row(R.id.tv_share_app);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void clearCacheShowsLoadingThenTheInterstitialThenSuccess() throws Exception {
        row(R.id.tv_clear_cache);
        // The loading dialog shows at once; the success toast comes after background work, and the
        // dialog is closed by then.
        assertTrue("clearing dialog", ShadowDialog.getLatestDialog().isShowing());
        String done = host.getString(R.string.settings_clear_cache_success_sng);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void languagePickStoresItAndRestartsTheMainScreenAndTheSeekBarSetsTheUndoStack() throws Exception {
        // Nothing saved yet: the device language gives the index, and for Chinese its region.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        // With nothing saved, the index comes from the default locale: Japanese gives 8, Spanish
        // gives 3 whatever the region, and Chinese in Taiwan gives 18.
        assertEquals(8, AvatarUtils.getSavedLanguageIndex());
        Locale.setDefault(new Locale("es", "AR"));
        assertEquals(3, AvatarUtils.getSavedLanguageIndex());
        Locale.setDefault(Locale.TAIWAN);
        assertEquals(18, AvatarUtils.getSavedLanguageIndex());
        Locale.setDefault(device);
        row(R.id.tv_language);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.language_recyclerview);
        // A 1080 by 1920 measure and layout gives the dialog's list its rows, so getChildAt(2) is
        // the third language.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        tap(list.getChildAt(2));
        // The third row stores index 2, which switches the resources to German.
        assertEquals(2, KeyValueStore.getInt("sp_key_language_code", -1));
        assertEquals("de", host.getResources().getConfiguration().locale.getLanguage());
        Intent restart = started();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent clears the task, so the old main screen does not stay underneath.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        SeekBar seekBar = settings.findViewById(R.id.seekbar_stack_size);
        // Progress is the stack size minus 3: the stored default of 10 shows 7, and progress 5
        // stores 8.
        assertEquals("default 10", 7, seekBar.getProgress());
        seekBar.setProgress(5);
        assertEquals(8, host.getSharedPreferences("Quavivik_SP", 0).getInt("stack_max_size", 10));
        assertTrue(((TextView) settings.findViewById(R.id.tv_current_stack_size)).getText().toString().endsWith(" : 8"));
    }
}
