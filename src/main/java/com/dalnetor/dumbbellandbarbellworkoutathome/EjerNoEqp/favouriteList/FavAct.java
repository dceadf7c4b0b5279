/*
 * Lists the exercises saved in the favourites database in a two-column grid. On a tap it stores
 * the chosen one under the "spWords" keys and opens WordActivity, which reads them back. The list
 * comes from DBSQLiteHandler.getWords, so cards appear in the order they were added. Unlike the
 * muscle screens, it sets up no banner, interstitial or custom menu.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.favouriteList;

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

import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.adapter.RecyclerAdapterFavourite;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.sqlite.DBSQLiteHandler;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.wordActivity.WordActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.List;

/**
 * The bodyweight favourites kept by DBSQLiteHandler. Taking the star off a card removes it here
 * (RecyclerAdapterFavourite); tapping a card opens it like the muscle screens do.
 */
public class FavAct extends AppCompatActivity implements RecyclerAdapterFavourite.ClickListener {

    private RecyclerView mRecyclerView;
    RecyclerAdapterFavourite mRecyclerAdapter;
    private Toolbar mToolBar;
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);

        // 0 is Context.MODE_PRIVATE. The file is shared with the muscle screens, so each tap
        // overwrites the previous exercise's values.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ejer_favoritos);

        // Rows come back ordered by id, oldest first, and itemClicked indexes this same list by
        // the tapped position.
        wordsList = new DBSQLiteHandler(this).getWords();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapterFavourite(getApplicationContext(), wordsList);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);

        // These are the same five keys as EjerBaseAct.itemClicked. commit() writes synchronously,
        // so WordActivity finds them when it starts.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word.getWord());
        mEditor.putInt("pos", word.getPartOfSpeech());
        mEditor.putString("gif", word.getGif());
        mEditor.putInt("texto", word.getTexto());
        mEditor.putString("video", word.getVideo());
        mEditor.commit();

        startActivity(new Intent(getApplication(), WordActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow closes this screen, returning to whichever one opened it; other
        // items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
