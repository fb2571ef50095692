/*
 * Runs the avatar photo editor around a ShapeEditor that draws into the GLZoomImageView. Each
 * button pauses the editor and opens a picker screen for avatars, backgrounds, stickers or text
 * under request codes 100 to 103. onActivityResult turns each OK result into an image shape, a new
 * base image or a text shape. The border dialog stores the chosen frame in sharedBitmap, and the
 * share button hands it to editor.export, whose result arrives in showShareDialog. While the
 * editor reports changes, back opens a confirm dialog instead of leaving.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import app.config.ConfigManager;
import app.dialog.PromptDialog;
import app.helper.avatar.AvatarUtils;
import app.paint.border.BorderItem;
import app.base.DialogHost;
import app.feature.photoedit.back.PhotoEditBackListener;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.layer.shape.ToggleShape;
import app.photoedit.share.ShareResult;
import app.photoedit.util.PhotoEditUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addavatar.PESelectAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addbackground.photosystem.PESelectBackgroundActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addsticker.PESelectStickerActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext.PEAddTextActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.opengl.GLZoomImageView;

public class PEMainAvatarActivity extends DialogHost {
    /**
     * Created once in onCreate. The click handlers and result cases call it without a null check,
     * so it must exist before any of them run.
     */
    public ShapeEditor editor;

    public View closeView;
    public GLZoomImageView zoomImageView;
    public PromptDialog borderDialog;

    /**
     * Built on the first border click and kept for the activity's life, so the positions the
     * dialog reports index the same list each time.
     */
    public List<BorderItem> borderList;
    /**
     * Border frame handed to editor.export. It is null until a border is picked, and again after
     * position 0 is picked.
     */
    public Bitmap sharedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pe_main_avatar_activity_lut);

        // showShareDialog is passed to the editor here and also to export on the share button, so
        // both routes end in the same dialog.
        editor = new ShapeEditor(new ShapeEditor.Host(this), this::showShareDialog);

        closeView = findViewById(R.id.close_iv);
        zoomImageView = findViewById(R.id.show_img);
        // One dialog instance is kept for every border pick, while the share and back dialogs are
        // built fresh each time.
        borderDialog = new PromptDialog(this, true);

        findViewById(R.id.add_avatar_tv).setOnClickListener(v -> {
            // Editing is paused before each picker opens. The pick comes back through
            // onActivityResult under the code given to startActivityForResult.
            editor.pauseEditing();

            Intent intent = new Intent(this, PESelectAvatarActivity.class);
            startActivityForResult(intent, 100);
        });

        findViewById(R.id.add_background_tv).setOnClickListener(v -> {
            editor.pauseEditing();

            Intent intent = new Intent(this, PESelectBackgroundActivity.class);
            startActivityForResult(intent, 101);
        });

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

            // Switches the window and status bar to the photo_edit_view color and hides the close
            // icon before the text screen opens without animation. onResume puts white back and
            // shows the icon when this screen returns.
            applyEditBackground();

            Intent intent = new Intent(this, PEAddTextActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 102);
        });

        findViewById(R.id.share_btn).setOnClickListener(v -> {
            if (editor != null) {
                editor.clearSelection();
                // Selection is cleared first, before export runs. The runnable shows loading and
                // pauses editing, and showShareDialog later hides loading. The last argument is
                // always false here, while the normal editor passes !fromAvatarPaint.
                editor.export(sharedBitmap, () -> {
                    showLoading(true);
                    editor.pauseEditing();
                }, this::showShareDialog, false);
            }
        });

        findViewById(R.id.close_iv).setOnClickListener((v) -> onBackPressed());

        // The first image comes from the launching intent's intent_key_image_url. Background picks
        // under code 101 reuse the same loader.
        loadImageFromIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Undoes applyEditBackground each time the screen comes back: the close icon is visible
        // again and the window and status bar turn white.
        closeView.setVisibility(View.VISIBLE);

        int color = getResources().getColor(R.color.common_white_col);
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
        getWindow().setStatusBarColor(color);
    }

    public final void showShareDialog(ShareResult shareParams) {
        // Ends the loading state that export's start runnable turned on, then shows the share
        // dialog for the exported file path.
        hideLoading(0L);

        PromptDialog promptDialog = new PromptDialog(this, true);
        promptDialog.showAvatarShareDialog(this, shareParams.path, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result from any screen is ignored, so the editor stays as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code 2 finishes the editor only when the user is pro. For other users the OK result is
        // dropped.
        if (requestCode == 2) {
            if (!ConfigManager.getInstance().isProUser()) {
                return;
            }
            finish();
            return;
        }

        switch (requestCode) {
            case 100: {
                if (data == null) {
                    return;
                }

                String avatarUrl = data.getStringExtra("intent_key_image_url");
                boolean isFaceUrl = data.getBooleanExtra("intent_key_is_face_url", false);
                if (TextUtils.isEmpty(avatarUrl)) {
                    return;
                }

                // The picker's face flag chooses the shape type. For example, isFaceUrl true adds
                // a FACE shape, while a missing flag defaults to false and adds a POSE shape.
                ToggleShape.Type type = isFaceUrl ? ToggleShape.Type.FACE : ToggleShape.Type.POSE;
                editor.addImageShape(avatarUrl, true, type);
                break;
            }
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

                boolean isAvatarUrl = data.getBooleanExtra("intent_key_is_avatar_url", false);
                // Stickers are always SIMPLE shapes. The avatar flag is forwarded and defaults to
                // false.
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

                // The rendered text bitmap comes through a static field on PEAddTextActivity
                // rather than through the intent. Clearing it right after reading keeps a later
                // result from picking up the same bitmap and stops the static field from holding
                // it.
                Bitmap scaledTextBitmap = PEAddTextActivity.resultBitmap;
                PEAddTextActivity.resultBitmap = null;

                editor.addTextShape(uuid, content, fontResId, color, scale, scaledTextBitmap);
                break;
            }
            case 104:
                // Passes the returned data on as this screen's own OK result and closes. The other
                // codes stay in the editor.
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // With changes, the user must confirm before leaving; without them, back goes on
        // as usual.
        if (editor.hasChanges()) {
            // No dialog is shown once the activity is already finishing.
            if (isFinishing()) {
                return;
            }

            if (editor != null) {
                editor.clearSelection();
            }

            // Discard logs the exit event to both analytics helpers and finishes. Cancel does
            // nothing, so the user stays in the editor with the changes kept.
            new PromptDialog(this, 0.83f, 0f)
                    .showPhotoEditBack(new PhotoEditBackListener() {
                        @Override
                        public void onDiscard() {
                            String[] noParams = new String[0];
                            AvatarUtils.logFlurryEventPairs("photo_edit_exit_button_click", noParams);
                            AvatarUtils.logAnalyticsEventPairs("photo_edit_exit_button_click", noParams);
                            PEMainAvatarActivity.this.finish();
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
     * A null intent or an empty intent_key_image_url leaves the current image unchanged.
     */
    public final void loadImageFromIntent(Intent data) {
        if (data == null) {
            return;
        }

        String imageUrl = data.getStringExtra("intent_key_image_url");

        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        editor.loadImage(imageUrl);
    }

    /**
     * Reopens the text screen for an existing text, found by uuid, under code 102. Its result then
     * goes through the same text branch of onActivityResult as a new text.
     */
    public final void addTextOverlay(String uuid, String text, int fontResId, int color) {
        applyEditBackground();
        PhotoEditUtils.openAddText(this, 102, uuid, text, fontResId, color);
    }

    public final void applyEditBackground() {
        closeView.setVisibility(View.INVISIBLE);
        int color = getResources().getColor(R.color.photo_edit_view);
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
        getWindow().setStatusBarColor(color);
    }

    /**
     * The border list is built on first use and reused after that. Position 0 clears sharedBitmap
     * so export runs without a border bitmap; any other position makes that border the frame
     * export draws around the picture.
     */
    public void onAddBorderButtonClick(View view) {
        if (borderList == null) {
            borderList = PhotoEditUtils.buildBorderList();
        }

        // The edge values the dialog reports are not used; only the position decides the border.
        borderDialog.showAddBorderDialog((position, top, bottom, left, right) -> {
            editor.clearSelection();
            zoomImageView.refresh();
            if (position == 0) {
                sharedBitmap = null;
            } else {
                // Decodes a new bitmap from the border's resource on every pick, replacing the
                // previous one.
                sharedBitmap = BitmapFactory.decodeResource(getResources(), borderList.get(position).resId);
            }
        }, borderList);
    }
}
