/*
 * Shows artist template thumbnails in a three-column grid and opens the avatar photo editor on the
 * one picked. onCreate builds the RecyclerView in code and attaches an anonymous adapter that
 * reads the templates list. It then asks AvatarUtils for the items, and the load callback appends
 * them and refreshes the adapter. Each cell loads the template's path through the request manager.
 * A click passes its bigPath to PEMainAvatarActivity under the extra key intent_key_image_url.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.artist.artisttemplates;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.helper.avatar.AvatarUtils;
import app.photoedit.model.ArtistMakerCallback;
import app.photoedit.model.PhotoAsset;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainAvatarActivity;

/**
 * "Create my art": the artist backgrounds (assets PhotoEdit/ArtistMaker) in a grid. A pick opens
 * the avatar photo editor on the full-size background.
 */
public class APArtistTemplatesGalleryActivity extends AppCompatActivity {
    /**
     * Backing list for the adapter. It starts empty, so the grid shows nothing until the load
     * callback fills it.
     */
    public final List<PhotoAsset> templates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ap_artist_gallery_title_sng);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setId(R.id.artist_templates_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        setContentView(recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // Cells are square and a third of the parent's width. Before layout the parent
                // width is 0, so the screen width is used instead: 1080 px gives 360 px cells.
                int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : parent.getResources().getDisplayMetrics().widthPixels / 3;
                imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Padding is in raw pixels and is not scaled by density.
                imageView.setPadding(4, 4, 4, 4);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                PhotoAsset template = templates.get(position);
                AvatarUtils.getRequestManagerForContext(holder.itemView.getContext()).load(template.path).into((ImageView) holder.itemView);
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(APArtistTemplatesGalleryActivity.this, PEMainAvatarActivity.class);
                    intent.putExtra("intent_key_image_url", template.bigPath);
                    startActivity(intent);
                });
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Items are appended, not swapped in. notifyDataSetChanged must follow, or the adapter
        // keeps reporting the old item count.
        AvatarUtils.loadArtistMakerItems((ArtistMakerCallback<List<PhotoAsset>>) items -> {
            templates.addAll(items);
            adapter.notifyDataSetChanged();
        });
    }
}
