/*
 * Runs the four-tab home. onCreate builds the tab buttons and adds all four fragments hidden in
 * one transaction, then switchTab shows one and marks its button selected. Fragments are never
 * removed, so switching only toggles visibility and each tab keeps its state. currentTab is saved
 * in onSaveInstanceState and read back in onCreate, and the home tab reloads its avatars whenever
 * it is shown and on each start while current. shareStarted is a static flag shared with the share
 * flow and cleared in onShareDialogClosed.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.main;

import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.avatar.poselist.ui.AvatarPoseListFragment;
import app.base.AdHost;
import app.base.ui.BaseFragment;
import app.helper.avatar.AvatarUtils;
import app.home.avatar.HomeAvatarFragment;
import app.home.library.PaintLibraryFragment;
import app.photoedit.util.PhotoEditUtils;
import app.settings.ui.SettingsFragment;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The launcher: a tab bar over the home avatar gallery, the paint library, the avatar art list and
 * the settings. The daily bonus opens by itself when a sign-in is due.
 */
public class MainActivity extends AdHost {
    /** Set when a share starts from the app; the share dialog's close then shows an interstitial. */
    public static boolean shareStarted;

    public HorizontalScrollView tabScrollView;

    /**
     * Indexed like the buttons in main_tab_bar: 0 home avatar, 1 library, 2 avatar art, 3
     * settings; switchTab relies on child i of the bar matching tabs[i].
     */
    private final Fragment[] tabs = new Fragment[4];
    /**
     * Starts at -1 so the first switchTab, even to tab 0, never takes the early return.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew below, so the saved ones are not restored beside them. Only the
        // open tab is kept.
        super.onCreate(null);
        // The language chosen in the settings (the language dialog restarts this screen).
        AvatarUtils.applyLocale(this, AvatarUtils.getSavedLanguageIndex());
        setContentView(R.layout.main_activity_lut);
        tabScrollView = findViewById(R.id.main_tab_scroll_view);
        tabs[0] = new HomeAvatarFragment();
        tabs[1] = new PaintLibraryFragment();
        tabs[2] = new AvatarPoseListFragment(false);
        tabs[3] = new SettingsFragment();
        LinearLayout tabBar = findViewById(R.id.main_tab_bar);
        int[] titles = {R.string.main_tab_text_avatar_sng, R.string.main_tab_text_library_sng,
                R.string.main_tab_text_avatar_art_sng, R.string.main_tab_text_settings_sng};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.main_tab_item_lut, tabBar, false);
            tab.setText(titles[i]);
            tab.setOnClickListener(v -> switchTab(index));
            tabBar.addView(tab);
            // Each fragment is added and hidden at once, so nothing shows until switchTab picks
            // one.
            transaction.add(R.id.main_fragment_container, tabs[i]).hide(tabs[i]);
        }
        // commitNow attaches the fragments before switchTab runs its own transaction on them.
        transaction.commitNow();
        // The real savedInstanceState is still read here although null went to super; getInt
        // returns 0 when the key is missing.
        switchTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("currentTab"));
        PhotoEditUtils.showDailyBonusDialog(this, false);
    }

    public void switchTab(int index) {
        // Tapping the open tab does nothing, and the home tab is not reloaded.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
            LinearLayout tabBar = findViewById(R.id.main_tab_bar);
            tabBar.getChildAt(i).setSelected(i == index);
        }
        // Committed before currentTab changes and before loadAvatars, so the shown fragment is
        // settled first.
        transaction.commitNow();
        currentTab = index;
        // loadAvatars runs only once the home fragment has a view; the cast needs tab 0 to be a
        // BaseFragment.
        if (index == 0 && tabs[0].getView() != null) {
            ((BaseFragment) tabs[0]).loadAvatars();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the switchTab call in onCreate after a recreation.
        outState.putInt("currentTab", currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, the first one after onCreate included, while the home tab is
        // current.
        if (currentTab == 0) {
            ((BaseFragment) tabs[0]).loadAvatars();
        }
    }

    /** The share dialog closed: the post-share interstitial, once per started share. */
    public void onShareDialogClosed(boolean closed) {
        // The flag is cleared before the ad, so one share gives at most one interstitial; the
        // closed argument is not read.
        if (shareStarted) {
            shareStarted = false;
            showInterstitialAd(null);
        }
    }
}
