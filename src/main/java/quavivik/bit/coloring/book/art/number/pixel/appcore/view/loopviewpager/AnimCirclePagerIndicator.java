/*
 * Draws a row of page dots: one translucent, shadowed dot per page and one solid white dot for the
 * current page. setPageCount stores the count and a clamped position, then requests layout.
 * onMeasure derives the per-dot cell width that onDraw uses, so a measure pass must run before
 * dots land in the right place. When animated, onPageScrolled passes the page and its fractional
 * offset so the solid dot slides between cells; otherwise it sits at currentPosition.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view.loopviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimCirclePagerIndicator extends View implements PagerIndicator {
    public int pageCount = 0;
    public int currentPosition = 0;
    public int scrollPosition = 0;
    public float positionOffset = 0.0f;
    public int itemWidth;
    public int spacing = 5;
    public Paint selectedPaint;
    public Paint shadowPaint;
    public int circleDiameter;
    public int strokeWidth;//描边宽度
    public int margin = 10; // ２点之间的距离
    public boolean animated = true;

    public final void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels with rounding, e.g. density 2 gives 8*2+0.5 = 16.5, truncated to
        // 16 px.
        circleDiameter = (int) (8 * density + 0.5f);
        strokeWidth = 1;

        //阴影
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0x55FFFFFF);
        shadowPaint.setShadowLayer(5, 0, 0, Color.LTGRAY);
        // A shadow layer on shapes needs software rendering on hardware-accelerated canvases, so
        // the view switches to a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);

        //实心点
        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(0xFFFFFFFF);
        setLayerType(LAYER_TYPE_SOFTWARE, selectedPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dots sit inside the padding that onMeasure adds.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        for (int i = 0; i < pageCount; i++) {
            if (i >= 0 && i < pageCount) {
                // Each dot is centred in its cell, e.g. itemWidth 32: page 0 at x=16, page 1 at
                // x=48, all at y=16 (integer division).
                canvas.drawCircle((i + 1) * itemWidth - itemWidth / 2, itemWidth / 2, circleDiameter / 2, shadowPaint);
            }
        }

        if (animated) {
            if (scrollPosition >= 0 && scrollPosition < pageCount) {
                // The offset moves the dot between cell centres, e.g. scrollPosition 1, offset
                // 0.5, itemWidth 32 gives 2.5*32-16 = 64, halfway between 48 and 80.
                int cx = (int) ((scrollPosition + 1 + positionOffset) * itemWidth - itemWidth / 2);
                canvas.drawCircle(cx, itemWidth / 2, circleDiameter / 2, selectedPaint);
            }
        } else {
            int cx = (currentPosition + 1) * itemWidth - itemWidth / 2;
            canvas.drawCircle(cx, itemWidth / 2, circleDiameter / 2, selectedPaint);
        }
        canvas.restore();
    }

    public AnimCirclePagerIndicator(Context context) {
        super(context);
        init(context);
    }

    public AnimCirclePagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimCirclePagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll updates are ignored when not animated, so the solid dot stays at currentPosition.
        if (animated) {
            this.scrollPosition = position;
            this.positionOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void setPageCount(int count,int position) {

        // A count below 2 or a negative position leaves the previous state unchanged. A position
        // past the end is clamped to the last page.
        if (count > 1&&position>=0){
            this.pageCount = count;
            if (position>=count){
                this.currentPosition = count-1;
            }else
                this.currentPosition = position;
            // A new layout is requested because the measured width depends on pageCount.
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;

        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 两圆圈之间的距离
        itemWidth = circleDiameter + strokeWidth + spacing+margin;

        // wrap_content 时候
        if (widthModel == MeasureSpec.AT_MOST) {
            // The cell is diameter+stroke+spacing+margin, e.g. 16+1+5+10 = 32, so four pages need
            // 128 px, capped at widthSize only under AT_MOST.
            measuredWidth = itemWidth * pageCount < widthSize ? itemWidth * pageCount : widthSize;
        } else {
            measuredWidth = itemWidth * pageCount;
        }

        if (heightModel == MeasureSpec.AT_MOST) {
            measuredHeight = itemWidth < heightSize ? itemWidth : heightSize;
        } else {
            measuredHeight = itemWidth;
        }

        // Padding is added after the cap, matching the translate in onDraw.
        measuredWidth = measuredWidth + getPaddingLeft() + getPaddingRight();
        measuredHeight = measuredHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    @Override
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setCircleDiameter(int circleDiameter) {
        // itemWidth is only recomputed on the next onMeasure, so a new diameter needs a layout
        // pass to respace the dots.
        this.circleDiameter = circleDiameter;
    }

    @Override
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        // Only a redraw is needed, since the size does not depend on the position.
        invalidate();
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }
}
