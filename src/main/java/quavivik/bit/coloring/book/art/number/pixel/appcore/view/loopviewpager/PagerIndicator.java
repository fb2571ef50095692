/*
 * Lets a pager drive an indicator: the indicator is sized by page count and follows both settled
 * positions and in-between scroll offsets.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view.loopviewpager;

public interface PagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void setPageCount(int count, int position);

    void setAnimated(boolean animated);

    void setCurrentPosition(int position);
}
