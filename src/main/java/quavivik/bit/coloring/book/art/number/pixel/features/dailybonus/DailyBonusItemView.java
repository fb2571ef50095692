/*
 * Fills a day card from its XML attributes once in the constructor, then lets the dialog switch it
 * between three looks through showToday, showSigned and showClaimed. Only the check view is kept
 * in a field, since the title and coin texts never change after construction.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.dailybonus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * One day card of the daily bonus dialog (days 1 to 6): the day title, its coin reward and a
 * check mark. Today's card is highlighted; signed and claimed cards show the check, claimed ones
 * dimmed because nothing is granted on this opening.
 */
public class DailyBonusItemView extends CardView {
    private final ImageView checkView;

    public DailyBonusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this card before the findViewById calls below, or they
        // return null.
        inflate(context, R.layout.daily_bonus_item_lut, this);
        TextView titleView = findViewById(R.id.daily_bonus_day_tv);
        TextView coinView = findViewById(R.id.daily_bonus_coin_tv);
        checkView = findViewById(R.id.daily_bonus_check_iv);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DailyBonusItemView);
        // A missing bonus_day yields null, which leaves the title empty.
        titleView.setText(a.getString(R.styleable.DailyBonusItemView_bonus_day));
        // A missing bonus_coin shows "+0"; a value of 50 shows "+50".
        coinView.setText("+" + a.getInt(R.styleable.DailyBonusItemView_bonus_coin, 0));
        a.recycle();
    }

    public void showToday() {
        // Only this method changes the background; showSigned and showClaimed keep whatever colour
        // the card already has.
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.daily_bonus_item_selected_bg_col));
        checkView.setVisibility(View.GONE);
        setAlpha(1f);
    }

    public void showSigned() {
        checkView.setVisibility(View.VISIBLE);
        setAlpha(1f);
    }

    public void showClaimed() {
        checkView.setVisibility(View.VISIBLE);
        // Half alpha dims the whole card, check mark included.
        setAlpha(0.5f);
    }
}
