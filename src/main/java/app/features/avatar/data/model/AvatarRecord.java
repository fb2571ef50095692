/*
 * Converts between APAvatarInfo and a flat row. fromAvatarInfo flattens an avatar and its optional
 * clothes avatar into two JSON strings, and toAvatarInfo rebuilds both from them. encodeUnits and
 * decodeUnits do the JSON work and handle null or broken input without throwing.
 */
package app.features.avatar.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * One row of the avatars table. The units of the avatar and of its clothes sub-avatar are kept as
 * JSON arrays of {unitType, style, color, fillColor, gradientColor}.
 */
public class AvatarRecord {
    public String uuid;
    public String name;
    public String gender;
    public boolean isMain;
    public String units;
    public String clothesUnits;
    public long createTime;

    public static AvatarRecord fromAvatarInfo(APAvatarInfo info, boolean isMain) {
        AvatarRecord record = new AvatarRecord();
        record.uuid = info.getUUid();
        record.name = info.getName();
        record.gender = info.getGender();
        record.isMain = isMain;
        record.units = encodeUnits(info.getAvatarUnits());
        if (info.getClothesAvatarInfo() != null) {
            record.clothesUnits = encodeUnits(info.getClothesAvatarInfo().getAvatarUnits());
        }
        // The creation time is always the current moment, so a record built this way sorts after
        // the older ones.
        record.createTime = System.currentTimeMillis();
        return record;
    }

    public APAvatarInfo toAvatarInfo() {
        APAvatarInfo info = new APAvatarInfo();
        info.uuid = uuid;
        info.name = name;
        info.gender = gender;
        info.avatarUnits = decodeUnits(units);
        // A null clothesUnits means there is no clothes avatar; when present, it is rebuilt
        // sharing the parent's uuid, name and gender.
        if (clothesUnits != null) {
            info.clothesAvatarInfo = new APAvatarInfo();
            info.clothesAvatarInfo.uuid = uuid;
            info.clothesAvatarInfo.name = name;
            info.clothesAvatarInfo.gender = gender;
            info.clothesAvatarInfo.avatarUnits = decodeUnits(clothesUnits);
        }
        return info;
    }

    public static String encodeUnits(List<AvatarUnit> units) {
        // A null list gives "[]", null units are skipped, and a JSONException ends the loop,
        // keeping the units already added.
        JSONArray array = new JSONArray();
        if (units != null) {
            try {
                for (AvatarUnit unit : units) {
                    if (unit == null) continue;
                    JSONObject object = new JSONObject();
                    object.put("unitType", unit.unitType);
                    object.put("style", unit.styleIndex);
                    object.put("color", unit.colorIndex);
                    object.put("fillColor", unit.color);
                    // A null fillColor or gradientColor leaves its key out, and decodeUnits reads
                    // a missing key back as null.
                    object.put("gradientColor", unit.gradientColor);
                    array.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    public static List<AvatarUnit> decodeUnits(String json) {
        List<AvatarUnit> units = new ArrayList<>();
        // A null string gives an empty list. A missing style or color reads as 0, and a missing
        // unitType as null.
        if (json == null) return units;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AvatarUnit unit = new AvatarUnit();
                unit.unitType = object.optString("unitType", null);
                unit.styleIndex = object.optInt("style");
                unit.colorIndex = object.optInt("color");
                unit.color = object.isNull("fillColor") ? null : object.optString("fillColor");
                unit.gradientColor = object.isNull("gradientColor") ? null : object.optString("gradientColor");
                units.add(unit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return units;
    }
}
