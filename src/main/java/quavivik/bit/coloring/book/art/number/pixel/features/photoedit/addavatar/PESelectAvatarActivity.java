/*
 * Avatar picker screen: it sets the shared picker layout and title, closes on the close icon, and
 * adds the pose list fragment in avatar mode, which delivers the result.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addavatar;

import android.os.Bundle;
import android.widget.TextView;

import app.avatar.poselist.ui.AvatarPoseListFragment;
import app.base.AdHost;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Avatar picker: hosts the pose list in avatar mode, which itself returns RESULT_OK with
 * intent_key_image_url and intent_key_is_face_url and finishes this screen.
 */
public class PESelectAvatarActivity extends AdHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list is added anew below, so a saved one is not restored beside it.
        super.onCreate(null);
        setContentView(R.layout.pe_select_activity_lut);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.pe_select_avatar_title_sng);
        // Closing without a pick finishes with no result set, so the caller sees a cancel.
        findViewById(R.id.close_iv).setOnClickListener(v -> finish());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_fl, new AvatarPoseListFragment(true))
                .commit();
    }
}
