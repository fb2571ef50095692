/*
 * Stops the view's running fill when the dialog this listener is set on is dismissed.
 */
package paint.freepaint;

import android.content.DialogInterface;
import android.os.AsyncTask;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;

public class DismissCancelListener implements DialogInterface.OnDismissListener {
    public final FreePaintCustomView view;

    public DismissCancelListener(FreePaintCustomView freePaintCustomView) {
        this.view = freePaintCustomView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        AsyncTask asyncTask = this.view.fillTask;
        // fillTask is null before any fill has started; cancel(true) also interrupts the worker,
        // and the fill loop stops at its next isCancelled check.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }
}
