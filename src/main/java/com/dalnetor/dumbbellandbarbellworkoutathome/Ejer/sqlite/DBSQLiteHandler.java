/*
 * Stores exercise rows in one SQLite table, each tagged with the name of its list, and serves add,
 * remove, read-all and membership checks for a named list. Every method opens the database through
 * the helper, runs one statement and closes it again, so no connection is held between calls. Rows
 * are matched to an exercise only by list name and notes key. The other columns are copied back
 * into a new Word when a list is read.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;

import java.util.ArrayList;

/**
 * The gym exercise lists the user keeps: "favoritos" (FavouriteListActivity) and "dia1" to "dia7"
 * (the weekly routine, MiRutina.favouriteList.FavouriteListActivity1..7). Each row is one exercise
 * in one list, in the order it was added; the notes/reps/sets/weight keys go with it.
 */
public class DBSQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing installs, which drops the table and every saved list
     * with it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favoritos_ejer.db";
    private static final String TABLE_LISTAS = "listas";

    private static final String KEY_ID = "id";
    private static final String KEY_LISTA = "lista";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_WORD = "word";
    private static final String KEY_POS = "pos";
    private static final String KEY_GIF = "gif";
    private static final String KEY_TEXTO = "texto";
    private static final String KEY_NOTAS = "notas";
    private static final String KEY_REPS = "reps";
    private static final String KEY_SERIES = "series";
    private static final String KEY_PESO = "peso";

    public DBSQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique constraint on list plus notes: adding the same exercise twice gives two rows,
        // and getWords returns both.
        db.execSQL("CREATE TABLE " + TABLE_LISTAS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_LISTA + " TEXT, " + KEY_VIDEO + " TEXT, " + KEY_WORD + " INTEGER, " + KEY_POS + " INTEGER, "
                + KEY_GIF + " TEXT, " + KEY_TEXTO + " INTEGER, " + KEY_NOTAS + " TEXT, " + KEY_REPS + " TEXT, "
                + KEY_SERIES + " TEXT, " + KEY_PESO + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTAS);
        onCreate(db);
    }

    public void addWord(String lista, Word word) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LISTA, lista);
        values.put(KEY_VIDEO, word.getVideo());
        values.put(KEY_WORD, word.getWord());
        values.put(KEY_POS, word.getPartOfSpeech());
        values.put(KEY_GIF, word.getGif());
        values.put(KEY_TEXTO, word.getTexto());
        values.put(KEY_NOTAS, word.getNotas());
        values.put(KEY_REPS, word.getReps());
        values.put(KEY_SERIES, word.getSeries());
        values.put(KEY_PESO, word.getPeso());
        // The id comes from AUTOINCREMENT, so later inserts get larger ids, and getWords orders by
        // that.
        db.insert(TABLE_LISTAS, null, values);
        db.close();
    }

    /**
     * Removes the exercise (matched by its notes key, which no two cards share) from one list.
     */
    public void removeWord(String lista, Word word) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every matching row in that list, so duplicates go together. Rows in other lists
        // with the same key stay.
        db.delete(TABLE_LISTAS, KEY_LISTA + " = ? AND " + KEY_NOTAS + " = ?", new String[]{lista, word.getNotas()});
        db.close();
    }

    public ArrayList<Word> getWords(String lista) {
        ArrayList<Word> words = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordered by id, that is, by the order the rows were added; an unknown list name gives an
        // empty result.
        Cursor cursor = db.query(TABLE_LISTAS, null, KEY_LISTA + " = ?", new String[]{lista}, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so the column order in the CREATE statement does not
            // matter here.
            words.add(new Word(cursor.getString(cursor.getColumnIndex(KEY_VIDEO)),
                    cursor.getInt(cursor.getColumnIndex(KEY_WORD)),
                    cursor.getInt(cursor.getColumnIndex(KEY_POS)),
                    cursor.getString(cursor.getColumnIndex(KEY_GIF)),
                    cursor.getInt(cursor.getColumnIndex(KEY_TEXTO)),
                    cursor.getString(cursor.getColumnIndex(KEY_NOTAS)),
                    cursor.getString(cursor.getColumnIndex(KEY_REPS)),
                    cursor.getString(cursor.getColumnIndex(KEY_SERIES)),
                    cursor.getString(cursor.getColumnIndex(KEY_PESO))));
        }
        cursor.close();
        db.close();
        return words;
    }

    /**
     * Whether the exercise (by its notes key) is in the list.
     */
    public boolean hasWord(String lista, Word word) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LISTAS, new String[]{KEY_ID}, KEY_LISTA + " = ? AND " + KEY_NOTAS + " = ?",
                new String[]{lista, word.getNotas()}, null, null, null);
        // Only the id column is fetched, since the row count is all that is needed.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return found;
    }
}
