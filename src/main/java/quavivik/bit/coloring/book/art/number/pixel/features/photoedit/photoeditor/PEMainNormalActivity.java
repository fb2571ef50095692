/*
 * Runs the plain photo editor: a ShapeEditor draws into a GLZoomImageView with zoom turned off.
 * Its buttons pause the editor and open the sticker and text screens under codes 103 and 102, and
 * onActivityResult turns their results into shapes. A border pick sets the frame on a preview
 * ImageView and a saved ImageView, then copies the saved one into sharedBitmap. The share button
 * hands that bitmap to editor.export along with a flag derived from fromAvatarPaint.
 * loadImageFromIntent sets that flag while loading the base image, so the flag reflects the last
 * loaded image. showShareDialog builds the share screen inline, with a preview, share and save
 * buttons, and a watermark entry for non-pro users.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import app.base.AppContextHolder;
import app.config.ConfigManager;
import app.dialog.PromptDialog;
import quavivik.bit.coloring.book.art.number.pixel.base.dialog.ShareCloseAction;
import app.helper.avatar.AvatarUtils;
import app.paint.border.BorderItem;
import app.base.DialogHost;
import app.feature.photoedit.back.PhotoEditBackListener;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.layer.shape.ToggleShape;
import app.photoedit.share.ShareResult;
import app.photoedit.util.PhotoEditUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addsticker.PESelectStickerActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext.PEAddTextActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.opengl.GLZoomImageView;

public class PEMainNormalActivity extends DialogHost {
    /**
     * Created once in onCreate and used by every handler below. Most handlers call it without a
     * null check.
     */
    public ShapeEditor editor;

    public View closeView;
    public GLZoomImageView zoomImageView;
    public ImageView previewImageView;
    /**
     * Holds the chosen border so its drawable can be turned into sharedBitmap. previewImageView
     * shows the same resource.
     */
    public ImageView savedImageView;
    public PromptDialog borderDialog;

    public List<BorderItem> borderList;
    /**
     * Border frame for export, copied from savedImageView. It is null for position 0 or when no
     * copy could be made.
     */
    public Bitmap sharedBitmap;
    /**
     * True when the last loaded image URL contains "AvatarPaint". It is inverted into export's
     * last argument.
     */
    public boolean fromAvatarPaint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pe_main_normal_activity_lut);

        editor = new ShapeEditor(new ShapeEditor.Host(this), this::showShareDialog);

        closeView = findViewById(R.id.close_iv);
        zoomImageView = findViewById(R.id.show_img);
        // Zoom gestures are turned off for this editor's image view.
        zoomImageView.setZoomEnable(false);

        previewImageView = findViewById(R.id.current_image_border_preview_iv);
        savedImageView = findViewById(R.id.current_image_border_saved_iv);

        // Reused for every border pick.
        borderDialog = new PromptDialog(this, true);

        findViewById(R.id.add_sticker_tv).setOnClickListener(v -> {
            editor.pauseEditing();
            String[] noParams = new String[0];
            AvatarUtils.logFlurryEventPairs("photo_edit_sticker_button_click", noParams);
            AvatarUtils.logAnalyticsEventPairs("photo_edit_sticker_button_click", noParams);

            Intent intent = new Intent(this, PESelectStickerActivity.class);
            startActivityForResult(intent, 103);
        });

        findViewById(R.id.add_text_tv).setOnClickListener(v -> {
            editor.pauseEditing();
            String[] noParams = new String[0];
            AvatarUtils.logFlurryEventPairs("photo_edit_text_button_click", noParams);
            AvatarUtils.logAnalyticsEventPairs("photo_edit_text_button_click", noParams);

            // Recolors the window and hides the close icon before the text screen opens. onResume
            // restores both when this screen returns.
            applyEditBackground();

            Intent intent = new Intent(this, PEAddTextActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 102);
        });

        findViewById(R.id.add_border_tv).setOnClickListener(v -> {
            // The list is built once, on the first border click.
            if (borderList == null) {
                borderList = PhotoEditUtils.buildBorderList();
            }

            borderDialog.showAddBorderDialog((position, top, bottom, left, right) -> {
                editor.clearSelection();
                zoomImageView.refresh();
                // The border at that list position is set on both the preview view and the saved view;
                // sharedBitmap below is copied from the saved one.
                previewImageView.setImageResource(borderList.get(position).resId);
                savedImageView.setImageResource(borderList.get(position).resId);

                // Position 0 still puts item 0's resource on both views, but it leaves export
                // without a border bitmap.
                if (position == 0) {
                    sharedBitmap = null;
                } else {
                    if (savedImageView != null) {
                        Bitmap tmpSavedBitmap;
                        Drawable drawable = savedImageView.getDrawable();
                        if (drawable == null) {
                            // No drawable: capture the view through its drawing cache
                            savedImageView.setDrawingCacheEnabled(true);
                            // The old cache is destroyed before building, so a stale capture is
                            // not reused. The bitmap is copied because
                            // setDrawingCacheEnabled(false) afterwards discards the cache it came
                            // from.
                            savedImageView.destroyDrawingCache();
                            savedImageView.buildDrawingCache();
                            Bitmap source = savedImageView.getDrawingCache();
                            if (source == null) {
                                tmpSavedBitmap = null;
                            } else {
                                tmpSavedBitmap = source.copy(source.getConfig(), true);
                            }
                            savedImageView.setDrawingCacheEnabled(false);
                        } else if (drawable instanceof BitmapDrawable) {
                            // The view's bitmap is copied rather than shared, so sharedBitmap
                            // stays independent of the view. A null or recycled source gives null.
                            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
                            if (source == null || source.isRecycled()) {
                                tmpSavedBitmap = null;
                            } else {
                                tmpSavedBitmap = source.copy(source.getConfig(), true);
                            }
                        } else {
                            // Any other drawable is drawn into a new ARGB_8888 bitmap of the
                            // view's size. The view must already be laid out, since a zero width
                            // or height makes createBitmap throw.
                            tmpSavedBitmap = Bitmap.createBitmap(savedImageView.getWidth(), savedImageView.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(tmpSavedBitmap);
                            drawable.draw(canvas);
                        }
                        // A null copy leaves sharedBitmap in the same state as position 0.
                        sharedBitmap = tmpSavedBitmap;
                    }
                }
            }, borderList);
        });

        findViewById(R.id.share_btn).setOnClickListener(v -> {
            if (editor != null) {
                editor.clearSelection();
                // The last argument is the inverse of fromAvatarPaint: an image URL containing
                // "AvatarPaint" gives false, and any other URL gives true.
                editor.export(sharedBitmap, () -> {
                    showLoading(true);
                    editor.pauseEditing();
                }, this::showShareDialog, !fromAvatarPaint);
            }
        });

        findViewById(R.id.close_iv).setOnClickListener((v) -> onBackPressed());

        // The first image, and with it fromAvatarPaint, comes from the launching intent.
        loadImageFromIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        closeView.setVisibility(View.VISIBLE);

        int color = getResources().getColor(R.color.common_white_col);
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
        getWindow().setStatusBarColor(color);
    }

    public final void showShareDialog(ShareResult shareParams) {
        // Ends the loading state that export's start runnable turned on.
        hideLoading(0L);

        // Share dialog with a preview, share and save buttons and a watermark removal entry
        PromptDialog promptDialog = new PromptDialog(this, true);
        String imagePath = shareParams.path;
        // One close action is shared by the back key, the close icon and the watermark entry, so
        // every exit path hands it the same dialog and image path.
        Runnable closeAction = new ShareCloseAction(promptDialog, imagePath);
        Dialog dialog = promptDialog.dialog;
        // Not cancelable, so the dialog closes only through the key listener and the buttons set
        // up below.
        dialog.setCancelable(false);
        View view = View.inflate(promptDialog.context, R.layout.dialog_photo_edit_share_lut, null);
        promptDialog.dialog.setContentView(view);
        promptDialog.dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) ->
                PromptDialog.onBackDismissRun(closeAction, dialogInterface, keyCode, keyEvent));
        ImageView closeImageView = view.findViewById(R.id.share_close_iv);
        closeImageView.setOnClickListener(v -> promptDialog.onRemoveWatermarkOk(closeAction, this, v));
        ImageView shareImageView = view.findViewById(R.id.share_img_iv);
        Button shareButton = view.findViewById(R.id.share_img_btn);
        // The corner radius comes from a dimension resource, read through the app context.
        RequestOptions roundCornerOptions = RequestOptions.bitmapTransform(new RoundedCorners(AppContextHolder.appContext.getResources()
                .getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim)));
        boolean isPremium = ConfigManager.getInstance().isProUser();
        View removeWatermarkView = view.findViewById(R.id.remove_watermark_cl);
        // The watermark removal entry is shown only to non-pro users.
        removeWatermarkView.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        removeWatermarkView.setOnClickListener(v -> promptDialog.onRemoveWatermarkClick(this, closeAction, v));
        // Both disk and memory caching are off, so the preview is read from the file at imagePath
        // each time rather than from a cached copy. The same rounded placeholder covers both
        // loading and errors.
        AvatarUtils.getRequestManagerForContext(shareImageView.getContext()).asDrawable().load(imagePath)
                .placeholder(R.drawable.loading_corner_bg_spe)
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(roundCornerOptions)
                .into(shareImageView);
        shareButton.setOnClickListener(v -> PromptDialog.onSharePaintClick(this, imagePath, v));
        ((Button) view.findViewById(R.id.save_img_btn)).setOnClickListener(v -> PromptDialog.onSaveImageClick(this, imagePath, v));
        // The window can be null, and then the navigation bar is left as is. Otherwise it is
        // hidden, and hidden again on every later visibility change.
        Window window = promptDialog.dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            decorView.setOnSystemUiVisibilityChangeListener(v -> decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        }
        // Shown only after the content, listeners and window flags are set.
        promptDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, including a cancelled picker, leaves the editor as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code 2 closes the editor for pro users and is ignored for everyone else.
        if (requestCode == 2) {
            if (!ConfigManager.getInstance().isProUser()) {
                return;
            }
            finish();
            return;
        }

        switch (requestCode) {
            // Code 101 reloads the base image through the same loader as onCreate, which also
            // updates fromAvatarPaint.
            case 101:
                loadImageFromIntent(data);
                break;
            case 103: {
                if (data == null) {
                    return;
                }

                String stickerUrl = data.getStringExtra("intent_key_sticker_url");
                if (TextUtils.isEmpty(stickerUrl)) {
                    return;
                }

                // Stickers are always SIMPLE shapes. The avatar flag defaults to false.
                boolean isAvatarUrl = data.getBooleanExtra("intent_key_is_avatar_url", false);
                editor.addImageShape(stickerUrl, isAvatarUrl, ToggleShape.Type.SIMPLE);
                break;
            }
            case 102: {
                if (data == null) {
                    return;
                }

                String uuid = data.getStringExtra("PHOTO_EDIT_ADD_TEXT_UUID");
                String content = data.getStringExtra("PHOTO_EDIT_ADD_TEXT");
                // Missing extras fall back to the Montserrat font, white and scale 1.
                int fontResId = data.getIntExtra("PHOTO_EDIT_ADD_TEXT_FONT", R.font.montserrat);
                int color = data.getIntExtra("PHOTO_EDIT_ADD_TEXT_COLOR", Color.WHITE);
                int scale = data.getIntExtra("PHOTO_EDIT_ADD_TEXT_SCALE", 1);

                // Reads the rendered text bitmap from PEAddTextActivity's static field and clears
                // it at once, so it is used for one result only.
                Bitmap scaledTextBitmap = PEAddTextActivity.resultBitmap;
                PEAddTextActivity.resultBitmap = null;

                editor.addTextShape(uuid, content, fontResId, color, scale, scaledTextBitmap);
                break;
            }
            case 104:
                // Forwards the returned data as this screen's OK result and closes.
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes need confirmation; otherwise back goes on as usual.
        if (editor.hasChanges()) {
            // A finishing activity gets no confirm dialog.
            if (isFinishing()) {
                return;
            }

            if (editor != null) {
                editor.clearSelection();
            }

            // Discard logs the exit event and finishes. Cancel leaves the user in the editor with
            // the changes kept.
            new PromptDialog(this, 0.83f, 0f)
                    .showPhotoEditBack(new PhotoEditBackListener() {
                        @Override
                        public void onDiscard() {
                            String[] noParams = new String[0];
                            AvatarUtils.logFlurryEventPairs("photo_edit_exit_button_click", noParams);
                            AvatarUtils.logAnalyticsEventPairs("photo_edit_exit_button_click", noParams);
                            PEMainNormalActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Updates fromAvatarPaint only for a non-empty URL. A null intent or an empty URL keeps both
     * the flag and the image as they were.
     */
    public final void loadImageFromIntent(Intent data) {
        if (data == null) {
            return;
        }

        String imageUrl = data.getStringExtra("intent_key_image_url");

        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // For example, a URL containing AvatarPaint sets this to true, so export later receives
        // false.
        fromAvatarPaint = imageUrl.contains("AvatarPaint");
        editor.loadImage(imageUrl);
    }

    /**
     * Reopens the text screen under code 102, so the edited text returns through the same text
     * branch of onActivityResult.
     */
    public final void addTextOverlay(String uuid, String text, int fontResId, int color) {
        applyEditBackground();
        PhotoEditUtils.openAddText(this, 102, uuid, text, fontResId, color);
    }

    /**
     * Undone by onResume when this screen returns: the close icon comes back and the window turns
     * white again.
     */
    public final void applyEditBackground() {
        closeView.setVisibility(View.INVISIBLE);
        int color = getResources().getColor(R.color.photo_edit_view);
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
        getWindow().setStatusBarColor(color);
    }
}
