/*
 * Runs the free-paint screen, which loads a work from one of three intent routes: an SVG path
 * parsed by the custom view, a bitmap file decoded on a background executor, or a camera capture.
 * It links colour choice to the paint view through four saved slots (kept in app prefs between
 * pause and create), a circle picker, paged palettes and a row of shades. Undo and redo swap
 * document states between the view's two stacks, each with a region snapshot. Export draws the SVG
 * paths into a bitmap using the saved region colours and passes it to save, share, more and back
 * callbacks. The loading view closes in onLoadFinished, which also waits on any interstitial
 * popup.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import app.base.AppContextHolder;
import app.base.AdHost;
import app.config.ConfigManager;
import app.dialog.AnimationFactory;
import app.dialog.PromptDialog;
import app.helper.avatar.AvatarUtils;
import app.image.video.PaintVideoStore;
import app.base.sync.AvatarSync;
import app.prefs.KeyValueStore;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import quavivik.bit.coloring.book.art.number.pixel.appcore.data.image.ArtRecords;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgPath;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPicker;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ImageButtonCustomView;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ImageCheckBoxWithTextView;
import app.event.EventListener;
import app.event.EventBus;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.BackSaveCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.BackSvgSaveCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.CameraBitmapTask;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.MoreExportCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.PaletteColorListener;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.PickColorListener;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.PickerChangedListener;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.PopupCloseListener;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.SaveImageCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks.ShareImageCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.engine.PaintEngine;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.guide.PaintGuideDialog;
import paint.palette.ColorPagerAdapter;
import paint.palette.ColorPalettes;
import quavivik.bit.coloring.book.art.number.pixel.editor.paint.model.ColorRegion;
import paint.region.ColorRegionLoader;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.ClickThrottle;
import quavivik.bit.coloring.book.art.number.pixel.util.StorageGate;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;

/**
 * The superclass supplies the showLoading, hideLoading, showInterstitialAd,
 * runWithStoragePermission and handler members called below. The views are bound in onCreate, so
 * every other method assumes onCreate has run.
 */
public class FreePaintSvgActivity extends AdHost implements View.OnClickListener {

    /**
     * Holds the three-step cycle of toggleBars. At 2 the next toggle shows every bar. At 1 it
     * hides only the title bar, or shows the other two bars. At 0 it hides all of them. It starts
     * at 2, so the first toggle after loading shows everything.
     */
    public int barState = 2;
    /**
     * Kept equal to paintView.colorFillEnabled by the cover check box. It is false while cover
     * mode is checked.
     */
    public boolean colorFillMode = true;
    /**
     * Set in onCreate when an interstitial is due. onLoadFinished then keeps the loading view
     * until popupClosed is also true.
     */
    public boolean waitForPopup = false;
    /**
     * Read only by onLoadFinished. While a popup is pending, loading stays visible until this
     * becomes true.
     */
    public boolean popupClosed = false;
    /**
     * Set to true by onLoadFinished whichever way loading ended.
     */
    public boolean loadFinished = false;
    public FreePaintSvgCustomView paintView;
    /**
     * Created only on the bitmap-file route. It stays null for SVG works, which is why deleteWork
     * checks it before calling refresh.
     */
    public PaintEngine bitmapFillHelper;
    /**
     * Always one of the four saved slots, slot 1 at start. applyColor and onNearColorClick
     * overwrite its drawable, so picking a palette or shade colour replaces the colour stored in
     * that slot.
     */
    public ImageView selectedColorView;
    public ImageView savedColorView1;
    public ImageView savedColorView2;
    public ImageView savedColorView3;
    public ImageView savedColorView4;
    /**
     * The small picker sets the paint colour through PickerChangedListener. Its touch listener
     * mirrors its colour into the larger picker, which is visible only while a finger is down.
     */
    public ColorPicker colorPicker;
    public ColorPicker largeColorPicker;


    public ImageView toggleBarView;
    public ImageView backView;
    public ImageView saveView;
    public ImageView shareView;
    public ImageView moreView;
    public ImageView deleteView;
    public ImageButtonCustomView undoButton;
    public ImageButtonCustomView redoButton;
    public ImageCheckBoxWithTextView pickColorBox;
    public ImageCheckBoxWithTextView colorCoverBox;
    public ImageCheckBoxWithTextView gradualColorBox;
    public TextView gradualNewTip;
    /**
     * Path of the SVG work, taken from one of two intent extras. On the bitmap and camera routes
     * it is not set here, yet logging and export still read it.
     */
    public String workPath;
    /**
     * Source file for the bitmap route. An empty value closes the screen with a failure toast.
     */
    public String bitmapPath;
    public PromptDialog dialogs;
    public RelativeLayout titleBar;



    public LinearLayout largeColorPickerLayout;
    public TextView debugExportText;
    public ViewPager colorPager;
    public ImageView lastPageView;
    public ImageView nextPageView;
    public ImageView nearColorHideView;
    public ImageView showGuideView;
    public LinearLayout nearColorLayout;
    public TableRow nearColorRow;

