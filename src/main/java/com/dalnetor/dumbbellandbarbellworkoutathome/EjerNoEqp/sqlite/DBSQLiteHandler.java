/*
 * Keeps the favourite bodyweight exercises in a single SQLite table. addWord inserts a Word's five
 * fields as a new row, removeWord deletes rows by the name's string id, and getWords rebuilds
 * Words from all rows. Each call opens the database and closes it before returning, so no
 * connection is held between calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.model.Word;

import java.util.ArrayList;

/**
 * The bodyweight favourites, one row per exercise in the order they were added. The name,
 * muscle and description are stored as the string ids the Word carries.
 */
public class DBSQLiteHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favoritos_noequip.db";
    private static final String TABLE_FAVORITOS = "favoritos";

    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_WORD = "word";
    private static final String KEY_POS = "pos";
    private static final String KEY_GIF = "gif";
    private static final String KEY_TEXTO = "texto";

    public DBSQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. The autoincrement id gives the
     * insertion order that getWords sorts by.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVORITOS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_VIDEO + " TEXT, " + KEY_WORD + " INTEGER, " + KEY_POS + " INTEGER, "
                + KEY_GIF + " TEXT, " + KEY_TEXTO + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION triggers this, which recreates the table empty, so every stored
        // favourite is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITOS);
        onCreate(db);
    }

    /**
     * There is no check for an existing row, so adding the same exercise twice stores two rows,
     * and both appear in getWords.
     */
    public void addWord(Word word) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO, word.getVideo());
        values.put(KEY_WORD, word.getWord());
        values.put(KEY_POS, word.getPartOfSpeech());
        values.put(KEY_GIF, word.getGif());
        values.put(KEY_TEXTO, word.getTexto());
        db.insert(TABLE_FAVORITOS, null, values);
        db.close();
    }

    /**
     * Removes every favourite with the same name as the given word.
     */
    public void removeWord(Word word) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a string argument; the column's INTEGER affinity makes SQLite compare
        // it as a number.
        db.delete(TABLE_FAVORITOS, KEY_WORD + " = ?", new String[]{String.valueOf(word.getWord())});
        db.close();
    }

    public ArrayList<Word> getWords() {
        ArrayList<Word> words = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // With no selection every row is returned. Ordering by id lists favourites oldest first,
        // e.g. rows 1, 2, 5 after rows 3 and 4 were deleted.
        Cursor cursor = db.query(TABLE_FAVORITOS, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            words.add(new Word(cursor.getString(cursor.getColumnIndex(KEY_VIDEO)),
                    cursor.getInt(cursor.getColumnIndex(KEY_WORD)),
                    cursor.getInt(cursor.getColumnIndex(KEY_POS)),
                    cursor.getString(cursor.getColumnIndex(KEY_GIF)),
                    cursor.getInt(cursor.getColumnIndex(KEY_TEXTO))));
        }
        cursor.close();
        db.close();
        return words;
    }
}
