/*
 * Builds the sheet's view from daily_bonus_more_coins_lut and sizes its dialog window in onStart.
 * It wires the watch button to the listener and the close button to a remove transaction on the
 * stored FragmentManager. The manager and listener sit in public fields filled by the two-argument
 * constructor, and onCreate supplies a missing manager.
 */
package app.photoedit.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The daily bonus "more coins" sheet. It is added to the activity's FragmentManager with the tag
 * "fragment_daily_bonus_more_coins_tag" and shows itself as a dialog. The watch button hands over
 * to the caller, which plays the rewarded video; close removes the sheet.
 */
public class DailyBonusFragment extends DialogFragment {

    public interface OnWatchAdListener {
        void onWatchAd();
    }

    /**
     * Used by the close button to remove the sheet; set by the constructor or in onCreate.
     */
    public FragmentManager fragmentManager;
    /**
     * Null after recreation, which the click handler checks before calling it.
     */
    public OnWatchAdListener onWatchAdListener;

    /**
     * Used when the system recreates the sheet; the watch button then does nothing.
     */
    public DailyBonusFragment() {
    }

    public DailyBonusFragment(FragmentManager fragmentManager, OnWatchAdListener onWatchAdListener) {
        this.fragmentManager = fragmentManager;
        this.onWatchAdListener = onWatchAdListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fragmentManager == null) {
            // After recreation through the empty constructor the field is null, so the manager
            // that holds this fragment is used and the close button keeps working.
            fragmentManager = getParentFragmentManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daily_bonus_more_coins_lut, container, false);
        // Tapping watch does not remove the sheet itself.
        view.findViewById(R.id.watch_ad_tv).setOnClickListener(v -> {
            if (onWatchAdListener != null) {
                onWatchAdListener.onWatchAd();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(v ->
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss());
        return view;
    }

    /**
     * Sized as BaseDialog.show sizes the small dialogs: 83% of the screen width, content height.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, so getDialog() is set here. On a 1080-pixel-wide screen
        // the width is 896 (896.4 cut by the cast).
        getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.83f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