    /**
     * Registered for the pro-status event in onCreate and removed again in onDestroy.
     */
    public EventListener proStatusListener = (eventName, data) -> {
        if (eventName.hashCode() == -406837243) {
            eventName.equals("billing_pro_user_status_changed");
        }
    };
    /**
     * Makes the clicked slot the selected one. It loads the slot's colour into the picker and the
     * paint view, frames the slot as selected, resets the frames of the other three, and shows
     * shades of that colour.
     */
    public View.OnClickListener savedColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            FreePaintSvgActivity activity = FreePaintSvgActivity.this;
            activity.selectedColorView = (ImageView) view;
            int color = activity.selectColor(activity.selectedColorView);
            view.setBackgroundResource(R.drawable.paint_color_frame_selected_spe);
            // Each case passes the ids of the three slots that were not clicked, so only the
            // clicked slot keeps the selected frame.
            switch (id) {
                case R.id.free_paint_save_color_box1_iv:
                    FreePaintSvgActivity.resetSavedColorFrames(FreePaintSvgActivity.this, R.id.free_paint_save_color_box2_iv, R.id.free_paint_save_color_box3_iv, R.id.free_paint_save_color_box4_iv);
                    break;
                case R.id.free_paint_save_color_box2_iv:
                    FreePaintSvgActivity.resetSavedColorFrames(FreePaintSvgActivity.this, R.id.free_paint_save_color_box1_iv, R.id.free_paint_save_color_box3_iv, R.id.free_paint_save_color_box4_iv);
                    break;
                case R.id.free_paint_save_color_box3_iv:
                    FreePaintSvgActivity.resetSavedColorFrames(FreePaintSvgActivity.this, R.id.free_paint_save_color_box2_iv, R.id.free_paint_save_color_box1_iv, R.id.free_paint_save_color_box4_iv);
                    break;
                case R.id.free_paint_save_color_box4_iv:
                    FreePaintSvgActivity.resetSavedColorFrames(FreePaintSvgActivity.this, R.id.free_paint_save_color_box2_iv, R.id.free_paint_save_color_box3_iv, R.id.free_paint_save_color_box1_iv);
                    break;
                default:
            }

