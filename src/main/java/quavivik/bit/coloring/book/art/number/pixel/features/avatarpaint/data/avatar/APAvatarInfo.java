/*
 * Describes one avatar as a list of units plus an optional nested clothes avatar, with identity
 * based only on the uuid. cloneAvatarInfo builds a separately editable copy by recursing down the
 * clothes chain. equals and hashCode let infos be matched by uuid in collections.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;

/**
 * An avatar: its units in drawing-independent order, an optional clothes sub-avatar, and its uuid,
 * template name and gender ("boy"/"girl"). Two infos with the same uuid are the same avatar.
 */
public class APAvatarInfo {
    public String uuid;
    public String name;
    public String gender;
    public List<AvatarUnit> avatarUnits;
    public APAvatarInfo clothesAvatarInfo;

    /**
     * Deep copy: the units and the clothes sub-avatar are copied too, so the copy can be edited.
     */
    public static APAvatarInfo cloneAvatarInfo(APAvatarInfo info) {
        // Null in gives null out, which also ends the recursion at the last clothes sub-avatar.
        if (info == null) {
            return null;
        }
        APAvatarInfo copy = new APAvatarInfo();
        copy.uuid = info.uuid;
        copy.name = info.name;
        copy.gender = info.gender;
        // A null unit list stays null in the copy; it does not become an empty list.
        if (info.avatarUnits != null) {
            copy.avatarUnits = new ArrayList<>();
            for (AvatarUnit unit : info.avatarUnits) {
                copy.avatarUnits.add(AvatarUnit.copyOf(unit));
            }
        }
        copy.clothesAvatarInfo = cloneAvatarInfo(info.clothesAvatarInfo);
        return copy;
    }

    public String getGender() {
        return gender;
    }

    public List<AvatarUnit> getAvatarUnits() {
        return avatarUnits;
    }

    public void setAvatarUnits(List<AvatarUnit> avatarUnits) {
        this.avatarUnits = avatarUnits;
    }

    public APAvatarInfo getClothesAvatarInfo() {
        return clothesAvatarInfo;
    }

    public String getUUid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An info whose uuid is null or empty equals only itself, so two such infos never compare
        // equal.
        return o instanceof APAvatarInfo && !TextUtils.isEmpty(uuid) && uuid.equals(((APAvatarInfo) o).uuid);
    }

    @Override
    public int hashCode() {
        // Equal infos share a non-empty uuid and therefore the same hash. A null uuid hashes to 0.
        return uuid != null ? uuid.hashCode() : 0;
    }
}
