package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.DetailRAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One stretching list (activity_rutinas_ejercicios), written line for line as the existing ones
 * (Est2R3R4 and its siblings). A subclass gives only its data: toolbar title, level text and header
 * image through the constructor, and its stretches in prepareWordsList. A tap stores the stretch in
 * "spWords" and opens DetailRAct.
 */
public abstract class EstEjerciciosActivity extends ClsAds implements AdapterEstiramientos.ClickListener {

    AdapterEstiramientos mRecyclerAdapter;
    protected List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    private Toolbar mToolBar;

    TextView t_level;
    TextView t_nEjercicios;

    private final int titulo;
    private final int level;
    private final int image;

    /**
     * titulo is the toolbar title and level the text beside the count (R.string ids); image is the
     * header drawable.
     */
    protected EstEjerciciosActivity(int titulo, int level, int image) {
        this.titulo = titulo;
        this.level = level;
        this.image = image;
    }

    /**
     * Adds the stretches to wordsList, in display order.
     */
    protected abstract void prepareWordsList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(level);

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(image);

        setUpBannerNested();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count follows the entries prepareWordsList has added.
        t_nEjercicios.setText(String.valueOf(wordsList.size()));
    }

    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The chosen stretch goes through the spWords preferences; commit() stores every key
        // before DetailRAct starts.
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
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=DEVELOPER_ID", true);
    }
}
