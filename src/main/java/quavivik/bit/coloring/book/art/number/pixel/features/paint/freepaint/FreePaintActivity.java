/*
 * Runs the free painting screen: it loads a picture into FreePaintCustomView and lets the user
 * paint it with colors from four saved boxes, a circular picker, a palette pager and a row of
 * shades, then save, share or delete the result. onCreate wires the controls and then chooses the
 * image source from the intent extras; for file paths the decoded bitmap goes to the view and to a
 * new PaintEngine, after which toggleTitleBar reveals the bars. The chosen color is kept in step
 * across selectedColorBox, colorPicker and paintView, and the four saved colors are written to
 * preferences in onPause and read back in onCreate. Saving copies the canvas bitmap and its fill
 * records to the video store and then to the image saver, and the callback object passed in
 * decides what follows. onDestroy frees the history and source bitmaps and unregisters the billing
 * listener added in onCreate.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import androidx.viewpager.widget.ViewPager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import app.base.DialogHost;
import quavivik.bit.coloring.book.art.number.pixel.appcore.data.image.ArtRecords;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import app.prefs.KeyValueStore;
import app.dialog.AnimationFactory;
import app.dialog.PromptDialog;
import app.helper.avatar.AvatarUtils;
import app.image.video.PaintVideoStore;
import app.constant.DefaultRequestOptions;
import app.event.EventBus;
import app.event.EventListener;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.engine.PaintEngine;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.guide.PaintGuideDialog;
import paint.palette.ColorPagerAdapter;
import paint.palette.ColorPalettes;
import paint.region.ColorRegionLoader;
import app.photoedit.util.PhotoEditUtils;
import quavivik.bit.coloring.book.art.number.pixel.features.resource.decode.DecodeResult;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import paint.freepaint.ColorPickerListener;
import paint.freepaint.ColorSelectListener;
import paint.freepaint.FreePaintViewListener;
import paint.freepaint.PickModeListener;
import paint.freepaint.PictureLoadTask;
import paint.freepaint.PictureResultCallback;
import paint.freepaint.SaveCancelCallback;
import paint.freepaint.SaveDismissCallback;
import paint.freepaint.SaveToastCallback;

import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPicker;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ImageButtonCustomView;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ImageCheckBoxWithTextView;

/**
 * Fields are public because listener objects built with this activity, such as ColorPickerListener
 * and FreePaintViewListener, read and change them.
 */
public class FreePaintActivity extends DialogHost implements View.OnClickListener {
    public RelativeLayout titleBar;
    /**
     * Step of the bar cycle read by toggleTitleBar; it starts at 2, so the first call after a
     * picture loads shows every bar.
     */
    public int toolbarState = 2;
    public FreePaintCustomView paintView;
    /**
     * Built again each time a bitmap finishes loading and stays null until then, which is why
     * deleteArtwork checks it before reset.
     */
    public PaintEngine paintEngine;
    public ImageView saveColorBox1;
    public ImageView saveColorBox2;
    public ImageView saveColorBox3;
    public ImageView saveColorBox4;
    /**
     * Saved color box that the picker and the shade row write into; onCreate points it at the
     * first box.
     */
    public ImageView selectedColorBox;
    public ColorPicker colorPicker;
    public ColorPicker largeAlphaColorPicker;
    public LinearLayout largeAlphaPickerLayout;
    /**
     * Path of the picture being painted, taken from the intent extras; it names the analytics
     * resource, the fill records and the saved files.
     */
    public String filePath;
    public PromptDialog dialogHelper;
    public ImageView titleBarToggleIcon;
    public ImageButtonCustomView undoButton;
    public ImageButtonCustomView redoButton;
    public ImageView titleBarBackIcon;
    public ImageView titleBarSaveIcon;
    public ImageView titleBarShareIcon;
    public ImageView titleBarMoreIcon;
    public ImageView deleteIcon;

    public ImageCheckBoxWithTextView pickColorCheckBox;
    public ImageCheckBoxWithTextView colorCoverCheckBox;
    public ImageCheckBoxWithTextView gradualColorCheckBox;

