/*
 * Owns the SQLite file measurement_upload.db, which holds three tables. The helper is made in
 * initialize, so the database can be opened only after this component is set up. The controller's
 * queries and prune share the same writable handle.
 */
package measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The upload side's SQLite store: trigger URIs, app records and their user properties.
 */
public final class UploadDatabase extends UploadComponent {
    public SQLiteOpenHelper helper;

    public UploadDatabase(UploadController controller) {
        super(controller);
    }

    @Override
    public void initialize() {
        helper = new SQLiteOpenHelper(controller.runtime.context, "measurement_upload.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS trigger_uris (trigger_uri TEXT, timestamp_millis INTEGER NOT NULL, source INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS apps (app_id TEXT PRIMARY KEY, gmp_app_id TEXT, dma_consent TEXT)");
                // value has no declared type, so each row keeps whatever SQLite type was bound to
                // it.
                db.execSQL("CREATE TABLE IF NOT EXISTS user_properties (app_id TEXT, name TEXT, value, PRIMARY KEY (app_id, name))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Every CREATE uses IF NOT EXISTS, so rerunning onCreate adds any missing tables
                // and keeps existing ones with their rows.
                onCreate(db);
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * True when the database can be opened.
     */
    public boolean isAvailable() {
        try {
            // Opening creates the tables on first use. A file that cannot be opened throws
            // SQLiteException, which is turned into false.
            getWritableDatabase();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Deletes the user properties of apps that have no record.
     */
    public void prune() {
        // For example, with rows for apps a and b and only a recorded in apps, b's rows are
        // deleted.
        getWritableDatabase().delete("user_properties", "app_id NOT IN (SELECT app_id FROM apps)", null);
    }
}
