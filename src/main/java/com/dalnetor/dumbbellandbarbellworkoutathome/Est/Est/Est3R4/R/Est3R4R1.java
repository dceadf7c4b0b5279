/*
 * Shows one stretching routine as a single-column list of five exercises, each built in code as a
 * Word and drawn by AdapterEstiramientos. onCreate fills the header and image, then uses the
 * subscription flags stored in "MyPrfDB" to either hide the bottom banner or request an ad. It
 * then sets up the toolbar and the list, and fills the list last. A tap on a row reaches
 * itemClicked, which stores that Word's fields in the "spWords" preferences and opens DetailRAct.
 * The options menu follows the same subscription flags, and the ad view is paused, resumed and
 * destroyed with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.DetailRAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.AdapterEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class Est3R4R1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeID){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeID, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeID, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeID, value);
        editor.commit();
    }

    //TODO ToolBar
    private Toolbar mToolBar;

    TextView t_level, t_nEjercicios;

    // TODO trasladar objectos texto e img a Activity Repes SharedPreferences
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    // TODO onClick Listener R View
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

        Intent m3R4 = new Intent(getApplication(), DetailRAct.class);
        startActivity(m3R4);
    }

    private Context mContext;

    // TODO RecyclerView
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;

    //TODO 3BottomBanner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        // TODO nº Ejercicios
        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_4);
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios); // IN t_nEjercicios
        t_nEjercicios.setText("4"); // SET t_nEjercicios

        //TODO BannerAd
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView mImaRu = (ImageView)findViewById(R.id.image);
        mImaRu.setImageResource(R.drawable.est3_rutina_4);

        // TODO ToolBar from here
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // OBLIGATORIO
        actionBar.setTitle(R.string.estiramientos1); // NOMBRE del to/ListWords

        // TO trasladar objectos R lisDatos
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // TODO RecyclerView
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        // TODO onClick Listener R
        mRecyclerAdapter.setListener(this);

        // TODO AQUI DIBUJAMOS
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    private void prepareWordsList(){

        Word word = new Word("eN2tcXLjP0w", R.string.est_01, R.string.musculo_12, "est_01.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("zKWQrkvFf54", R.string.est_02, R.string.musculo_12, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("Kktue1_MVGs", R.string.est_09, R.string.musculo_12, "est_09.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("V5vSCrZca9A", R.string.est_12, R.string.musculo_12, "est_12.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

    }

    //TODO Load Menu
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }
        if(id == R.id.action_versiongold) {
            Intent subsIntent = new Intent(this, SubsActivity.class);
            startActivity(subsIntent);
        }
        if(id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(i);
        }
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //TODO 4BottomBanner From here
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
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
}