    /**
     * Copy of paintView.colorFillEnabled; the two are set together when the cover check box
     * changes and are true until it is checked.
     */
    public boolean colorFillEnabled = true;
    public ViewPager colorViewPager;
    public ImageView switchColorLastIcon;
    public ImageView switchColorNextIcon;

    public TextView debugExportText;

    public ImageView nearColorHideIcon;
    public ImageView showGuideIcon;
    public LinearLayout nearColorLayout;
    public TableRow nearColorTableRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_paint_activity_lut);

        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // the screen.
        EventBus.register("billing_pro_user_status_changed", billingStatusListener);

        dialogHelper = new PromptDialog(this);
        titleBar = findViewById(R.id.free_paint_title_bar_inc);

        paintView = findViewById(R.id.free_paint_custom_view);
        saveColorBox1 = findViewById(R.id.free_paint_save_color_box1_iv);
        saveColorBox2 = findViewById(R.id.free_paint_save_color_box2_iv);
        saveColorBox3 = findViewById(R.id.free_paint_save_color_box3_iv);
        saveColorBox4 = findViewById(R.id.free_paint_save_color_box4_iv);

        colorPicker = findViewById(R.id.free_paint_circle_color_picker);
        largeAlphaColorPicker = findViewById(R.id.large_alpha_circle_color_picker);
        largeAlphaPickerLayout = findViewById(R.id.large_alpha_circle_color_picker_inc);

        titleBarToggleIcon = findViewById(R.id.collect_title_bar_iv);
        undoButton = findViewById(R.id.paint_undo_ib);
        redoButton = findViewById(R.id.paint_redo_ib);
        titleBarBackIcon = findViewById(R.id.paint_title_bar_back_iv);
        titleBarSaveIcon = findViewById(R.id.paint_title_bar_save_iv);
        titleBarShareIcon = findViewById(R.id.paint_title_bar_share_iv);
        titleBarMoreIcon = findViewById(R.id.paint_title_bar_more_iv);
        deleteIcon = findViewById(R.id.delete_iv);

        pickColorCheckBox = findViewById(R.id.pick_color_cb);
        colorCoverCheckBox = findViewById(R.id.color_cover_cb);
        gradualColorCheckBox = findViewById(R.id.gradual_color_cb);

        debugExportText = findViewById(R.id.debug_number_svg_export_tv);

        colorViewPager = findViewById(R.id.free_paint_switch_color_viewpager);
        switchColorLastIcon = findViewById(R.id.free_paint_switch_color_last_iv);
        switchColorNextIcon = findViewById(R.id.free_paint_switch_color_next_img);
        nearColorTableRow = findViewById(R.id.near_color_table_row);
        nearColorLayout = findViewById(R.id.near_color_table_ll);
        nearColorHideIcon = findViewById(R.id.near_color_hide_iv);
        showGuideIcon = findViewById(R.id.show_paint_guide_iv);

        final View saveColorRL = findViewById(R.id.free_paint_save_color_rl);
        // Both color rows are revealed 50 ms after layout instead of at once.
        saveColorRL.postDelayed(() -> saveColorRL.setVisibility(View.VISIBLE), 50L);
        final View colorBoxRL = findViewById(R.id.free_paint_color_box_rl);
        colorBoxRL.postDelayed(() -> colorBoxRL.setVisibility(View.VISIBLE), 50L);

        titleBarToggleIcon.setOnClickListener(v -> {
            trackClick("Collection");
            toggleTitleBar();
        });
        undoButton.setOnClickListener(v -> {
            paintView.undo();
            trackClick("Undo");
        });
        redoButton.setOnClickListener(v -> {
            paintView.redo();
            trackClick("Redo");
        });

        // The first box starts selected, so it gets the selected frame and its color is pushed
        // into the picker and the paint view.
        selectedColorBox = saveColorBox1;
        // Each box shows its stored color, or a theme color when nothing is stored; onPause writes
        // the four colors back under the same keys.
        saveColorBox1.setImageDrawable(new ColorDrawable(
                AvatarUtils.getAppIntPref(this, "saved_color_1", getResources().getColor(R.color.common_red_col))));
        saveColorBox2.setImageDrawable(new ColorDrawable(
                AvatarUtils.getAppIntPref(this, "saved_color_2", getResources().getColor(R.color.common_yellow_col))));
        saveColorBox3.setImageDrawable(new ColorDrawable(
                AvatarUtils.getAppIntPref(this, "saved_color_3", getResources().getColor(R.color.common_blue_sky_col))));
        saveColorBox4.setImageDrawable(new ColorDrawable(
                AvatarUtils.getAppIntPref(this, "saved_color_4", getResources().getColor(R.color.common_green_col))));

        saveColorBox1.setOnClickListener(saveColorClickListener);
        saveColorBox2.setOnClickListener(saveColorClickListener);
        saveColorBox3.setOnClickListener(saveColorClickListener);
        saveColorBox4.setOnClickListener(saveColorClickListener);

        // applySelectedColor casts the box drawable to ColorDrawable, so it must run after the
        // boxes have been given their ColorDrawables above.
        applySelectedColor(selectedColorBox);
        selectedColorBox.setBackgroundResource(R.drawable.paint_color_frame_selected_spe);

        colorPicker.setOnChangedListener(new ColorPickerListener(this));

        // ACTION_DOWN falls through to ACTION_MOVE on purpose, so the first touch both shows the
        // large preview and copies the color into it. Returning false leaves the touch to the
        // picker itself.
        colorPicker.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    largeAlphaPickerLayout.setVisibility(View.VISIBLE);
                    largeAlphaPickerLayout.startAnimation(AnimationFactory.getInstance().createShowAnimation(this));
                case MotionEvent.ACTION_MOVE:
                    largeAlphaColorPicker.setColor(colorPicker.getColor());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    largeAlphaPickerLayout.setVisibility(View.GONE);
                    break;
            }
            return false;
        });
        // Set after the listeners are attached, so the picker starts on the theme color whatever
        // the saved boxes hold.
        colorPicker.setColor(getResources().getColor(R.color.common_main_theme_col));
        // Each button is enabled only while its stack has entries; for example counts (3, 0)
        // enable undo and disable redo.
        paintView.setOnRedoUndoListener((undoCount, redoCount) -> {
            if (undoCount != 0) {
                undoButton.setEnabled(true);
                undoButton.setImageSrc(R.drawable.paint_undo_selected_icon_dle);
            } else {
                undoButton.setEnabled(false);
                undoButton.setImageSrc(R.drawable.paint_undo_normal_icon_dle);
            }
            if (redoCount != 0) {
                redoButton.setEnabled(true);
                redoButton.setImageSrc(R.drawable.paint_redo_selected_icon_dle);
            } else {
                redoButton.setEnabled(false);
                redoButton.setImageSrc(R.drawable.paint_redo_normal_icon_dle);
            }
        });
        paintView.setOnFillColorListener(new FreePaintViewListener(this));
        paintView.setOnColorChangeListener(() -> {
        });

        debugExportText.setVisibility(View.GONE);

        // Only the save button asks for storage permission and passes true, so only this path
        // saves to the album.
        titleBarSaveIcon.setOnClickListener(v -> {
            trackClick("SaveImage");
            runWithStoragePermission(() -> {
                showLoading(getString(R.string.save_pics_message_sng));
                savePicture(true, new SaveDismissCallback(this));
                ArtRecords.update(filePath, null);
            });
        });

        titleBarShareIcon.setOnClickListener(v -> {
            trackClick("ShareImage");
            showLoading(getString(R.string.share_ing_sng));
            // Sharing saves without the album flag; SaveCancelCallback then handles the saved
            // file.
            saveImage(new SaveCancelCallback(this));
        });

        titleBarBackIcon.setOnClickListener(v -> onBackPressed());
        pickColorCheckBox.setOnCheckedChangeListener(new PickModeListener(this));

        deleteIcon.setOnClickListener(v -> {
            View.OnClickListener onClickListener = v1 -> {
                dialogHelper.dismiss();
                deleteArtwork();
            };
            // The delete runs only when the repaint dialog is confirmed, and the dialog is
            // dismissed first.
            dialogHelper.showRepaintDialog(onClickListener);
        });

        titleBarMoreIcon.setOnClickListener(v -> {
            trackClick("More");
            showLoading(getString(R.string.loading_ing_sng));
            saveImage(new PictureResultCallback(this));
            ArtRecords.update(filePath, null);
        });

        gradualColorCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                dialogHelper.showGradualModeHint();
                // Checked switches the view to gradient fill mode and shows its hint; unchecked
                // returns to plain fill.
                paintView.setModel(FreePaintCustomView.Mode.FILLGRADUALCOLOR);
                gradualColorCheckBox.setText(R.string.paint_gradual_color_sng);
            } else {
                paintView.setModel(FreePaintCustomView.Mode.FILLCOLOR);
                gradualColorCheckBox.setText(R.string.paint_normal_color_sng);
            }
            trackClick("ColorGradient");
        });
        colorCoverCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Checked means cover mode, so fill is turned off on both the activity and the view in
            // one assignment.
            paintView.colorFillEnabled = colorFillEnabled = !isChecked;
            colorCoverCheckBox.setText(isChecked ? R.string.paint_color_cover_sng : R.string.paint_color_fill_sng);
            trackClick("ColorLock");
        });

        final ColorPagerAdapter colorPagerAdapter = new ColorPagerAdapter(getSupportFragmentManager(),
                ColorPalettes.createGroups(), new ColorSelectListener(this));
        colorViewPager.setAdapter(colorPagerAdapter);
        // Keeps two palette pages on each side of the current one alive in the pager.
        colorViewPager.setOffscreenPageLimit(2);

        switchColorLastIcon.setOnClickListener(v -> {
            int currentItem = colorViewPager.getCurrentItem();
            // Page changes are clamped to the adapter range, so pressing previous on page 0 or
            // next on the last page does nothing.
            if (currentItem > 0) {
                colorViewPager.setCurrentItem(currentItem - 1);
            }
            trackClick("LastColorPage");
        });

        switchColorNextIcon.setOnClickListener(v -> {
            int currentItem = colorViewPager.getCurrentItem();
            if (currentItem < colorPagerAdapter.getCount() - 1) {
                colorViewPager.setCurrentItem(currentItem + 1);
            }
            trackClick("NextColorPage");
        });

        nearColorHideIcon.setOnClickListener(v -> {
            if (nearColorLayout != null) {
                // INVISIBLE keeps the row's space in the layout; updateNearColors makes it visible
                // again the next time a saved box is tapped.
                nearColorLayout.setVisibility(View.INVISIBLE);
            }
            nearColorHideIcon.setRotation(180);
            trackClick("GradientColorHide");
        });

        showGuideIcon.setOnClickListener(v -> {
            // Resetting the state to 2 makes the toggle below show every bar before the guide
            // opens.
            toolbarState = 2;
            toggleTitleBar();
            PaintGuideDialog.show(FreePaintActivity.this.getSupportFragmentManager());
            trackClick("ShowGuide");
        });

        Intent intent = getIntent();
        // The extras are checked in order: painted SVG path, my-art path, plain bitmap path,
        // camera. The first match wins, and an intent with none of them closes the screen.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (intent.hasExtra("key_paint_svg_original_path")) {
                if (extras != null) {
                    filePath = extras.getString("key_paint_svg_original_path");
                }
                loadPaintBitmap();
            } else if (intent.hasExtra("key_paint_my_art_file_path")) {
                if (extras != null) {
                    filePath = extras.getString("key_paint_my_art_file_path");
                }
                loadPaintBitmap();
            } else if (intent.hasExtra("key_paint_bitmap_original_path")) {
                if (extras != null) {
                    filePath = extras.getString("key_paint_bitmap_original_path");
                }
                // An empty or missing bitmap path fails at once with a toast instead of starting a
                // decode.
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(this, getString(R.string.loading_picture_failed_sng),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showLoading(getString(R.string.loading_picture_sng));
                    AppExecutors.background.execute(() -> {
                        // Decodes off the main thread. A null bitmap, which happens when the
                        // file cannot be opened or decoded, is reported on the main thread and
                        // closes the screen.
                        Bitmap decoded = null;
                        try (FileInputStream in = new FileInputStream(filePath)) {
                            decoded = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final Bitmap bitmap = decoded;
                        AppExecutors.post(() -> {
                            if (bitmap == null) {
                                hideLoading();
                                Toast.makeText(this, getString(R.string.loading_picture_failed_sng),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // Same setup as onPostExecute in loadPaintBitmap: tag the view
                                // with the path, show the bitmap, build a new engine, then reveal
                                // the bars.
                                paintView.setTag(filePath);
                                paintView.setImageBitmap(bitmap);
                                paintEngine = new PaintEngine(paintView, bitmap);
                                hideLoading();
                                toggleTitleBar();
                            }
                        });
                    });
                }

            } else if (intent.hasExtra("key_from_camera")) {
                showLoading(getString(R.string.loading_picture_sng));
                // Camera pictures come through PictureLoadTask, which takes this activity; the
                // loading dialog shown here is left for it to close.
                new PictureLoadTask(this).execute();
            } else {
                finish();
            }
        }
        // The flag is stored before the delayed show, so the guide appears automatically only on
        // the first visit.
        if (!KeyValueStore.getBoolean("sp_filename_paint", "sp_key_paint_guide_show", false)) {
            KeyValueStore.putBoolean("sp_filename_paint", "sp_key_paint_guide_show", true);
            handler.postDelayed(this::showGuide, 50L);
        }

        // The event carries the last path segment of filePath as the resource name, sent to both
        // analytics services.
        String[] eventParams = new String[]{"ResName", PaintFileUtils.getLastPathSegment(filePath)};
        AvatarUtils.logFlurryEventPairs("App_FreePaintActivity_OnCreate", eventParams);
        AvatarUtils.logAnalyticsEventPairs("App_FreePaintActivity_OnCreate", eventParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the undo and redo history bitmaps and the source bitmap after the base class has
        // finished its own teardown.
        FreePaintCustomView view = paintView;
        // Recycles the top bitmap of each history stack, then drops the rest
        while (view.undoStack != null && !view.undoStack.empty()) {
            Bitmap stepBitmap = view.undoStack.pop().bitmap;
            if (stepBitmap != null) {
                stepBitmap.recycle();
            }
            view.undoStack.clear();
        }
        while (view.redoStack != null && !view.redoStack.empty()) {
            Bitmap stepBitmap = view.redoStack.pop().bitmap;
            if (stepBitmap != null) {
                stepBitmap.recycle();
            }
            view.redoStack.clear();
        }
        // The source bitmap is recycled last, after both history stacks are emptied.
        if (view.sourceBitmap != null) {
            view.sourceBitmap.recycle();
        }
        EventBus.unregister(billingStatusListener);
    }

    /**
     * Each box drawable is read as a ColorDrawable, which holds because every path that changes a
     * box assigns one.
     */
    @Override
    public void onPause() {
        super.onPause();
        AvatarUtils.setAppIntPref(this, "saved_color_1", ((ColorDrawable) saveColorBox1.getDrawable()).getColor());
        AvatarUtils.setAppIntPref(this, "saved_color_2", ((ColorDrawable) saveColorBox2.getDrawable()).getColor());
        AvatarUtils.setAppIntPref(this, "saved_color_3", ((ColorDrawable) saveColorBox3.getDrawable()).getColor());
        AvatarUtils.setAppIntPref(this, "saved_color_4", ((ColorDrawable) saveColorBox4.getDrawable()).getColor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item id is read but not used; every selection is handled by the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 900 coming back with result code 999 deletes the artwork, the same way as
        // confirming the repaint dialog.
        if (requestCode == 900 && resultCode == 999) {
            deleteArtwork();
        }
    }

    @Override
    public void onBackPressed() {
        // The picture is saved only when the view reports changes, then the art record is updated
        // before the screen closes.
        if (paintView != null && paintView.modified) {
            saveImage(new SaveToastCallback(this));
            ArtRecords.update(filePath, null);
        }
        super.onBackPressed();
    }

    public final void showGuide() {
        PaintGuideDialog.show(FreePaintActivity.this.getSupportFragmentManager());
    }

    /**
     * Deletes the files for filePath, empties both history stacks and tells the undo/redo listener
     * about it (both counts 0, which disables both buttons), then clears the cached regions, fill
     * steps, step colors and engine state.
     */
    public final void deleteArtwork() {
        trackClick("Delete");
        PaintFileUtils.deletePaintFiles(filePath, 0);
        FreePaintCustomView view = paintView;
        view.redoStack.clear();
        view.undoStack.clear();
        view.redoUndoListener.onStateChanged(view.undoStack.size(), view.redoStack.size());
        view.sourceBitmap = null;
        ColorRegionLoader.clearCache(filePath);
        paintView.paintSteps.clear();
        paintView.paintStepColors.clear();
        if (paintEngine != null) {
            paintEngine.reset();
        }
        EventBus.post("delete_paint_success");
        // A path containing "_cameras" ends the screen with a success toast; any other path resets
        // the bar cycle and reloads the picture so painting can start again.
        if (filePath.contains("_cameras")) {
            finish();
            Toast.makeText(this, R.string.common_text_delete_success_sng,
                    Toast.LENGTH_LONG).show();
        } else {
            toolbarState = 2;
            loadPaintBitmap();
        }
    }

    /**
     * Every click event carries the action type and the last path segment of filePath as the
     * resource name.
     */
    public final void trackClick(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", type);
        map.put("ResName", PaintFileUtils.getLastPathSegment(filePath));
        AvatarUtils.logEventToAllSdks("App_FreePaintActivity_Clicked", map);
    }

    /**
     * Unchecks pick mode first, then copies the box color into the picker and the paint view; the
     * color is returned so the caller can build the shade row from it.
     */
    public final int applySelectedColor(ImageView colorView) {
        pickColorCheckBox.setChecked(false);
        int color = ((ColorDrawable) colorView.getDrawable()).getColor();
        colorPicker.setColor(color);
        paintView.setColor(color);
        return color;
    }

    /**
     * Shared by the four saved boxes: the tapped box becomes selected and gets the frame, the
     * other three get the plain frame, and the shade row is rebuilt from the tapped color.
     */
    public View.OnClickListener saveColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int vId = view.getId();
            int color;
            selectedColorBox = (ImageView) view;
            color = applySelectedColor(selectedColorBox);
            view.setBackgroundResource(R.drawable.paint_color_frame_selected_spe);
            switch (vId) {
                case R.id.free_paint_save_color_box1_iv: {
                    resetSaveColorFrames(FreePaintActivity.this, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box2_iv,
                            quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box3_iv, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box4_iv);
                    break;
                }
                case R.id.free_paint_save_color_box2_iv: {
                    resetSaveColorFrames(FreePaintActivity.this, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box1_iv,
                            quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box3_iv, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box4_iv);
                    break;
                }
                case R.id.free_paint_save_color_box3_iv: {
                    resetSaveColorFrames(FreePaintActivity.this, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box2_iv,
                            quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box1_iv, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box4_iv);
                    break;
                }
                case R.id.free_paint_save_color_box4_iv: {
                    resetSaveColorFrames(FreePaintActivity.this, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box2_iv,
                            quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box3_iv, quavivik.avatar.art.coloring.book.number.custom.pixel.R.id.free_paint_save_color_box1_iv);
                    break;
                }
            }
            updateNearColors(FreePaintActivity.this, color);
        }
    };

    /**
     * Fills each cell of the shade row with one entry of buildShadeList, cell i taking entry i, so
     * the list must be at least as long as the row. Each cell gets a click listener that remembers
     * its own color.
     */
    public static void updateNearColors(FreePaintActivity activity, int color) {
        if (activity.nearColorTableRow != null) {
            if (activity.nearColorLayout != null) {
                activity.nearColorLayout.setVisibility(View.VISIBLE);
            }
            List<Integer> colorList = PaintFileUtils.buildShadeList(color);
            int childCount = activity.nearColorTableRow.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View tableRowChild = activity.nearColorTableRow.getChildAt(childIndex);
                // Only cells that are ViewGroups whose first child is an ImageView are filled; any
                // other cell is skipped but still uses up its index.
                if (tableRowChild instanceof ViewGroup) {
                    View child = ((ViewGroup) tableRowChild).getChildAt(0);
                    if (child instanceof ImageView) {
                        ((ImageView) child).setImageDrawable(null);
                        ((ImageView) child).setBackground(new ColorDrawable(colorList.get(childIndex)));
                        final int finalColor = colorList.get(childIndex);
                        ((ImageView) child).setOnClickListener(v -> {
                            ((ImageView) v).setImageDrawable(new ColorDrawable(finalColor));
                            ((ImageView) v).setBackgroundResource(R.drawable.paint_color_frame_selected_spe);
                            int count = activity.nearColorTableRow.getChildCount();
                            for (int subIndex = 0; subIndex < count; subIndex++) {
                                View subTableRowChild = activity.nearColorTableRow.getChildAt(subIndex);
                                if (subTableRowChild instanceof ViewGroup) {
                                    View subChild = ((ViewGroup) subTableRowChild).getChildAt(0);
                                    if (subChild instanceof ImageView) {
                                        // The Integer is unboxed, so color values are compared;
                                        // any cell with the same color as the chosen one is left
                                        // as it is.
                                        if (colorList.get(subIndex) != finalColor) {
                                            ImageView iv = (ImageView) subChild;
                                            iv.setImageDrawable(null);
                                            iv.setBackground(new ColorDrawable(colorList.get(subIndex)));
                                        }
                                    }
                                }
                            }
                            // The picker, the paint color and the selected saved box all take the
                            // shade; only the paint color and the box are updated inside
                            // applyColorToPaint.
                            activity.colorPicker.setColor(finalColor);
                            applyColorToPaint(activity, finalColor);
                        });
                    }
                }
            }
        }
    }

    /**
     * Unchecks pick mode, paints with the color and writes it into the selected saved box, so
     * onPause later stores the shade in that box.
     */
    public static void applyColorToPaint(FreePaintActivity activity, int finalColor) {
        activity.pickColorCheckBox.setChecked(false);
        activity.paintView.setColor(finalColor);
        activity.selectedColorBox.setImageDrawable(new ColorDrawable(finalColor));
    }

    /**
     * The three ids are the boxes that lose the selected frame, in no fixed order.
     */
    public static void resetSaveColorFrames(FreePaintActivity activity, int firstId, int secondId, int thirdId) {
        activity.findViewById(firstId).setBackgroundResource(R.drawable.paint_white_bg_spe);
        activity.findViewById(secondId).setBackgroundResource(R.drawable.paint_white_bg_spe);
        activity.findViewById(thirdId).setBackgroundResource(R.drawable.paint_white_bg_spe);
    }

    /**
     * Decodes filePath on a background task and hands the bitmap to the view on the main thread.
     * Any decode exception becomes a null result, which shows a failure toast and closes the
     * screen.
     */
    public final void loadPaintBitmap() {
        showLoading(getString(R.string.loading_picture_sng));
        AsyncTask<Void, Void, Bitmap> loadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void[] params) {
                Bitmap bitmap = null;
                try {
                    if (!TextUtils.isEmpty(filePath) && filePath.contains("cameras")) {
                        try (FileInputStream in = new FileInputStream(filePath.replace("file://", ""))) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        // The decoder reports through processed whether it already handled the
                        // bitmap; when it did not, the invert filter is applied here.
                        final DecodeResult outFlag = new DecodeResult();
                        outFlag.processed = false;
                        bitmap = StreamDecoder.decode(FreePaintActivity.this, filePath, DefaultRequestOptions.DEFAULT_OPTIONS, outFlag);
                        if (!outFlag.processed) {
                            PaintFileUtils.applyInvertFilter(bitmap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                Bitmap bitmap = result;
                if (bitmap == null) {
                    hideLoading();
                    Toast.makeText(FreePaintActivity.this, getString(R.string.loading_picture_failed_sng), Toast.LENGTH_SHORT).show();
                    FreePaintActivity.this.finish();
                } else {
                    paintView.setTag(filePath);
                    paintView.setImageBitmap(bitmap);
                    // A new engine is built for every loaded bitmap, including the reload after a
                    // delete.
                    paintEngine = new PaintEngine(paintView, bitmap);
                    hideLoading();
                    toggleTitleBar();
                }
            }
        };
        loadTask.execute();
    }

    // Steps the bars through: 2 shows all, 1 hides the title bar or shows the tool bars, 0 hides all
    public final void toggleTitleBar() {
        // State 2 shows the title bar, function bar and color picker and moves to 1.
        if (toolbarState == 2) {
            titleBarToggleIcon.setImageResource(R.drawable.paint_hide_title_bar_arrow_top_icon_dle);
            AnimationFactory.getInstance().showViews(titleBar,
                    findViewById(R.id.free_paint_function_bar_1),
                    findViewById(R.id.circle_color_picker_inc));
            toolbarState = 1;
        } else if (toolbarState == 1) {
            // In state 1 a visible title bar is hidden; otherwise the function bar and picker are
            // shown. Either way the state moves to 0.
            if (titleBar.getVisibility() == View.VISIBLE) {
                titleBarToggleIcon.setImageResource(R.drawable.paint_hide_title_bar_arrow_top_icon_dle);
                AnimationFactory.getInstance().hideViews(titleBar);
            } else {
                titleBarToggleIcon.setImageResource(R.drawable.paint_hide_title_bar_arrow_top_icon_dle);
                AnimationFactory.getInstance().showViews(findViewById(R.id.free_paint_function_bar_1),
                        findViewById(R.id.circle_color_picker_inc));
            }
            toolbarState = 0;
        } else {
            // State 0, or any other value, hides all three groups and goes back to 2.
            titleBarToggleIcon.setImageResource(R.drawable.paint_show_title_bar_icon_dle);
            AnimationFactory.getInstance().hideViews(titleBar,
                    findViewById(R.id.free_paint_function_bar_1),
                    findViewById(R.id.circle_color_picker_inc));
            toolbarState = 2;
        }
    }

    /**
     * Saves without the album flag; share, more and back all go through here with different
     * callbacks.
     */
    public final void saveImage(ColorRegionLoader.SaveCallback callback) {
        savePicture(false, callback);
    }

    /**
     * Saves the picture, and before it its video built from the fill records. A mutable copy is
     * handed to the saver, so the canvas bitmap can keep changing while the save runs.
     */
    private void savePicture(boolean toAlbum, ColorRegionLoader.SaveCallback callback) {
        // The copy is mutable and keeps the canvas bitmap's config, and both the video and the
        // image are built from this same copy.
        Bitmap bitmap = paintView.getmBitmap().copy(paintView.getmBitmap().getConfig(), true);
        String stem = PaintFileUtils.getFileNameWithoutExtension(filePath);
        // The fill records are copied into a fresh list, so the count passed to the video store
        // matches the list its steps are built from.
        List<String> records = new ArrayList<>(ColorRegionLoader.loadFillRecords(filePath));
        PaintVideoStore.save(bitmap, stem, 0, records.size(), PaintVideoStore.fillSteps(bitmap, records));
        // The image is saved after the video, with the album flag from the caller and the callback
        // that handles the result.
        ColorRegionLoader.saveBitmap(bitmap, stem, 0, true, toAlbum, callback);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * An empty saved path shows a share failure toast; otherwise the share dialog opens with the
     * saved image and the source filePath.
     */
    public static void shareImage(FreePaintActivity activity, String saveImagePath) {
        if (TextUtils.isEmpty(saveImagePath)) {
            Toast.makeText(activity, activity.getString(R.string.share_failed_sng), Toast.LENGTH_SHORT).show();
        } else {
            PhotoEditUtils.showShareDialog(activity, saveImagePath, activity.filePath, 0, false);
        }
    }

    /**
     * Static entry point that forwards to trackClick on the given activity.
     */
    public static void logEventFor(FreePaintActivity activity, String type) {
        activity.trackClick(type);
    }

    /**
     * Listens only for the billing status event registered in onCreate, and that case does
     * nothing.
     */
    public EventListener billingStatusListener = (eventName, eventData) -> {
        switch (eventName) {
            case "billing_pro_user_status_changed":
                break;
        }
    };

}
