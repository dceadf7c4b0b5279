/*
 * Shows one day's barbell routine as a single-column list of six exercises, with a header, a
 * toolbar and an ad banner. onCreate builds the views and reads a stored subscription flag to
 * decide whether to show the banner. It then registers this activity as the adapter's click
 * listener and fills the list. A tap copies the chosen exercise's fields into the "spWords"
 * preferences and only then opens DetailRAct, so the exercise reaches the next screen through that
 * store rather than through Intent extras. The options menu reads the same subscription flag from
 * the "MyPrfDB" file as the banner check.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class R2Dia26Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level,t_nEjercicios;
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;
    AdapterRutina mRecyclerAdapter;
    /**
     * Preferences file holding subscription flags as booleans keyed by the SubsActivity ids; it is
     * separate from the "spWords" file used to pass the chosen exercise.
     */
    public static final String PREF_FILE = "MyPrfDB"; //MyPrfDB
    /**
     * Passed to the ad request as a test device, so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE; the application context makes the lookup independent of this
     * activity instance.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE ,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return editor;
    }
    /**
     * Returns false when the key was never written, so a user with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences sharedPreferences = getPreferenceObject();
        return  sharedPreferences.getBoolean(key,false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level= (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina8);
        t_nEjercicios= (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count; it must match the six entries added in prepareWordsList.
        t_nEjercicios.setText("6");
        ImageView mImageView=(ImageView)findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.rutina_8);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and no ad is
        // requested; when it is false or absent, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();}

        mToolBar= (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() is non-null because setSupportActionBar ran just before; the up
        // arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia26);
        // Holds the selected exercise for the detail screen; itemClicked writes to it.
        mSharedPreferences =getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList=new ArrayList<>();
        mRecyclerView=(RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter=new AdapterRutina(getApplicationContext(),wordsList);

        // Adjuntar el adaptador de reciclador para la lista
        mRecyclerView.setHasFixedSize(true);
        // Registers this activity so taps arrive in itemClicked with the row's position.
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the items out as one vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list that the adapter was built with; this runs last in onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, so it must come from the adapter built on this
        // list; for example, a tap on the third row reads word3.
        Word word=wordsList.get(position);
        int titulo=word.getTitulo();
        int cantidad=word.getCantidad();
        int series=word.getSeries();
        String cantidad_a=word.getCantidad_a();
        String series_a=word.getSeries_a();
        String gif=word.getGif();
        String video=word.getVideo();
        int texto=word.getTexto();


        // Every tap overwrites the same eight keys, so only the latest selection is kept. commit()
        // finishes the write before startActivity, so the values are stored by the time DetailRAct
        // starts.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        mEditor.commit();

        // Started with no extras, so the exercise data travels only through "spWords".
        startActivity(new Intent(this.getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // Each entry passes a video identifier, the same string resource twice, a GIF file name, a
        // reps label with "15" and a series label with "3". List order is display order.
        Word word=new Word("ePEQpEVbALU", R.string.barra_m8_2,R.string.barra_m8_2,"barra_m8_2.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word);
        Word word2=new Word("MN_4wRthxnE", R.string.barra_m8_4,R.string.barra_m8_4,"barra_m8_4.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word2);
        Word word3=new Word("ZtCjsJIunA4", R.string.barra_m8_8,R.string.barra_m8_8,"barra_m8_8.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word3);
        Word word4=new Word("vxIsSxTHJj0", R.string.barra_m8_12,R.string.barra_m8_12,"barra_m8_12.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word4);
        Word word5=new Word("oa1nVvMlWwk", R.string.barra_m8_16,R.string.barra_m8_16,"barra_m8_16.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word5);
        Word word6=new Word("rfYorR_LMs4", R.string.barra_m8_10,R.string.barra_m8_10,"barra_m8_10.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word6);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main_pro when the monthly flag is true and main otherwise; returning true makes
        // the menu visible.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);}}
        }else {
            getMenuInflater().inflate(R.menu.main, menu);}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share returns true at once. The two branches below start an activity but do not return,
        // so control still reaches the home check and the superclass call.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Sends the store page as plain text through a chooser, so the user picks the
            // receiving app.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        if (id==R.id.action_versiongold){
            Intent intentel=new Intent(this,SubsActivity.class);
            startActivity(intentel);}

        if (id==R.id.otrasapps){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent);}

        // The toolbar's up arrow ends this screen and returns to whatever activity is below it.
        if (item.getItemId() ==  android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty. The listener is attached after loadAd has been called.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is null only if the layout has no such view. The view exists even when
        // hidden, so resume, pause and destroy are forwarded either way.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, pausing the banner while this screen is paused.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner; the field keeps its reference afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
