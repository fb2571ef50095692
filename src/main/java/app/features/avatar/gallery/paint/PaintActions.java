/*
 * A gallery page showing one saved work. newInstance puts the work's name and folder in the
 * arguments, and onCreateView rebuilds the PaintItem from them and calls refresh, which loads the
 * picture and sets the badge. startPaint is a separate static entry that reopens a work in its
 * last paint mode.
 */
package app.features.avatar.gallery.paint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.base.DialogHost;
import app.config.ConfigManager;
import app.helper.avatar.AvatarUtils;
import app.paint.model.PaintItem;
import app.photoedit.util.PhotoEditUtils;
import app.prefs.KeyValueStore;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Home gallery page of a saved work: its latest picture, with the pro badge of a pro paint for
 * users who are not pro.
 */
public class PaintActions extends Fragment {
    /**
     * Read once when the fragment is built; refresh uses this copy.
     */
    public boolean isProUser = ConfigManager.getInstance().isProUser();
    public PaintItem paintItem;
    public ImageView previewView;
    public ImageView tagView;

    public static PaintActions newInstance(PaintItem item) {
        PaintActions page = new PaintActions();
        Bundle args = new Bundle();
        args.putString("name", item.name);
        args.putString("folder", item.folder);
        page.setArguments(args);
        return page;
    }

    /**
     * Reopens the work in the mode it was last painted in: number paint (1) or free paint.
     */
    public static void startPaint(DialogHost host, Object item) {
        PaintItem paintItem = (PaintItem) item;
        // Nothing stored gives 0, so a work never painted in number mode opens in the free-paint
        // editor.
        if (KeyValueStore.getInt("sp_filename_last_paint", paintItem.name, 0) == 1) {
            PhotoEditUtils.openNumberPaint(host, paintItem, false);
        } else {
            PhotoEditUtils.openFreePaintEditor(host, paintItem, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paintItem = new PaintItem(requireArguments().getString("name"), requireArguments().getString("folder"));
        View view = inflater.inflate(R.layout.ap_paint_gallery_page_lut, container, false);
        previewView = view.findViewById(R.id.paint_page_iv);
        tagView = view.findViewById(R.id.paint_page_tag_iv);
        refresh();
        return view;
    }

    public void refresh() {
        // When called before onCreateView has found the views, it does nothing.
        if (previewView == null) {
            return;
        }
        // Loads the first entry of getPaintDisplayInfo with both caches skipped, so a repainted
        // work shows its new picture.
        AvatarUtils.getRequestManagerForContext(previewView.getContext())
                .load(PaintFileUtils.getPaintDisplayInfo(paintItem.name)[0])
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(previewView);
        // The badge shows only for a user who is not pro and a level of 3; otherwise GONE frees
        // its space.
        tagView.setVisibility(!isProUser && PaintFileUtils.getPaintLevel(paintItem.name) == 3 ? View.VISIBLE : View.GONE);
    }
}
