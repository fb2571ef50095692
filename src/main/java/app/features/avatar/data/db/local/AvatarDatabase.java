/*
 * Stores AvatarRecords in one SQLite table through a single shared helper. getInstance builds it
 * once on the application context, getAllAvatars reads every row back into records, and insert and
 * update write through toValues. The helper opens avatar.db lazily, on the first readable or
 * writable call, and onCreate makes the table at that point.
 */
package app.features.avatar.data.db.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContextHolder;
import app.features.avatar.data.model.AvatarRecord;

/**
 * The SQLite store of the user's avatars: table "avatars", one row per avatar keyed by uuid, in
 * creation order.
 */
public class AvatarDatabase {
    public static final String TABLE = "avatars";
    private static AvatarDatabase instance;

    public final SQLiteOpenHelper helper;

    private AvatarDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "avatar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uuid TEXT PRIMARY KEY, name TEXT, gender TEXT,"
                        + " is_main INTEGER, units TEXT, clothes_units TEXT, create_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so two threads calling it first cannot build two helpers on the same file.
     */
    public static synchronized AvatarDatabase getInstance() {
        if (instance == null) {
            instance = new AvatarDatabase(AppContextHolder.appContext);
        }
        return instance;
    }

    public List<AvatarRecord> getAllAvatars() {
        List<AvatarRecord> records = new ArrayList<>();
        // The try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column; an empty table gives an empty list.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "create_time ASC")) {
            while (cursor.moveToNext()) {
                AvatarRecord record = new AvatarRecord();
                record.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                record.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                record.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                // is_main is stored as 1 or 0, so only 1 reads as true.
                record.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("is_main")) == 1;
                record.units = cursor.getString(cursor.getColumnIndexOrThrow("units"));
                record.clothesUnits = cursor.getString(cursor.getColumnIndexOrThrow("clothes_units"));
                record.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Adds the row, or replaces the row with the same uuid.
     */
    public long insert(AvatarRecord record) {
        // Returns the new row id, or -1 on failure. On a uuid clash the old row is dropped and
        // this one, with its own create_time, takes its place.
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rewrites the row with the record's uuid; the creation time is kept.
     */
    public int update(AvatarRecord record) {
        ContentValues values = toValues(record);
        // Without this removal the record's createTime would overwrite the stored one. Returns the
        // number of rows changed, which is 0 when no row has that uuid.
        values.remove("create_time");
        return helper.getWritableDatabase().update(TABLE, values, "uuid = ?", new String[]{record.uuid});
    }

    private static ContentValues toValues(AvatarRecord record) {
        ContentValues values = new ContentValues();
        values.put("uuid", record.uuid);
        values.put("name", record.name);
        values.put("gender", record.gender);
        values.put("is_main", record.isMain ? 1 : 0);
        values.put("units", record.units);
        values.put("clothes_units", record.clothesUnits);
        values.put("create_time", record.createTime);
        return values;
    }
}
