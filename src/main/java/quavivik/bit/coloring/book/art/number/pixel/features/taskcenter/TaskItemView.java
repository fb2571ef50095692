/*
 * Inflates a task row layout into this ConstraintLayout and fills the icon, title, message and
 * coin count from XML attributes. setCompleted then switches the row between its go view and its
 * done mark.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.taskcenter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

// 单个任务项
public class TaskItemView extends ConstraintLayout {

    public View goView;
    public View doneView;

    /**
     * Both shorter constructors chain to the three-argument one with null attrs and a zero style.
     */
    public TaskItemView(Context context) {
        this(context, null);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.task_center_task_item_lut, this, true);
        ImageView iconIv = findViewById(R.id.icon_iv);
        TextView titleTv = findViewById(R.id.title_tv);
        TextView messageTv =  findViewById(R.id.message_tv);
        goView = findViewById(R.id.task_go_tv);
        doneView = findViewById(R.id.task_done_iv);
        TextView coinCountTv = findViewById(R.id.task_coin_count_tv);

        // Views built in code have no attrs and keep the layout's own defaults.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TaskItemView);
            int iconId = typedArray.getResourceId(R.styleable.TaskItemView_task_icon, 0);
            // A resource id of 0 means the attribute is absent, so the layout default stays.
            if (iconId != 0) {
                iconIv.setImageResource(iconId);
            }

            int titleId = typedArray.getResourceId(R.styleable.TaskItemView_task_title, 0);
            if (titleId != 0) {
                titleTv.setText(titleId);
            }

            int messageId = typedArray.getResourceId(R.styleable.TaskItemView_task_message, 0);
            if (messageId != 0) {
                messageTv.setText(messageId);
            }

            // -1 marks a missing coin attribute; task_coin set to 50 formats the placeholder
            // string with 50.
            int coinCount = typedArray.getInt(R.styleable.TaskItemView_task_coin, -1);
            if (coinCount != -1) {
                Resources r = getContext().getResources();
                coinCountTv.setText(r.getString(R.string.task_coin_placeholder_sng, coinCount));
            }

            // Recycled only after every read is done.
            typedArray.recycle();
        }
    }

    public void setCompleted(boolean completed) {
        // The go view turns INVISIBLE and still takes up space, while the done mark is GONE when
        // not completed.
        goView.setVisibility(completed ? View.INVISIBLE : View.VISIBLE);
        doneView.setVisibility(completed ? View.VISIBLE : View.GONE);
    }

}
