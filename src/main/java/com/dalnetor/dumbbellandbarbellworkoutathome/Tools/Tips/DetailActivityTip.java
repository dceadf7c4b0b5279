package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Shows one tip or skinfold site. It gets no extras: TipsActivity and PliegueActivity leave the
 * string ids "name" and "desc" and the drawable id "image" in the "spWords" preferences.
 */
public class DetailActivityTip extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tip);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if (getApplicationContext().getSharedPreferences("MyPrfDB", 0).getBoolean(SubsActivity.monthlyId, false)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
        }

        SharedPreferences mSharedPreferences = getSharedPreferences("spWords", 0);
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
        Glide.with(this).load(Integer.valueOf(image)).into(imagen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
