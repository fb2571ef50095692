/*
 * Lists paints from the asset folders and shows them in a two-column grid behind a camera cell.
 * initData fills paints and setupViews builds the adapter. Event registrations, live from
 * onActivityCreated to onDestroy, redraw the whole grid when paint state changes. Each cell's
 * picture comes through Glide with a PaintUriModel and its tags from a PromptDialog, and a tap
 * reads the stored paint type at that moment before opening.
 */
package app.home.library;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.AppContextHolder;
import app.base.DialogHost;
import app.base.ui.BaseFragment;
import app.data.PaintCategories;
import app.dialog.PromptDialog;
import app.event.EventBus;
import app.event.EventListener;
import app.feature.loader.model.PaintUriModel;
import app.paint.model.PaintItem;
import app.photoedit.model.BitmapLoadCallback;
import app.photoedit.model.BitmapLoadListener;
import app.photoedit.util.PhotoEditUtils;
import app.prefs.KeyValueStore;
import paint.file.util.ClickThrottle;
import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The paint library tab: a camera cell, then every paint of the asset folders with its picture and
 * tags; the first drawing of a paint also writes its SvgPreview picture. A tap opens the paint
 * through PromptDialog.openPaint with the level its name carries as the cost, and the paint type
 * last used on it; a finished number paint opens its finished dialog.
 */
public class PaintLibraryFragment extends BaseFragment {
    /**
     * Cell p shows paints[p - 1]; cell 0 is the camera.
     */
    public final List<PaintItem> paints = new ArrayList<>();
    public RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.paint_library_fragment_lut;
    }

    @Override
    public void initData() {
        // Cleared first so a second call rebuilds the list instead of appending duplicates.
        paints.clear();
        for (String folder : PaintCategories.ASSET_FOLDERS) {
            try {
                // Names come in the order the folders appear in ASSET_FOLDERS; a folder that fails
                // to list is skipped and the rest still load.
                for (String name : AppContextHolder.appContext.getAssets().list(folder)) {
                    paints.add(new PaintItem(name, folder));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Purchases, pro status, saves and deletes change the cells' badges and percentages. */
    public final EventListener eventListener = (event, params) -> {
        // recyclerView is null until setupViews runs, and the whole grid is redrawn since one
        // event can touch many cells.
        if (recyclerView != null) recyclerView.getAdapter().notifyDataSetChanged();
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.register("coin_unlock_resource_success", eventListener);
        EventBus.register("billing_pro_user_status_changed", eventListener);
        EventBus.register("paint_save_success", eventListener);
        EventBus.register("delete_paint_success", eventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the four register calls in onActivityCreated.
        EventBus.unregister(eventListener);
    }

    @Override
    public void setupViews(View view) {
        // One PromptDialog per view setup, used only to bind each cell's tags.
        PromptDialog tagBinder = new PromptDialog(getActivity());
        recyclerView = view.findViewById(R.id.paint_library_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Cell 0 gets its own view type, though both types inflate the same layout.
                return position == 0 ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.paint_library_item_lut, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                View cell = holder.itemView;
                ImageView image = cell.findViewById(R.id.paint_library_img_iv);
                if (position == 0) {
                    // The camera cell returns early, so it gets no Glide load, tags or paint
                    // click.
                    image.setImageResource(android.R.drawable.ic_menu_camera);
                    cell.setOnClickListener(v -> PhotoEditUtils.openCamera(getActivity()));
                    return;
                }
                PaintItem item = paints.get(position - 1);
                File preview = new File(PhotoEditUtils.getSvgPreviewPath(item.name));
                // The Glide request is tied to this fragment's lifecycle, and the callback sees
                // the decoded bitmap before it is shown in the cell.
                Glide.with(PaintLibraryFragment.this).asBitmap()
                        .load(new PaintUriModel(PhotoEditUtils.getAssetUri(item)))
                        .listener(new BitmapLoadListener(new BitmapLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                // Written once: the unlock and not-painted dialogs show this picture.
                                if (!preview.exists()) {
                                    PhotoEditUtils.saveBitmap(bitmap, false, preview.getPath());
                                }
                            }

                            // A failed load writes no preview, so the next successful bind tries
                            // again.
                            @Override
                            public void onFailed() {
                            }
                        })).into(image);
                tagBinder.bindPaintTags(item, cell);
                cell.setOnClickListener(v -> {
                    // Quick repeated taps are dropped so one paint is not opened twice.
                    if (ClickThrottle.isFastDoubleClick()) return;
                    // Read at tap time, not bind time, so a mode changed since the cell was drawn
                    // is used; nothing stored gives 0.
                    int type = KeyValueStore.getInt("sp_filename_last_paint", item.name, 0);
                    // A number paint painted to the end opens its finished dialog.
                    boolean finished = type == 1
                            && ColorRegionLoader.getPercentText(PhotoEditUtils.getAssetUri(item)).equals("100%");
                    PromptDialog.openPaint((DialogHost) getActivity(), item, type,
                            PaintFileUtils.getPaintLevel(item.name), finished);
                });
            }

            @Override
            public int getItemCount() {
                // One extra cell for the camera: 10 paints give 11 cells.
                return paints.size() + 1;
            }
        });
    }
}
