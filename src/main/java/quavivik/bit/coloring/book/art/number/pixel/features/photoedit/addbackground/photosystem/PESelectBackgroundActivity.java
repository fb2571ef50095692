/*
 * Background picker offering sample images in a three-column grid plus a gallery button. Samples
 * arrive through a callback from PhotoEditUtils and are appended to the list the adapter already
 * holds. A sample tap and a returned system pick both go through returnImage, which sets the
 * result and finishes.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addbackground.photosystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.base.DialogHost;
import app.photoedit.model.PhotoAsset;
import app.photoedit.util.PhotoEditUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addsticker.PhotoAssetAdapter;

/**
 * Background picker: the sample backgrounds, or a photo from the system picker. A pick returns
 * RESULT_OK with intent_key_image_url (the big sample, or the picked photo's URI).
 */
public class PESelectBackgroundActivity extends DialogHost {
    /**
     * Request code matched in onActivityResult to the gallery pick.
     */
    public static final int REQUEST_PICK_PHOTO = 1;

    /**
     * Shared with the adapter by reference, so adding to it and notifying is enough to show the
     * samples.
     */
    public final List<PhotoAsset> samples = new ArrayList<>();
    public PhotoAssetAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pe_select_activity_lut);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.pe_select_background_title_sng);
        findViewById(R.id.close_iv).setOnClickListener(v -> finish());

        View galleryButton = findViewById(R.id.gallery_btn);
        // Made visible here; the other pickers leave this button as the layout sets it.
        galleryButton.setVisibility(View.VISIBLE);
        galleryButton.setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_PHOTO);
        });

        RecyclerView recyclerView = findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoAssetAdapter(samples, sample -> {
            // Records the sample's name, then returns its large image path.
            PhotoEditUtils.trackBackgroundChoice(sample.name);
            returnImage(sample.bigPath);
        });
        recyclerView.setAdapter(adapter);

        PhotoEditUtils.loadBackgroundSamples(list -> {
            // The callback's list is untyped and is cast to PhotoAsset items.
            samples.addAll((List<PhotoAsset>) list);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a Uri, leaves the screen open.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            returnImage(data.getData().toString());
        }
    }

    /**
     * Both kinds of pick end here; the caller reads intent_key_image_url from the result.
     */
    public void returnImage(String url) {
        Intent data = new Intent();
        data.putExtra("intent_key_image_url", url);
        setResult(RESULT_OK, data);
        finish();
    }
}
