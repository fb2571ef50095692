/*
 * Hosts one reusable loading dialog and a storage-permission gate for activities that extend it.
 * The dialog is built on the first showLoading call and then reused; every hide path is driven
 * through the main-thread handler or called directly, and onDestroy dismisses it and clears that
 * handler. A task passed to runWithStoragePermission either runs at once or is parked until
 * onRequestPermissionsResult reports the answer. The download and watermark hooks map onto show
 * and hide.
 */
package app.base;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Base of every screen: one modal loading dialog and the storage-permission run.
 */
public abstract class DialogHost extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches, so results for other requests leave
     * the pending task alone.
     */
    private static final int REQUEST_STORAGE = 1001;

    /**
     * Bound to the main looper, so delayed hides run on the UI thread; onDestroy clears every
     * message it still holds.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    private Dialog loadingDialog;
    private TextView loadingText;
    /**
     * Only one task waits at a time: a second call before the answer arrives replaces the first,
     * which then never runs.
     */
    private Runnable pendingStorageTask;

    public void showLoading() {
        showLoading((String) null);
    }

    public void showLoading(boolean cancelable) {
        // Runs the full show first, which resets cancelable to false, so the flag must be set
        // after it.
        showLoading((String) null);
        loadingDialog.setCancelable(cancelable);
    }

    public void showLoading(String message) {
        // A finishing activity gets no dialog, so no window opens on a screen that is going away.
        if (isFinishing()) {
            return;
        }
        // The views are created once and reused; later calls only change the text and visibility.
        if (loadingDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(48, 48, 48, 48);
            layout.setBackgroundResource(R.drawable.loading_corner_bg_spe);
            layout.addView(new ProgressBar(this));
            loadingText = new TextView(this);
            layout.addView(loadingText);
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(layout);
        }
        // Reset on every call so a cancelable flag from an earlier showLoading(boolean) does not
        // carry over.
        loadingDialog.setCancelable(false);
        // Null or "" falls back to the default loading string.
        loadingText.setText(TextUtils.isEmpty(message) ? getString(R.string.loading_ing_sng) : message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing when the dialog was never built or is already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading(long delayMs) {
        // The hide runs later on the main handler; if the activity is destroyed first, onDestroy
        // removes it.
        handler.postDelayed(this::hideLoading, delayMs);
    }

    /** Runs the task once the write-storage permission is held (always on API 29 and later). */
    public void runWithStoragePermission(Runnable task) {
        // From API 29 on the task runs without asking; below that it runs only when the permission
        // is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            task.run();
            return;
        }
        pendingStorageTask = task;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A missing pending task means the answer is for a request this class did not park, so it
        // is ignored.
        if (requestCode == REQUEST_STORAGE && pendingStorageTask != null) {
            Runnable task = pendingStorageTask;
            // Cleared before the task runs, so a task that asks again can park a new one.
            pendingStorageTask = null;
            // An empty result array (the request was interrupted) or a denial drops the task
            // without running it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                task.run();
            }
        }
    }

    public void onDownloadStart() {
        showLoading();
    }

    public void onWatermarkDone() {
        hideLoading();
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onVideoStateChanged() {
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity's window goes away.
        hideLoading();
        // Passing null removes every pending callback, including delayed hides.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
