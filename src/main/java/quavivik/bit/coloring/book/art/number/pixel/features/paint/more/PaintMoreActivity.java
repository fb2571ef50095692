/*
 * Shows a finished picture and lets the user decorate and share it; the picture is read from the
 * file path in the "key_image_path" extra. Wallpaper files get a different layout, so controls
 * that only one layout may have are null-checked before use. Added text goes into the image view's
 * parent, and a chosen border changes the frame view and the image padding. Sharing saves a fresh
 * drawing-cache snapshot of the paint view layout through ColorRegionLoader with a ShareCallback.
 * The remove-watermark entry opens the subscribe screen, and a successful result for that request
 * closes this screen.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import app.base.DialogHost;
import app.config.ConfigManager;
import quavivik.bit.coloring.book.art.number.pixel.common.dialog.ColorSeekListener;
import app.dialog.PromptDialog;
import app.helper.avatar.AvatarUtils;
import app.callback.TextLayerCallback;
import app.paint.border.BorderItem;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.edit.ShareCallback;
import paint.region.ColorRegionLoader;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.PaintFileUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPickerSeekBar;

public class PaintMoreActivity extends DialogHost {

    /**
     * Absolute file path of the picture; it selects the layout and gives the base name of the
     * shared file.
     */
    public String mImagePath;
    public ImageView mCurrentImageIv;
    public ImageView mCurrentImageBorderIv;
    public ConstraintLayout mPaintViewLayout;
    public PromptDialog mTextDialogHelper;
    public PromptDialog mBorderDialogHelper;
    /**
     * Border choices, built on the first Add Border tap and reused afterwards; the picker's
     * position indexes into this list.
     */
    public List<BorderItem> mBorderOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImagePath = getIntent().getStringExtra("key_image_path");
        // The share and close buttons are used without null checks, so both layouts must contain
        // them; the other controls may be absent.
        setContentView(PaintFileUtils.isWallpaperByName(mImagePath) ? R.layout.paint_more_activity_wallpaper_lut : R.layout.paint_more_activity_normal_lut);
        TextView mAddTextTv = findViewById(R.id.add_text_tv);
        TextView mAddBorderTv = findViewById(R.id.add_border_tv);
        Button mShareBtn = findViewById(R.id.share_btn);
        ImageView mCloseIv = findViewById(R.id.close_iv);
        View removeWatermarkCl = findViewById(R.id.remove_watermark_cl);
        if (removeWatermarkCl != null) {
            // Pro users never see the watermark entry.
            removeWatermarkCl.setVisibility(ConfigManager.getInstance().isProUser() ? View.GONE : View.VISIBLE);
            removeWatermarkCl.setOnClickListener(v -> {
                // The 2 passed here is the same value onActivityResult matches.
                PhotoEditUtils.openSubscribe(PaintMoreActivity.this, 2, "PhotoEditRemoveWaterMark");
            });
        }

        mCurrentImageIv = findViewById(R.id.current_image_iv);
        mCurrentImageBorderIv = findViewById(R.id.current_image_border_iv);
        mPaintViewLayout = findViewById(R.id.paint_more_paint_view_cl);
        // Both dialog helpers are created once and reused on every tap.
        mTextDialogHelper = new PromptDialog(this, 0.86f, 0.0f);
        mBorderDialogHelper = new PromptDialog(this, true);

        // BitmapFactory returns null for an unreadable file, which leaves the image view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
        mCurrentImageIv.setImageBitmap(bitmap);

        if (mAddTextTv != null) {
            mAddTextTv.setOnClickListener(v -> {
                String[] params = {"AddText"};
                AvatarUtils.logFlurryEventPairs("App_PaintMoreActivity_Clicked", params);
                AvatarUtils.logAnalyticsEventPairs("App_PaintMoreActivity_Clicked", params);
                PromptDialog dialog = mTextDialogHelper;
                // Each confirmed text view is added to the image view's parent, beside the
                // picture.
                TextLayerCallback viewAdder = textView -> ((ViewGroup) mCurrentImageIv.getParent()).addView(textView);
                View dialogView = LayoutInflater.from(dialog.context).inflate(R.layout.number_paint_add_text_dialog_lut, null);
                EditText editText = dialogView.findViewById(R.id.addeditwords);
                editText.requestFocus();
                ((RadioGroup) dialogView.findViewById(R.id.radiogroup))
                        .setOnCheckedChangeListener((group, checkedId) -> PromptDialog.applyTextSize(editText, group, checkedId));
                ((ColorPickerSeekBar) dialogView.findViewById(R.id.seekcolorpicker))
                        .setOnColorSeekbarChangeListener(new ColorSeekListener(dialog, editText));
                View.OnClickListener confirmListener = clicked -> dialog.addTextToCanvas(editText, viewAdder, clicked);
                dialog.showCheckboxDialogView(dialog.context.getString(R.string.photo_edit_add_text_sng), dialogView, confirmListener);
            });
        }

        if (mAddBorderTv != null) {
            mAddBorderTv.setOnClickListener(v -> {
                String[] params = {"AddBorder"};
                AvatarUtils.logFlurryEventPairs("App_PaintMoreActivity_Clicked", params);
                AvatarUtils.logAnalyticsEventPairs("App_PaintMoreActivity_Clicked", params);

                // Built lazily so the list is only created when a border is first requested.
                if (mBorderOptions == null) {
                    mBorderOptions = PhotoEditUtils.buildBorderList();
                }
                // The picker hands back a list position; the border shown is that item's drawable
                // (position 0 holds resource 0, which clears the frame).
                mBorderDialogHelper.showAddBorderDialog((type, top, bottom, left, right) -> {
                    mCurrentImageBorderIv.setBackgroundResource(mBorderOptions.get(type).resId);
                    // The callback gives insets as top, bottom, left, right, but setPadding takes
                    // left, top, right, bottom, hence the reordering; the padding shrinks the
                    // picture inside the frame drawn on the border view.
                    mCurrentImageIv.setPadding(left, top, right, bottom);
                    mCurrentImageIv.requestLayout();
                    mPaintViewLayout.requestLayout();
                }, mBorderOptions);
            });
        }
        mShareBtn.setOnClickListener(v -> {
            String[] params = {"Type", "Share"};
            AvatarUtils.logFlurryEventPairs("App_PaintMoreActivity_Clicked", params);
            AvatarUtils.logAnalyticsEventPairs("App_PaintMoreActivity_Clicked", params);
            // Destroying and then rebuilding the cache makes getDrawingCache return the current
            // text and border state rather than an older snapshot.
            mPaintViewLayout.setDrawingCacheEnabled(true);
            mPaintViewLayout.destroyDrawingCache();
            mPaintViewLayout.buildDrawingCache();
            showLoading(getString(R.string.share_ing_sng));
            // The saved file is named after the picture's file name without its extension.
            ColorRegionLoader.saveBitmap(mPaintViewLayout.getDrawingCache(), PaintFileUtils.getFileNameWithoutExtension(mImagePath), 2, true, false, new ShareCallback(PaintMoreActivity.this));
        });
        mCloseIv.setOnClickListener(v -> finish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code is handled; RESULT_OK closes the screen, and any other result
            // keeps it open.
            case 2:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }
}
