package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One routine or day screen: the list of its exercises (activity_rutinas_ejercicios), written line
 * for line as the existing ones (R1M1Activity and its siblings). A subclass gives only its data:
 * toolbar title, level text and header image through the constructor, and its exercises in
 * prepareWordsList. A tap stores the exercise in "spWords" and opens DetailRAct.
 */
public abstract class RutinaEjerciciosActivity extends ClsAds implements AdapterRutina.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;
    protected List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;
    private Context mContext;

    private final int titulo;
    private final int level;
    private final int image;

    //Set the instance of the Adapter
    AdapterRutina mRecyclerAdapter;

    /**
     * titulo is the toolbar title and level the text beside the count (R.string ids); image is the
     * header drawable.
     */
    protected RutinaEjerciciosActivity(int titulo, int level, int image) {
        this.titulo = titulo;
        this.level = level;
        this.image = image;
    }

    /**
     * Adds the exercises to wordsList, in display order.
     */
    protected abstract void prepareWordsList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        setUpBannerNested();

        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(image);

        mToolBar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);
        // This call needs setSupportActionBar to have run first, or the action bar is null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);

        // Separate from PREF_FILE. This file holds the last selected exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);

        //Pass the context and dataset to the adapter
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        //The RecyclerView size does not depend on its content
        mRecyclerView.setHasFixedSize(true);

        //Set the listener of the Adapter
        mRecyclerAdapter.setListener(this);

        //Use the default ItemAnimator class for animation (only for adding and removing items)
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Set the LayoutManager for the recyclerView
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        //Set the Adapter for the recyclerView
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();

        t_level = findViewById(R.id.t_level);
        t_level.setText(level);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count follows the entries prepareWordsList has added.
        t_nEjercicios.setText(String.valueOf(wordsList.size()));
    }

    @Override
    public void itemClicked(View view, int position) {

        // position maps straight into wordsList in the order prepareWordsList adds entries.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The same keys are overwritten on each tap. commit() completes the write before
        // DetailRAct is started.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=1234567890123456789", false);
    }
}
