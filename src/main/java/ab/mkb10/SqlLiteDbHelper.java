package ab.mkb10;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The ICD-10 database. It is created on first use from the script in assets, and its hasChild
 * column keeps the favourite flag of each row.
 */
public class SqlLiteDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mkb10.db";
    private static final String DATABASE_SCRIPT = "mkb10.sql";
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    public SqlLiteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try (InputStream input = context.getAssets().open(DATABASE_SCRIPT)) {
            script = new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATABASE_SCRIPT, e);
        }
        // Each statement of the script ends with a semicolon at the end of a line.
        for (String statement : script.split(";\\s*\\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database, creating it first when it does not exist yet.
     */
    public SQLiteDatabase openDataBase() {
        return getWritableDatabase();
    }

    /**
     * The VDisease rows that sql selects (code, name, docid, diseaseID, parentID, hasInfo,
     * razdel), or null when there is none.
     */
    public List<MKBModel> getData(String sql) {
        List<MKBModel> models = new ArrayList<>();
        try (Cursor cursor = openDataBase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                MKBModel model = new MKBModel();
                model.code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                model.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                model.docid = cursor.getInt(cursor.getColumnIndexOrThrow("docid"));
                model.diseaseID = cursor.getInt(cursor.getColumnIndexOrThrow("diseaseID"));
                model.parentID = cursor.getInt(cursor.getColumnIndexOrThrow("parentID"));
                model.hasInfo = cursor.getInt(cursor.getColumnIndexOrThrow("hasInfo"));
                model.razdel = cursor.getInt(cursor.getColumnIndexOrThrow("razdel"));
                models.add(model);
            }
        }
        return models.isEmpty() ? null : models;
    }

    /**
     * The DiseaseInfo rows that sql selects (excludedInfo, notes), or null when there is none.
     */
    public List<ExcludedInfoModel> getExcludedInfo(String sql) {
        List<ExcludedInfoModel> models = new ArrayList<>();
        try (Cursor cursor = openDataBase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                ExcludedInfoModel model = new ExcludedInfoModel();
                model.excludedInfo = cursor.getString(cursor.getColumnIndexOrThrow("excludedInfo"));
                model.notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
                models.add(model);
            }
        }
        return models.isEmpty() ? null : models;
    }

    /**
     * Runs an update; the database is opened here when it is not open yet, and closed after, as
     * callers use a helper of their own for it.
     */
    public void updateData(String sql) {
        try {
            openDataBase().execSQL(sql);
        } finally {
            close();
        }
    }
}
