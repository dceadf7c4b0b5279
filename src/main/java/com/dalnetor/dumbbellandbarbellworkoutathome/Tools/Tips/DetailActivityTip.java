/*
 * Fills the detail layout from three resource ids read out of the "spWords" preferences: the name
 * becomes both the toolbar title and the heading, the description becomes the body text, and Glide
 * loads the image. The up arrow closes the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Shows one tip or skinfold site. It gets no extras: TipsActivity and PliegueActivity leave the
 * string ids "name" and "desc" and the drawable id "image" in the "spWords" preferences.
 */
public class DetailActivityTip extends ClsAds {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tip);

        setUpBanner();

        SharedPreferences mSharedPreferences = getSharedPreferences("spWords", 0);
        // Each read defaults to 0, which names no resource, so the lookups below need a caller to
        // have stored all three first.
        int name = mSharedPreferences.getInt("name", 0);
        int desc = mSharedPreferences.getInt("desc", 0);
        int image = mSharedPreferences.getInt("image", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        TextView descripcion = (TextView) findViewById(R.id.descripcion);
        ImageView imagen = (ImageView) findViewById(R.id.imagen);
        titulo.setText(name);
        descripcion.setText(desc);
        // Boxing to Integer selects Glide's resource-id load, so the drawable is decoded off the
        // main thread and sized to the view.
        Glide.with(this).load(Integer.valueOf(image)).into(imagen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; finishing returns to whichever list
        // opened this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