            FreePaintSvgActivity.showNearColors(FreePaintSvgActivity.this, color);
        }
    };

    /**
     * Fills each cell of the shade row with one entry from the shade list of the given colour, and
     * gives each cell a click handler that selects that shade. Each cell must be a ViewGroup whose
     * first child is an ImageView; other cells are skipped but still use up a list index, so list
     * position always matches cell position. The row is only filled when it exists.
     */
    public static void showNearColors(FreePaintSvgActivity activity, int color) {
        if (activity.nearColorRow != null) {
            LinearLayout layout = activity.nearColorLayout;
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
            // list.get(index) runs for every matching cell, so the shade list must hold at least
            // as many entries as the row has cells.
            List list = PaintFileUtils.buildShadeList(color);
            int childCount = activity.nearColorRow.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = activity.nearColorRow.getChildAt(index);
                if (child instanceof ViewGroup) {
                    View inner = ((ViewGroup) child).getChildAt(0);
                    if (inner instanceof ImageView) {
                        ImageView colorView = (ImageView) inner;
                        int nearColor = (Integer) list.get(index);
                        // Clearing the image removes the fill that onNearColorClick put on a
                        // previously selected cell, so the background colour shows.
                        colorView.setImageDrawable(null);
                        colorView.setBackground(new ColorDrawable(nearColor));
                        // The handler captures the whole list, so onNearColorClick can repaint
                        // every other cell from the same shades.
                        colorView.setOnClickListener(clicked -> activity.onNearColorClick(list, nearColor, clicked));
                    }
                }
            }
        }
    }

    /**
     * A null or empty path gives a failure toast and no dialog. Otherwise the share dialog gets
     * the image path, the work path and the constant 2 that this screen also passes to its file,
     * video and bitmap calls.
     */
    public static void shareImage(FreePaintSvgActivity activity, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(activity, activity.getString(R.string.share_failed_sng), Toast.LENGTH_SHORT).show();
        } else {
            PhotoEditUtils.showShareDialog(activity, imagePath, activity.workPath, 2, false);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.free_paint_svg_activity_lut);
        // Paired with the unregister call in onDestroy.
        EventBus.register("billing_pro_user_status_changed", this.proStatusListener);
        this.dialogs = new PromptDialog(this);
        this.titleBar = this.findViewById(R.id.free_paint_title_bar_inc);
        this.paintView = this.findViewById(R.id.free_paint_custom_view);
        this.savedColorView1 = this.findViewById(R.id.free_paint_save_color_box1_iv);
        this.savedColorView2 = this.findViewById(R.id.free_paint_save_color_box2_iv);
        this.savedColorView3 = this.findViewById(R.id.free_paint_save_color_box3_iv);
        this.savedColorView4 = this.findViewById(R.id.free_paint_save_color_box4_iv);
        this.colorPicker = this.findViewById(R.id.free_paint_circle_color_picker);
        this.largeColorPicker = this.findViewById(R.id.large_alpha_circle_color_picker);
        this.largeColorPickerLayout = this.findViewById(R.id.large_alpha_circle_color_picker_inc);
        this.toggleBarView = this.findViewById(R.id.collect_title_bar_iv);
        this.undoButton = this.findViewById(R.id.paint_undo_ib);
        this.redoButton = this.findViewById(R.id.paint_redo_ib);
        this.backView = this.findViewById(R.id.paint_title_bar_back_iv);
        this.saveView = this.findViewById(R.id.paint_title_bar_save_iv);
        this.shareView = this.findViewById(R.id.paint_title_bar_share_iv);
        this.moreView = this.findViewById(R.id.paint_title_bar_more_iv);
        this.deleteView = this.findViewById(R.id.delete_iv);
        this.pickColorBox = this.findViewById(R.id.pick_color_cb);
        this.colorCoverBox = this.findViewById(R.id.color_cover_cb);
        this.gradualColorBox = this.findViewById(R.id.gradual_color_cb);
        this.debugExportText = this.findViewById(R.id.debug_number_svg_export_tv);
        this.colorPager = this.findViewById(R.id.free_paint_switch_color_viewpager);
        this.lastPageView = this.findViewById(R.id.free_paint_switch_color_last_iv);
        this.nextPageView = this.findViewById(R.id.free_paint_switch_color_next_img);
        this.nearColorRow = this.findViewById(R.id.near_color_table_row);
        this.nearColorLayout = this.findViewById(R.id.near_color_table_ll);
        this.nearColorHideView = this.findViewById(R.id.near_color_hide_iv);
        this.showGuideView = this.findViewById(R.id.show_paint_guide_iv);
        View saveColorPanel = this.findViewById(R.id.free_paint_save_color_rl);
        // Both colour panels become visible only 50 ms after creation, through a posted task on
        // each view.
        saveColorPanel.postDelayed(() -> saveColorPanel.setVisibility(View.VISIBLE), 50L);
        View colorBoxPanel = findViewById(R.id.free_paint_color_box_rl);
        colorBoxPanel.postDelayed(() -> colorBoxPanel.setVisibility(View.VISIBLE), 50L);
        this.gradualNewTip = findViewById(R.id.gradual_new_tv);
        // The "new" tip for gradient mode shows until the gradient box is toggled once, because
        // that listener stores the flag as true.
        if (!KeyValueStore.getBoolean("sp_key_svg_paint_gradual_new_tip", false)) {
            this.gradualNewTip.setVisibility(View.VISIBLE);
        } else {
            this.gradualNewTip.setVisibility(View.GONE);
        }

        this.toggleBarView.setOnClickListener(clicked -> {
            this.logClick("Collection");
            this.toggleBars();
        });
        // When the undo stack has an entry, the current document is stored on the redo stack with
        // a snapshot of the region file, and the popped state becomes current and is redrawn. The
        // listener gets the new stack sizes, and the popped state's own snapshot is restored. Any
        // exception is printed and swallowed, and the click is logged anyway.
        this.undoButton.setOnClickListener(clicked -> {
            FreePaintSvgCustomView view = this.paintView;
            if (view == null) {
                throw null;
            } else {
                try {
                    if (view.undoStack.peek() != null) {
                        // The stored entry comes from copy() rather than being the live
                        // currentState object, which the view keeps drawing and changing.
                        SvgDocument state = view.currentState.copy();
                        // Records the region file as it is now, so a later redo can restore the
                        // colours that belong to this state.
                        state.snapshotName = ColorRegionLoader.createSnapshot(view.svgFile);
                        view.redoStack.push(state);
                        view.currentState = view.undoStack.pop();
                        view.postInvalidate();
                        if (view.redoUndoListener != null) {
                            view.redoUndoListener.onStateChanged(view.undoStack.size(), view.redoStack.size());
                        }

                        if (view.currentState != null) {
                            String snapshotName = view.currentState.snapshotName;
                            // A state whose snapshot name is "None" leaves the region file
                            // untouched.
                            if (!"None".equals(snapshotName)) {
                                ColorRegionLoader.restoreSnapshot(view.svgFile, snapshotName);
                            }
                        }

                        view.undoStack.empty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.logClick("Undo");
            }
        });
        // Mirror of undo. The current document and a new snapshot go onto the undo stack, the
        // popped redo state becomes current, and its snapshot is restored unless its name is
        // "None".
        this.redoButton.setOnClickListener(clicked -> {
            FreePaintSvgCustomView view = this.paintView;
            if (view == null) {
                throw null;
            } else {
                try {
                    if (view.redoStack.peek() != null) {
                        SvgDocument state = view.currentState.copy();
                        state.snapshotName = ColorRegionLoader.createSnapshot(view.svgFile);
                        view.undoStack.push(state);
                        view.currentState = view.redoStack.pop();
                        view.postInvalidate();
                        if (view.redoUndoListener != null) {
                            view.redoUndoListener.onStateChanged(view.undoStack.size(), view.redoStack.size());
                        }

                        if (view.currentState != null) {
                            String snapshotName = view.currentState.snapshotName;
                            if (!"None".equals(snapshotName)) {
                                ColorRegionLoader.restoreSnapshot(view.svgFile, snapshotName);
                            }
                        }

                        view.redoStack.empty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.logClick("Redo");
            }
        });
        // Slot 1 starts selected. Each slot reads pref key saved_color_1 to saved_color_4, and
        // when a key is absent it falls back to red, yellow, sky blue or green. onPause writes the
        // same keys back.
        this.selectedColorView = this.savedColorView1;
        this.selectedColorView.setImageDrawable(new ColorDrawable(AvatarUtils.getAppIntPref(this, "saved_color_1", Integer.valueOf(this.getResources().getColor(R.color.common_red_col)))));
        this.savedColorView2.setImageDrawable(new ColorDrawable(AvatarUtils.getAppIntPref(this, "saved_color_2", Integer.valueOf(this.getResources().getColor(R.color.common_yellow_col)))));
        this.savedColorView3.setImageDrawable(new ColorDrawable(AvatarUtils.getAppIntPref(this, "saved_color_3", Integer.valueOf(this.getResources().getColor(R.color.common_blue_sky_col)))));
        this.savedColorView4.setImageDrawable(new ColorDrawable(AvatarUtils.getAppIntPref(this, "saved_color_4", Integer.valueOf(this.getResources().getColor(R.color.common_green_col)))));
        this.savedColorView1.setOnClickListener(this.savedColorClickListener);
        this.savedColorView2.setOnClickListener(this.savedColorClickListener);
        this.savedColorView3.setOnClickListener(this.savedColorClickListener);
        this.savedColorView4.setOnClickListener(this.savedColorClickListener);
        // Gives the paint view the colour of slot 1. The picker is then set to the theme colour
        // below, so the picker's first colour and the paint colour can differ.
        this.selectColor(this.selectedColorView);
        this.selectedColorView.setBackgroundResource(R.drawable.paint_color_frame_selected_spe);
        this.colorPicker.setOnChangedListener(new PickerChangedListener(this));
        // On DOWN the large picker appears with its show animation and takes the small picker's
        // colour. On MOVE it keeps copying that colour, and on UP or CANCEL it is hidden. Every
        // branch returns false, so the small picker still receives the touch and handles dragging
        // itself.
        this.colorPicker.setOnTouchListener((touched, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.largeColorPickerLayout.setVisibility(View.VISIBLE);
                    this.largeColorPickerLayout.startAnimation(AnimationFactory.getInstance().createShowAnimation(this));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.largeColorPickerLayout.setVisibility(View.GONE);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    return false;
            }
            this.largeColorPicker.setColor(this.colorPicker.getColor());
            return false;
        });
        this.colorPicker.setColor(this.getResources().getColor(R.color.common_main_theme_col));
        // Each button is enabled with its selected icon when its count is not zero, and disabled
        // with its normal icon when it is zero. For example, counts (0, 1) after the last undo
        // disable undo and enable redo.
        this.paintView.setOnRedoUndoListener((undoCount, redoCount) -> {
            ImageButtonCustomView undoView;
            int undoIcon;
            if (undoCount != 0) {
                this.undoButton.setEnabled(true);
                undoView = this.undoButton;
                undoIcon = R.drawable.paint_undo_selected_icon_dle;
            } else {
                this.undoButton.setEnabled(false);
                undoView = this.undoButton;
                undoIcon = R.drawable.paint_undo_normal_icon_dle;
            }
            undoView.setImageSrc(undoIcon);

            ImageButtonCustomView redoView;
            int redoIcon;
            if (redoCount != 0) {
                this.redoButton.setEnabled(true);
                redoView = this.redoButton;
                redoIcon = R.drawable.paint_redo_selected_icon_dle;
            } else {
                this.redoButton.setEnabled(false);
                redoView = this.redoButton;
                redoIcon = R.drawable.paint_redo_normal_icon_dle;
            }

            redoView.setImageSrc(redoIcon);
        });
        this.paintView.setOnColorChangeListener(() -> {
        });
        this.debugExportText.setVisibility(View.GONE);
        // Saving appends to storage, so exportImage runs the export through the storage-permission
        // request. Loading is shown only while StorageGate reports pending work. Without a paint
        // view a failure toast appears instead.
        this.saveView.setOnClickListener(clicked -> {
            this.logClick("SaveImage");
            if (this.paintView != null) {
                if (StorageGate.isPending()) {
                    this.showLoading(this.getString(R.string.save_pics_message_sng));
                }

                this.exportImage(true, new SaveImageCallback(this));
            } else {
                Toast.makeText(this, this.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
            }

        });
        // Sharing does not append, so exportImage runs the export at once on this click's thread,
        // and ShareImageCallback receives the result.
        this.shareView.setOnClickListener(clicked -> {
            this.logClick("ShareImage");
            this.showLoading(this.getString(R.string.share_ing_sng));
            this.exportImage(false, new ShareImageCallback(this));
        });
        this.backView.setOnClickListener(clicked -> this.onBackPressed());
        this.pickColorBox.setOnCheckedChangeListener(new PickColorListener(this));
        // Checking the box turns fill off (cover mode), shows the cover-mode hint dialog with its
        // "don't show again" key, and relabels the box. Unchecking it turns fill back on with the
        // fill label.
        this.colorCoverBox.setOnCheckedChangeListener((checkedView, checked) -> {
            paintView.colorFillEnabled = colorFillMode = !checked;
            ImageCheckBoxWithTextView box;
            int textRes;
            if (checked) {
                PromptDialog paintDialogs = dialogs;
                paintDialogs.showCheckboxDialog(paintDialogs.context.getString(R.string.paint_color_cover_mode_title_sng), paintDialogs.context.getString(R.string.paint_color_cover_mode_hint_sng), "free_svg_color_cover_model");
                box = colorCoverBox;
                textRes = R.string.paint_color_cover_sng;
            } else {
                box = colorCoverBox;
                textRes = R.string.paint_color_fill_sng;
            }

            box.setText(textRes);
            this.logClick("ColorCover");
        });
        // Work is deleted only after the repaint dialog is confirmed, and the dialog is dismissed
        // first.
        this.deleteView.setOnClickListener(clicked -> this.dialogs.showRepaintDialog(confirmed -> {
            this.dialogs.dismiss();
            this.deleteWork();
        }));
        // Exports without appending for MoreExportCallback, then updates the art record with no
        // callback.
        this.moreView.setOnClickListener(clicked -> {
            this.logClick("More");
            this.showLoading(this.getString(R.string.loading_ing_sng));
            this.exportImage(false, new MoreExportCallback(this));
            ArtRecords.update(this.workPath, null);
        });
        // Switches the paint view between gradient fill and plain fill and relabels the box. Any
        // toggle, whether checked or unchecked, sets the tip flag once and hides the "new" tip.
        this.gradualColorBox.setOnCheckedChangeListener((checkedView, checked) -> {
            ImageCheckBoxWithTextView box;
            int textRes;
            if (checked) {
                this.dialogs.showGradualModeHint();
                this.paintView.setModel(FreePaintCustomView.Mode.FILLGRADUALCOLOR);
                box = this.gradualColorBox;
                textRes = R.string.paint_gradual_color_sng;
            } else {
                this.paintView.setModel(FreePaintCustomView.Mode.FILLCOLOR);
                box = this.gradualColorBox;
                textRes = R.string.paint_normal_color_sng;
            }

            box.setText(textRes);
            this.logClick("ColorGradient");
            if (!KeyValueStore.getBoolean("sp_key_svg_paint_gradual_new_tip", false)) {
                KeyValueStore.putBoolean("sp_key_svg_paint_gradual_new_tip", true);
            }

            this.gradualNewTip.setVisibility(View.GONE);
        });
        ColorPagerAdapter pagerAdapter = new ColorPagerAdapter(this.getSupportFragmentManager(), ColorPalettes.createGroups(), new PaletteColorListener(this));
        this.colorPager.setAdapter(pagerAdapter);
        // Keeps two palette pages alive on each side of the current one, so paging by one step
        // does not rebuild a page.
        this.colorPager.setOffscreenPageLimit(2);
        this.lastPageView.setOnClickListener(clicked -> {
            int currentItem = this.colorPager.getCurrentItem();
            // Does nothing on the first page, but the click is still logged.
            if (currentItem > 0) {
                this.colorPager.setCurrentItem(currentItem - 1);
            }

            this.logClick("LastColorPage");
        });
        this.nextPageView.setOnClickListener(clicked -> {
            int currentItem = this.colorPager.getCurrentItem();
            // Does nothing on the last page (index count - 1), but the click is still logged.
            if (currentItem < pagerAdapter.getCount() - 1) {
                this.colorPager.setCurrentItem(currentItem + 1);
            }

            this.logClick("NextColorPage");
        });
        this.nearColorHideView.setOnClickListener(clicked -> {
            LinearLayout layout = this.nearColorLayout;
            if (layout != null) {
                // INVISIBLE keeps the row's space in the layout. showNearColors sets it back to
                // VISIBLE on the next colour choice.
                layout.setVisibility(View.INVISIBLE);
            }

            this.nearColorHideView.setRotation(180.0F);
            this.logClick("GradientColorHide");
        });
        this.showGuideView.setOnClickListener(clicked -> {
            // Forcing state 2 before toggling shows every bar, whatever the current state, before
            // the guide dialog opens.
            this.barState = 2;
            this.toggleBars();
            PaintGuideDialog.show(this.getSupportFragmentManager());
            this.logClick("ShowGuide");
        });
        // Routes in this order: the original SVG path, then the my-art path, then a bitmap path,
        // then a camera flag. With none of these the screen closes. If the extras bundle is null,
        // workPath stays unset but loadSvg still runs. A null intent loads nothing.
        Intent intent = this.getIntent();
        String extraKey = "key_paint_svg_original_path";
        Bundle extras;
        if (intent != null) {
            extras = intent.getExtras();
            if (intent.hasExtra(extraKey)) {
                if (extras != null) {
                    this.workPath = extras.getString(extraKey);
                }

                this.loadSvg();
            } else {
                extraKey = "key_paint_my_art_file_path";
                if (intent.hasExtra(extraKey)) {
                    if (extras != null) {
                        this.workPath = extras.getString(extraKey);
                    }

                    this.loadSvg();
                } else if (intent.hasExtra("key_paint_bitmap_original_path")) {
                    if (extras != null) {
                        this.bitmapPath = extras.getString("key_paint_bitmap_original_path");
                    }

                    // A missing or empty bitmap path shows the failure toast and closes the screen
                    // without starting a decode.
                    if (TextUtils.isEmpty(this.bitmapPath)) {
                        Toast.makeText(this, this.getString(R.string.loading_picture_failed_sng), Toast.LENGTH_SHORT).show();
                        this.finish();
                    } else {
                        this.showLoading(this.getString(R.string.loading_picture_sng));
                        // Decoding runs on the executor thread, and every view change is posted
                        // back to the UI thread. A null bitmap means the file could not be opened
                        // or decoded, so the screen reports failure and closes.
                        Runnable loadTask = () -> {
                            Bitmap decoded = null;
                            try (FileInputStream in = new FileInputStream(this.bitmapPath)) {
                                decoded = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Bitmap bitmap = decoded;
                            // The decoded bitmap is final, so the posted task can capture it. On
                            // success the view gets the path as its tag, the bitmap and a new
                            // PaintEngine, and then the bars are shown.
                            AppExecutors.post(() -> {
                                if (bitmap == null) {
                                    this.onLoadFinished();
                                    Toast.makeText(this, this.getString(R.string.loading_picture_failed_sng), Toast.LENGTH_SHORT).show();
                                    this.finish();
                                } else {
                                    this.paintView.setTag(this.bitmapPath);
                                    this.paintView.setImageBitmap(bitmap);
                                    this.bitmapFillHelper = new PaintEngine(this.paintView, bitmap);
                                    this.onLoadFinished();
                                    this.toggleBars();
                                }

                            });

                        };
                        AppExecutors.background.execute(loadTask);
                    }
                } else if (intent.hasExtra("key_from_camera")) {
                    this.showLoading(this.getString(R.string.loading_picture_sng));
                    // Camera captures load through CameraBitmapTask, which receives this activity.
                    // Loading stays visible until that task ends it.
                    new CameraBitmapTask(this).execute();
                } else {
                    this.finish();
                }
            }
        }

        boolean showingGuide;
        // The flag is stored before the guide is posted, so the guide shows on the first run only.
        // In that run the interstitial check below is skipped.
        if (!KeyValueStore.getBoolean("sp_filename_paint", "sp_key_paint_guide_show", false)) {
            KeyValueStore.putBoolean("sp_filename_paint", "sp_key_paint_guide_show", true);
            handler.postDelayed(this::showGuide, 50L);
            showingGuide = true;
        } else {
            showingGuide = false;
        }

        if (!showingGuide) {
            // Works with paint level 2 never trigger the popup.
            boolean isTypeTwo = PaintFileUtils.getPaintLevel(PaintFileUtils.getFileNameWithoutExtension(this.workPath)) == 2;
            boolean shouldShowPopup;
            // Only users who are not pro with works not at level 2 sync and ask ClickThrottle. A
            // true result means an interstitial is shown now.
            if (!ConfigManager.getInstance().isProUser() && !isTypeTwo) {
                AvatarSync.sync();
                shouldShowPopup = ClickThrottle.tryAcquire(-1);
            } else {
                shouldShowPopup = false;
            }

            // onLoadFinished reads this, so a pending popup keeps the loading view until the popup
            // closes.
            this.waitForPopup = shouldShowPopup;
            if (shouldShowPopup) {
                Runnable hideTask = this::hideLoading;
                this.showInterstitialAd(new PopupCloseListener(this, hideTask));
                // The same hide task goes to the popup listener and is also posted after 4200 ms,
                // so loading is hidden within about 4.2 s even if the popup never reports closing.
                handler.postDelayed(hideTask, 4200L);
            }
        }

        // Logs the creation event to both analytics services with the last path segment as
        // ResName.
        String[] eventValues = new String[]{"ResName", PaintFileUtils.getLastPathSegment(this.workPath)};
        AvatarUtils.logFlurryEventPairs("App_FreePaintActivity_OnCreate", eventValues);
        AvatarUtils.logAnalyticsEventPairs("App_FreePaintActivity_OnCreate", eventValues);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FreePaintSvgCustomView freePaintSvgCustomView = this.paintView;
        while (freePaintSvgCustomView.undoStack != null && !freePaintSvgCustomView.undoStack.empty()) {
            freePaintSvgCustomView.undoStack.clear();
        }
        while (freePaintSvgCustomView.redoStack != null && !freePaintSvgCustomView.redoStack.empty()) {
            freePaintSvgCustomView.redoStack.clear();
        }
        EventBus.unregister(this.proStatusListener);
    }

    @Override
    public void onBackPressed() {
        FreePaintSvgCustomView freePaintSvgCustomView = this.paintView;
        if (freePaintSvgCustomView != null && freePaintSvgCustomView.isModified) {
            if (freePaintSvgCustomView.isModified) {
                exportImage(false, new BackSaveCallback(this));
            }
            ArtRecords.update(this.workPath, new BackSvgSaveCallback(this));
            if (!TextUtils.isEmpty(this.workPath) && this.workPath.contains("cameras")) {
                EventBus.post("my_art_refresh_tab_index_for_camera");
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        AvatarUtils.setAppIntPref(this, "saved_color_1", ((ColorDrawable) this.savedColorView1.getDrawable()).getColor());
        AvatarUtils.setAppIntPref(this, "saved_color_2", ((ColorDrawable) this.savedColorView2.getDrawable()).getColor());
        AvatarUtils.setAppIntPref(this, "saved_color_3", ((ColorDrawable) this.savedColorView3.getDrawable()).getColor());
        AvatarUtils.setAppIntPref(this, "saved_color_4", ((ColorDrawable) this.savedColorView4.getDrawable()).getColor());
    }

    /**
     * Deletes the saved files and clears both stacks. It reports (0, 0) so both buttons turn off,
     * then clears the stored region colours. It resets the view's engine, matrix, paths and pan,
     * and refreshes the bitmap engine if there is one. After posting the delete event it resets
     * the bars and reloads the work from workPath. It assumes the undo/redo listener set in
     * onCreate is present.
     */
    public final void deleteWork() {
        this.logClick("Delete");
        PaintFileUtils.deletePaintFiles(this.workPath, 2);
        FreePaintSvgCustomView view = this.paintView;
        String path = this.workPath;
        view.redoStack.clear();
        view.undoStack.clear();
        view.redoUndoListener.onStateChanged(view.undoStack.size(), view.redoStack.size());
        ColorRegionLoader.clearFreePaint(path);
        FreePaintSvgCustomView freePaintSvgCustomView = this.paintView;
        PaintEngine paintHelper = freePaintSvgCustomView.paintHelper;
        if (paintHelper != null) {
            paintHelper.reset();
        }
        freePaintSvgCustomView.transformMatrix.reset();
        freePaintSvgCustomView.strokePath.reset();
        freePaintSvgCustomView.fillPath.reset();
        freePaintSvgCustomView.clipPath.reset();
        freePaintSvgCustomView.panX = 0.0f;
        freePaintSvgCustomView.panY = 0.0f;
        PaintEngine fillHelper = this.bitmapFillHelper;
        if (fillHelper != null) {
            fillHelper.refresh();
        }
        EventBus.post("delete_paint_success");
        this.barState = 2;
        this.loadSvg();
    }

    /**
     * Gives the three given views the plain white frame; the caller frames the clicked slot
     * itself.
     */
    public static void resetSavedColorFrames(FreePaintSvgActivity activity, int firstId, int secondId, int thirdId) {
        activity.findViewById(firstId).setBackgroundResource(R.drawable.paint_white_bg_spe);
        activity.findViewById(secondId).setBackgroundResource(R.drawable.paint_white_bg_spe);
        activity.findViewById(thirdId).setBackgroundResource(R.drawable.paint_white_bg_spe);
    }

    /**
     * Unchecking the pick box leaves pick mode before the slot's colour becomes the picker and
     * paint colour. The slot must hold a ColorDrawable.
     */
    public final int selectColor(ImageView imageView) {
        pickColorBox.setChecked(false);
        int color = ((ColorDrawable) imageView.getDrawable()).getColor();
        colorPicker.setColor(color);
        paintView.setColor(color);
        return color;
    }

    /**
     * Writes the colour into the selected slot as well as the paint view, so the slot keeps it and
     * onPause saves it. The pick box is unchecked first, as in selectColor.
     */
    public static void applyColor(FreePaintSvgActivity activity, int color) {
        activity.pickColorBox.setChecked(false);
        activity.paintView.setColor(color);
        activity.selectedColorView.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * Marks the clicked shade with a colour fill and the selected frame. Every other cell whose
     * shade differs from the clicked one goes back to a plain background. Cells with the same
     * shade, duplicates included, keep their current look. The colour then goes to the picker, the
     * paint view and the selected slot, and pick mode is turned off.
     */
    public void onNearColorClick(List list, int color, View view) {
        ImageView clickedView = (ImageView) view;
        clickedView.setImageDrawable(new ColorDrawable(color));
        clickedView.setBackgroundResource(R.drawable.paint_color_frame_selected_spe);
        int childCount = nearColorRow.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = nearColorRow.getChildAt(index);
            if (child instanceof ViewGroup) {
                View inner = ((ViewGroup) child).getChildAt(0);
                if (inner instanceof ImageView) {
                    ImageView colorView = (ImageView) inner;
                    int nearColor = (Integer) list.get(index);
                    if (nearColor != color) {
                        colorView.setImageDrawable(null);
                        colorView.setBackground(new ColorDrawable(nearColor));
                    }
                }
            }
        }
        colorPicker.setColor(color);
        pickColorBox.setChecked(false);
        paintView.setColor(color);
        selectedColorView.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * Static route to onLoadFinished, used by the parse listener in loadSvg.
     */
    public static void onLoadFinished(FreePaintSvgActivity activity) {
        activity.onLoadFinished();
    }

    /**
     * Static route to the instance logClick.
     */
    public static void logClick(FreePaintSvgActivity activity, String type) {
        activity.logClick(type);
    }

    /**
     * Draws the work at width x height with the given region colours; null without SVG data.
     */
    public final Bitmap renderRegions(List<ColorRegion> regions, int width, int height) {
        List<SvgPath> pathList = this.paintView.getSvgPathDataList();
        String filePath = this.workPath;
        SvgDocument svgData = this.paintView.getSvgData();
        Bitmap src = null;
        if (svgData != null) {
            float svgWidth = svgData.width;
            float svgHeight = svgData.height;
            Matrix matrix = new Matrix();
            // Fits the SVG into the target size while keeping its aspect ratio. For example, a
            // 400x300 SVG into 1000x1000 gives scale min(2.5, 3.33) = 2.5, taken around the SVG
            // centre (200, 150). The translate then moves that centre by (300, 350) to (500, 500),
            // so the drawing is 1000x750 and centred.
            float scale = Math.min((float) width / svgWidth, (float) height / svgHeight);
            float halfWidth = svgWidth / 2.0F;
            float halfHeight = svgHeight / 2.0F;
            matrix.postScale(scale, scale, halfWidth, halfHeight);
            matrix.postTranslate((float) width / 2.0F - halfWidth, (float) height / 2.0F - halfHeight);
            src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int whiteColor = ContextCompat.getColor(AppContextHolder.appContext, R.color.common_white_col);
            Canvas canvas = new Canvas(src);
            RectF rect = new RectF();
            rect.set(svgData.bounds);
            matrix.mapRect(rect);
            // The white fill is covered by the full-size rect in the default-filled paint, which
            // is set to black, so any area outside the drawing comes out black.
            canvas.drawColor(whiteColor);
            paint.setColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.common_black_col));
            canvas.drawRect(0.0F, 0.0F, (float) width - 0.0F, (float) height - 0.0F, paint);
            canvas.setDrawFilter(StreamDecoder.drawFilter);
            Paint fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            // For avatar or camera works, paths without a saved region use the path's target
            // colour. Other works leave those paths white.
            boolean isColoredWork = PaintFileUtils.isAvatarOrCamera(filePath);

            // setMatrix replaces the canvas matrix for each path, so the fit matrix is applied
            // fresh each time rather than stacked. Null paths are skipped.
            for (SvgPath pathData : pathList) {
                if (pathData == null) {
                    continue;
                }

                canvas.save();
                canvas.setMatrix(matrix);
                Iterator regionIterator = regions.iterator();

                // Finds the saved color of the region this path belongs to.
                ColorRegion region = null;
                // Linear search over the regions. The first region whose id equals the path id
                // wins, so later duplicates of an id are ignored.
                while (regionIterator.hasNext()) {
                    ColorRegion candidate = (ColorRegion) regionIterator.next();
                    if (candidate != null && candidate.regionId.equals(pathData.pathId)) {
                        region = candidate;
                        break;
                    }
                }

                if (region == null) {
                    if (isColoredWork) {
                        // A target colour of 0 counts as unset and falls back to white.
                        if (pathData.targetColor != 0) {
                            paint.setColor(pathData.targetColor);
                        } else {
                            paint.setColor(whiteColor);
                        }
                    } else {
                        paint.setColor(whiteColor);
                    }
                } else {
                    paint.setColor(region.color);
                }

                boolean hasMatrix = pathData.transform != null;
                // A path's own transform is applied on top of the fit matrix and removed after
                // drawing, so it affects that path only.
                if (hasMatrix) {
                    canvas.save();
                    canvas.concat(pathData.transform);
                }

                // Gradient paths are drawn into a separate layer, and the gradient rect is
                // then drawn with SRC_IN, so the gradient shows only where the path left
                // pixels. It runs from the top-left to the bottom-right corner of the path
                // bounds. A path of a plain work is still white before its region is painted.
                if (pathData.gradientColors != null && (region != null || isColoredWork)) {
                    RectF boundsRect = new RectF();
                    pathData.path.computeBounds(boundsRect, true);
                    int layer = canvas.saveLayerAlpha(boundsRect.left, boundsRect.top, boundsRect.left + boundsRect.width(), boundsRect.bottom, 581, Canvas.ALL_SAVE_FLAG);
                    canvas.drawPath(pathData.path, paint);
                    fillPaint.setShader(new LinearGradient(boundsRect.left, boundsRect.top, boundsRect.left + boundsRect.width(), boundsRect.bottom, pathData.gradientColors, null, Shader.TileMode.CLAMP));
                    fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawRect(boundsRect.left, boundsRect.top, boundsRect.left + boundsRect.width(), boundsRect.bottom, fillPaint);
                    // Clearing the mode means the next path's gradient layer starts without
                    // SRC_IN. The shader is replaced for each gradient path.
                    fillPaint.setXfermode(null);
                    canvas.restoreToCount(layer);
                } else {
                    canvas.drawPath(pathData.path, paint);
                }

                if (hasMatrix) {
                    canvas.restore();
                    fillPaint.setXfermode(null);
                }
            }
        }
        // Null when the view has no SVG data, for example on the bitmap route; exportImage then
        // reports failure.
        return src;
    }

    /**
     * Works out the export size from the SVG size, loads the saved region colours and renders
     * them. The bitmap goes to the video store and to saveBitmap, which gets the append flag and
     * the callback. If rendering gives null or the file name is empty, the callback gets
     * onSaveFailed. When append is true the task waits for storage permission; otherwise it runs
     * at once on the caller's thread.
     */
    public final void exportImage(boolean append, ColorRegionLoader.SaveCallback callback) {
        Runnable exportTask = () -> {
            float[] svgSize = this.paintView.getSvgSize();
            int[] exportSize = ColorRegionLoader.getExportSize(svgSize[0], svgSize[1]);
            // A new list owned by this task, so the sub-lists used for video frames are views of a
            // list that nothing else changes.
            List<ColorRegion> regions = new ArrayList<>(ColorRegionLoader.loadRegionColors(this.workPath));
            Bitmap src = renderRegions(regions, exportSize[0], exportSize[1]);
            String filename = PaintFileUtils.getFileNameWithoutExtension(this.workPath);
            if (src != null && !TextUtils.isEmpty(filename)) {
                // Each frame is drawn with only the first steps regions, so region list order sets
                // the replay order. For example, steps = 3 colours the first three regions and
                // leaves the rest at their default colour. steps must be between 0 and
                // regions.size().
                PaintVideoStore.save(src, filename, 2, regions.size(),
                        (steps, width, height) -> renderRegions(regions.subList(0, steps), width, height));
                ColorRegionLoader.saveBitmap(src, filename, 2, true, append, callback);
                return;
            }
            if (callback != null) {
                callback.onSaveFailed();
            }

        };
        if (append) {
            this.runWithStoragePermission(exportTask);
        } else {
            exportTask.run();
        }

    }

    /**
     * Every click event carries Type and the work's last path segment as ResName, and is sent to
     * all analytics services.
     */
    public final void logClick(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", type);
        map.put("ResName", PaintFileUtils.getLastPathSegment(this.workPath));
        AvatarUtils.logEventToAllSdks("App_FreePaintActivity_Clicked", map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 900 returning result 999 deletes the work; other results only reach super.
        if (requestCode == 900 && resultCode == 999) {
            this.deleteWork();
        }
    }

    @Override
    public void onClick(View view) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }

    // Keeps the loading view while a popup is pending and not yet closed.
    public final void onLoadFinished() {
        boolean waiting = this.waitForPopup;
        boolean closed = this.popupClosed;
        loadFinished = true;
        if (!waiting || closed) {
            this.hideLoading();
        }

    }

    /**
     * Used on the first SVG load and again after deleteWork. It shows loading, gives the view the
     * work path, and sets the parse listener.
     */
    public final void loadSvg() {
        this.showLoading(this.getString(R.string.loading_picture_sng));
        // The same handler closes loading on success and on failure, so the loading view is hidden
        // on either outcome. A parsed paint also shows the bars (barState 2 shows them all).
        this.paintView.setSvgResource(this.workPath);
        this.paintView.setOnSvgParseListener(new FreePaintSvgCustomView.OnSvgParseListener() {
            @Override
            public void onParseSuccess() {
                FreePaintSvgActivity.onLoadFinished(FreePaintSvgActivity.this);
                toggleBars();
            }

            @Override
            public void onParseFailed() {
                FreePaintSvgActivity.onLoadFinished(FreePaintSvgActivity.this);
            }
        });
    }

    /**
     * Cycles barState 2, then 1, then 0, then 2. For example, after load state 2 shows all bars
     * and moves to 1. A tap with the title visible hides only the title and moves to 0. The next
     * tap hides every bar and returns to 2.
     */
    public final void toggleBars() {
        int state = this.barState;
        if (state == 2) {
            this.toggleBarView.setImageResource(R.drawable.paint_hide_title_bar_arrow_top_icon_dle);
            AnimationFactory.getInstance().showViews(this.titleBar, this.findViewById(R.id.free_paint_function_bar_1), this.findViewById(R.id.circle_color_picker_inc));
            this.barState = 1;
        } else if (state == 1) {
            // When the title bar is already hidden, this step instead shows the function bar and
            // picker, and the state still becomes 0.
            if (this.titleBar.getVisibility() == View.VISIBLE) {
                this.toggleBarView.setImageResource(R.drawable.paint_hide_title_bar_arrow_top_icon_dle);
                AnimationFactory.getInstance().hideViews(this.titleBar);
            } else {
                this.toggleBarView.setImageResource(R.drawable.paint_hide_title_bar_arrow_top_icon_dle);
                AnimationFactory.getInstance().showViews(this.findViewById(R.id.free_paint_function_bar_1), this.findViewById(R.id.circle_color_picker_inc));
            }

            this.barState = 0;
        } else {
            this.toggleBarView.setImageResource(R.drawable.paint_show_title_bar_icon_dle);
            AnimationFactory.getInstance().hideViews(this.titleBar, this.findViewById(R.id.free_paint_function_bar_1), this.findViewById(R.id.circle_color_picker_inc));
            this.barState = 2;
        }

    }

    /**
     * Opens the paint guide dialog. onCreate posts it 50 ms after creation on the first run.
     */
    public final void showGuide() {
        PaintGuideDialog.show(this.getSupportFragmentManager());
    }
}
