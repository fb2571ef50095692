/*
 * ViewModel holding the text screen's colour and font lists as LiveData.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * Keeps the text screen's colour and font lists across configuration changes. Both stay null
 * until the screen starts loading them.
 */
public class TextStyleViewModel extends ViewModel {
    public MutableLiveData<List<String>> colors;
    public MutableLiveData<List<FontItem>> fonts;

    /**
     * postValue lets a background load deliver the list, and observers receive it on the main
     * thread.
     */
    public void postColors(List<String> list) {
        colors.postValue(list);
    }

    public void postFonts(List<FontItem> list) {
        fonts.postValue(list);
    }
}
