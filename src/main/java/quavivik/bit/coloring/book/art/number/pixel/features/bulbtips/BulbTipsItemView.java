/*
 * Builds one tile from its XML attribute: the count is read once in the constructor, the layout is
 * inflated into this view, and both texts are filled from that count. Changing tipCount later
 * updates nothing on screen.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.bulbtips;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * One "buy N hints" tile of the hint dialog: the hint count and its coin price (20 coins a hint),
 * set by the bulb_tip_count attribute.
 */
public class BulbTipsItemView extends FrameLayout {
    public int tipCount;

    public BulbTipsItemView(Context context) {
        this(context, null);
    }

    public BulbTipsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BulbTipsItemView);
        // A tile without bulb_tip_count shows 1 hint.
        tipCount = array.getInt(R.styleable.BulbTipsItemView_bulb_tip_count, 1);
        // The TypedArray must be recycled after reading and not used again.
        array.recycle();
        LayoutInflater.from(context).inflate(R.layout.bulb_tips_item_lut, this, true);
        TextView countView = findViewById(R.id.bulb_tips_item_count_tv);
        countView.setText(context.getString(R.string.bulb_tip_item_count_sng, tipCount));
        TextView priceView = findViewById(R.id.bulb_tips_item_price_tv);
        // For example a count of 5 gives the price text "100".
        priceView.setText(String.valueOf(tipCount * 20));
    }
}
