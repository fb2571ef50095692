/*
 * Lets the user type text, pick its color and font, and renders it into a bitmap for the caller.
 * onCreate restores an earlier style when a text UUID extra is present, starts one background load
 * each for colors and fonts, and observes both lists into the adapters through showColors and
 * showFonts. commitText runs from the done button or from the parent view's global layout listener
 * through commitIfActive. It draws the text offscreen into the static resultBitmap, puts the
 * chosen settings in the result intent and finishes. The submitted flag makes sure only the first
 * of those triggers renders.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.helper.avatar.AvatarUtils;
import quavivik.bit.coloring.book.art.number.pixel.features.common.TextStyleLoader;
import app.base.DialogHost;
import app.photoedit.model.ArtistMakerCallback;
import paint.file.util.AppExecutors;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class PEAddTextActivity extends DialogHost {
    public TextStyleViewModel viewModel;

    /**
     * Set by the first commitText call so a later done click or layout callback cannot render and
     * finish a second time.
     */
    public boolean submitted;
    public TextView editText;
    public RecyclerView fontList;
    public RecyclerView colorList;
    public FontAdapter fontAdapter;
    public ColorAdapter colorAdapter;
    public KeyboardVisibilityListener keyboardListener;
    public View parentView;
    /**
     * Static so the caller can read the rendered bitmap after this activity finishes, since it is
     * never put in the intent; stays null if the drawing cache could not be built.
     */
    public static Bitmap resultBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pe_activity_add_text_lut);

        viewModel = new ViewModelProvider(this).get(TextStyleViewModel.class);

        editText = findViewById(R.id.edit_text);

        // A UUID extra means an existing text is being edited, so its font, color and text are
        // restored; new text keeps the layout's defaults.
        if (!TextUtils.isEmpty(getTextUuid())) {
            Typeface typeface = ResourcesCompat.getFont(this, getIntent().getIntExtra("PHOTO_EDIT_ADD_TEXT_FONT", R.font.montserrat));
            editText.setTypeface(typeface);

            int color = getIntent().getIntExtra("PHOTO_EDIT_ADD_TEXT_COLOR", 0xFF4E50D6);

            editText.setTextColor(color);

            String text = getIntent().getStringExtra("PHOTO_EDIT_ADD_TEXT");
            editText.setText(text);
        }
        parentView = findViewById(R.id.parent_view);
        // The listener gets commitIfActive as its callback and is removed again in onDestroy.
        keyboardListener = new KeyboardVisibilityListener(parentView, this::commitIfActive);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        colorList = findViewById(R.id.color_list);
        // Uses the same default color as above so the adapter's initial selection matches the
        // restored preview color.
        colorAdapter = new ColorAdapter(this::applyTextColor, getIntent().getIntExtra("PHOTO_EDIT_ADD_TEXT_COLOR", 0xFF4E50D6));


        colorList.setItemAnimator(null);
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Load the color list in the background only once per view model
        TextStyleViewModel colorModel = viewModel;
        // The view model outlives configuration changes, so a recreated activity reuses the
        // existing LiveData and only re-observes it instead of loading again.
        if (colorModel.colors == null) {
            colorModel.colors = new MutableLiveData<>();
            ArtistMakerCallback<List> colorCallback = list -> colorModel.postColors(list);
            Runnable runnable = () -> TextStyleLoader.loadColors(colorCallback);
            AppExecutors.background.execute(runnable);
        }
        colorModel.colors.observe(this, this::showColors);

        fontList = findViewById(R.id.font_list);
        fontAdapter = new FontAdapter(this::selectFont, getIntent().getIntExtra("PHOTO_EDIT_ADD_TEXT_FONT", R.font.montserrat));

        fontList.setItemAnimator(null);
        fontList.setAdapter(fontAdapter);
        fontList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // Load the font list in the background only once per view model
        TextStyleViewModel fontModel = viewModel;
        if (fontModel.fonts == null) {
            fontModel.fonts = new MutableLiveData<>();
            ArtistMakerCallback<List> fontCallback = list -> fontModel.postFonts(list);
            Runnable runnable = () -> TextStyleLoader.loadFonts(fontCallback);
            AppExecutors.background.execute(runnable);
        }
        fontModel.fonts.observe(this, this::showFonts);


        // Focus the field and force the keyboard open so typing can start at once.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        String[] args = new String[0];
        AvatarUtils.logAnalyticsEventPairs("photo_edit_text_page_show", args);
        AvatarUtils.logFlurryEventPairs("photo_edit_text_page_show", args);

    }

    /**
     * The initial selection is searched only on the first delivery, while adapter.colors is still
     * null, so later deliveries keep the user's choice. For example, an initial 0xFF4E50D6
     * matching "#4E50D6" at index 3 sets selectedIndex to 3 and scrolls there. With no match,
     * selectedIndex keeps the adapter's own value. Every entry must be a string Color.parseColor
     * accepts.
     */
    public final void showColors(List<String> colors) {
        ColorAdapter adapter = colorAdapter;
        if (adapter.colors == null) {
            for (int i = 0; i < colors.size(); i++) {
                if (Color.parseColor(colors.get(i)) == adapter.initialColor) {
                    adapter.selectedIndex = i;
                    break;
                }
            }
        }
        adapter.colors = colors;
        adapter.notifyDataSetChanged();
        colorList.scrollToPosition(colorAdapter.selectedIndex);
    }

    /**
     * Same first-delivery rule as showColors, matching fonts by resource id instead of parsed
     * color.
     */
    public final void showFonts(List<FontItem> fonts) {
        FontAdapter adapter = fontAdapter;
        if (adapter.fonts == null) {
            for (int i = 0; i < fonts.size(); i++) {
                if (fonts.get(i).resId == adapter.initialFontRes) {
                    adapter.selectedIndex = i;
                    break;
                }
            }
        }
        adapter.fonts = fonts;
        adapter.notifyDataSetChanged();
        fontList.scrollToPosition(fontAdapter.selectedIndex);
    }

    /**
     * Changes only the preview; commitText takes the color from colorAdapter.selectedIndex, not
     * from the text view.
     */
    public final void applyTextColor(String color) {
        editText.setTextColor(Color.parseColor(color));
    }

    public final void selectFont(FontItem font) {
        // Logs the font's full resource name before applying the typeface to the preview.
        String[] args = {"name", getResources().getResourceName(font.resId)};
        AvatarUtils.logAnalyticsEventPairs("photo_edit_text_font_click", args);
        AvatarUtils.logFlurryEventPairs("photo_edit_text_font_click", args);

        Typeface typeface = ResourcesCompat.getFont(this, font.resId);
        editText.setTypeface(typeface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void finish() {
        // The keyboard is hidden using the edit field's window token on every finish path,
        // including back and done.
        super.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onDoneClick(View view) {
        commitText();
        String[] args = new String[0];
        AvatarUtils.logAnalyticsEventPairs("photo_edit_text_done_click", args);
        AvatarUtils.logFlurryEventPairs("photo_edit_text_done_click", args);
    }

    public final void commitText() {
        if (submitted) {
            return;
        }
        submitted = true;

        String text = editText.getText().toString();

        int color;
        List<String> colors = colorAdapter.colors;
        // Falls back to white when the color list has not arrived yet or the selected index is out
        // of range.
        if (colors != null && colorAdapter.selectedIndex >= 0 && colorAdapter.selectedIndex < colors.size()) {
            color = Color.parseColor(colors.get(colorAdapter.selectedIndex));
        } else {
            color = Color.WHITE;
        }

        int fontRes;
        List<FontItem> fonts = fontAdapter.fonts;
        // Without a loaded font list, montserrat is used; otherwise the font at the adapter's
        // selected index.
        if (fonts == null) {
            fontRes = R.font.montserrat;
        } else {
            fontRes = fonts.get(fontAdapter.selectedIndex).resId;
        }

        int width = editText.getWidth();
        int height = editText.getHeight();
        int textArea = width * height;
        int parentArea = parentView.getWidth() * parentView.getHeight();


        // Render at double size unless the text already covers a large part of the screen
        int scale;
        // Doubles the render size unless the text covers more than about 44% (1/2.25) of the
        // parent. For example, with a 1080x1920 parent (2,073,600) and 1000x400 text, 400,000 ×
        // 2.25 = 900,000 gives scale 2, while 1000x1000 text gives 2,250,000 and scale 1.
        if(textArea*2.25f > parentArea){
            scale = 1;
        }else {
            scale= 2;
        }
        editText.clearFocus();

        TextView view = editText;
        int cacheWidth = view.getWidth() * scale;
        int cacheHeight = view.getHeight() * scale;


        // Rebuild the text with explicit line breaks where the view wrapped it
        Layout layout = view.getLayout();
        String viewText = view.getText().toString();
        StringBuilder realLine = new StringBuilder();
        int start = 0;
        // Each wrapped line is cut at layout.getLineEnd and ends with an explicit newline, so the
        // offscreen view breaks lines where the preview did. For example, "hello world" wrapped as
        // "hello " and "world" becomes "hello \nworld\n".
        for (int i = 0; i < view.getLineCount(); i++) {
            int end = layout.getLineEnd(i);
            String lineText = viewText.substring(start, end);
            realLine.append(lineText);
            if (!TextUtils.isEmpty(lineText)) {
                if (lineText.charAt(lineText.length() - 1) != '\n') {
                    realLine.append('\n');
                }
            }
            start = end;
        }


        String realLineText = realLine.toString();
        // Text size and top padding grow by the same factor as the canvas so the rendered text
        // keeps the preview's proportions; horizontal padding is dropped.
        float textSize = view.getTextSize() * scale;
        int paddingTop = view.getPaddingTop() * scale;

        TextView targetView = new TextView(this);
        targetView.setPadding(0, paddingTop, 0, 0);
        // The view is never attached to a window, so it is laid out by hand at the scaled size,
        // which the drawing cache then uses.
        targetView.layout(0, 0, cacheWidth, cacheHeight);
        targetView.setGravity(Gravity.CENTER);
        targetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        targetView.setTextColor(color);
        targetView.setTypeface(ResourcesCompat.getFont(this, fontRes));
        targetView.setText(realLineText);
        targetView.setDrawingCacheEnabled(true);

        // The cache is copied into a new ARGB_8888 bitmap so the result has its own pixels; a null
        // cache leaves the result null.
        Bitmap temp = targetView.getDrawingCache();
        Bitmap result = null;
        if (temp != null) {
            result = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);
            c.drawBitmap(temp, 0, 0, null);
        }
        resultBitmap = result;
        // Empty text still stores the bitmap but sets no RESULT_OK, so the caller gets no data
        // back.
        if (!TextUtils.isEmpty(text)) {
            Intent data = new Intent();
            // Echoing the UUID lets the caller tell an edit of existing text from new text.
            if (!TextUtils.isEmpty(getTextUuid())) {
                data.putExtra("PHOTO_EDIT_ADD_TEXT_UUID", getTextUuid());
            }
            data.putExtra("PHOTO_EDIT_ADD_TEXT", text);
            data.putExtra("PHOTO_EDIT_ADD_TEXT_FONT", fontRes);
            data.putExtra("PHOTO_EDIT_ADD_TEXT_COLOR", color);
            // Tells the caller whether the bitmap was drawn at 1x or 2x the on-screen size.
            data.putExtra("PHOTO_EDIT_ADD_TEXT_SCALE", scale);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public final String getTextUuid() {
        return getIntent().getStringExtra("PHOTO_EDIT_ADD_TEXT_UUID");
    }

    /**
     * Skips committing when the activity is already finishing, so a layout callback after back or
     * done does nothing.
     */
    public final void commitIfActive() {
        if (isFinishing()) {
            return;
        }
        commitText();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Turns off the transition animation whenever the activity pauses, including when it
        // closes.
        overridePendingTransition(0, 0);
    }
}
