/*
 * Shows one DBSQLiteHandler list as a grid of exercise cards and opens the tapped one in
 * WordActivity. onCreate builds the adapter around an empty list in list mode, so unstarring a
 * card deletes its row and removes the card. onResume then replaces the list contents with the
 * rows of getLista in the order they were added. itemClicked writes the tapped Word into "spWords"
 * before starting WordActivity. getLista and getTitulo are protected, so a subclass can swap the
 * list and title without touching the rest.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.adapter.RecyclerAdapter;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.sqlite.DBSQLiteHandler;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.wordActivity.WordActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gym exercises the user starred, in the order they were starred. Tapping one opens it like
 * the muscle screens do. The weekday lists of MiRutina are this screen with another list.
 */
public class FavouriteListActivity extends AppCompatActivity implements RecyclerAdapter.ClickListener {

    private RecyclerView mRecyclerView;
    RecyclerAdapter mRecyclerAdapter;
    private Toolbar mToolBar;
    private List<Word> wordsList;
    private DBSQLiteHandler dbHandler;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * The DBSQLiteHandler list this screen shows.
     */
    protected String getLista() {
        // Must match the name the muscle screens write with, through the adapter's two-argument
        // constructor, or stars set there would not appear here.
        return "favoritos";
    }

    protected int getTitulo() {
        return R.string.ejer_favoritos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);

        mSharedPreferences = getSharedPreferences("spWords", 0);
        dbHandler = new DBSQLiteHandler(this);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitulo());

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The three-argument constructor sets esLista to true.
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList, getLista());
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Read again on every return, since the exercise screen can take an exercise off a day.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first matters: onResume also runs right after onCreate and on every return, and
        // without the clear each return would append the rows again.
        wordsList.clear();
        wordsList.addAll(dbHandler.getWords(getLista()));
        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);

        // Same keys and the same synchronous commit as EjercicioBaseActivity.itemClicked, so the
        // tapped exercise replaces whatever was stored there.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word.getWord());
        mEditor.putInt("pos", word.getPartOfSpeech());
        mEditor.putString("gif", word.getGif());
        mEditor.putInt("texto", word.getTexto());
        mEditor.putString("video", word.getVideo());
        mEditor.putString("notas", word.getNotas());
        mEditor.putString("reps", word.getReps());
        mEditor.putString("series", word.getSeries());
        mEditor.putString("peso", word.getPeso());
        mEditor.commit();

        startActivity(new Intent(getApplication(), WordActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes this screen, returning to the one below it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
