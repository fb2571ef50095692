/*
 * Sticker picker: a four-column grid filled in two loading steps, first the ordered folder names,
 * then the stickers grouped by folder. showStickers flattens the groups in folder order into the
 * list the adapter holds, and a tap returns the sticker's path and finishes.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addsticker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.base.DialogHost;
import app.photoedit.model.PhotoAsset;
import app.photoedit.util.PhotoEditUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Lists the sticker assets, folder by folder with Glasses first. A pick returns RESULT_OK with
 * intent_key_sticker_url and intent_key_is_avatar_url (false).
 */
public class PESelectStickerActivity extends DialogHost {
    public final List<PhotoAsset> stickers = new ArrayList<>();
    public PhotoAssetAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pe_select_activity_lut);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.pe_select_sticker_title_sng);
        findViewById(R.id.close_iv).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new PhotoAssetAdapter(stickers, this::onStickerClick);
        recyclerView.setAdapter(adapter);

        // The group load starts only after the folder list arrives, so the order is known when
        // showStickers runs.
        PhotoEditUtils.loadStickers(folders -> PhotoEditUtils.loadStickerGroups(
                groups -> showStickers((List<String>) folders, (Map<String, List<PhotoAsset>>) groups)));
    }

    public void showStickers(List<String> folders, Map<String, List<PhotoAsset>> groups) {
        // Cleared first so a repeat call replaces the grid rather than adding to it.
        stickers.clear();
        for (String folder : folders) {
            // Groups with no folder entry are never shown, and folders with no group add nothing.
            if (groups.containsKey(folder)) {
                stickers.addAll(groups.get(folder));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onStickerClick(PhotoAsset sticker) {
        Intent data = new Intent();
        data.putExtra("intent_key_sticker_url", sticker.path);
        // Fixed at false for every sticker this screen returns.
        data.putExtra("intent_key_is_avatar_url", false);
        setResult(RESULT_OK, data);
        finish();
    }
}
