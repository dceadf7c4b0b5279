/*
 * Shows one day's barbell routine as a single-column list of eight exercises, with a header, a
 * toolbar and an ad banner. onCreate inflates the shared routine layout and hides or loads the
 * banner depending on a stored subscription flag. It then registers itself as the adapter's click
 * listener and adds the exercises. Selecting an exercise writes its fields into the "spWords"
 * preferences before DetailRAct is opened, so that store carries the selection between screens.
 * The menu variant depends on the same flag in the "MyPrfDB" file.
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

public class R2Dia27Activityy extends AppCompatActivity implements AdapterRutina.ClickListener{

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
     * Subscription flags live here as booleans under the SubsActivity ids, apart from the
     * "spWords" exercise store.
     */
    public static final String PREF_FILE = "MyPrfDB"; //MyPrfDB
    /**
     * Marks this device as a test device in the ad request, so it receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * 0 is MODE_PRIVATE; going through the application context ties the file to the app rather
     * than to this activity.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE ,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return editor;
    }
    /**
     * false is the default, so an id that was never saved reads as no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences sharedPreferences = getPreferenceObject();
        return  sharedPreferences.getBoolean(key,false);
    }
    /**
     * Uses commit(), which blocks until the write completes.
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
        // Fixed text that has to agree with the eight entries added in prepareWordsList.
        t_nEjercicios.setText("8");
        ImageView mImageView=(ImageView)findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.rutina_8);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner's fate rests on the monthly flag alone: when it is true the banner is set to
        // GONE and no ad is loaded; when it is false or missing, setUpBottomBanner requests one.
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
        // Safe to dereference only after setSupportActionBar on the previous line. The up arrow
        // shown here is handled under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia27);
        // Private store shared with the detail screen; itemClicked puts the selected exercise
        // here.
        mSharedPreferences =getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList=new ArrayList<>();
        mRecyclerView=(RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter=new AdapterRutina(getApplicationContext(),wordsList);

        // Adjuntar el adaptador de reciclador para la lista
        mRecyclerView.setHasFixedSize(true);
        // Makes row taps call itemClicked on this activity.
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a plain single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Adds the exercises to the list passed to the adapter; this is the final step of
        // onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The adapter position maps straight onto wordsList; for example, position 0 is the
        // "barra_m9_3" entry.
        Word word=wordsList.get(position);
        int titulo=word.getTitulo();
        int cantidad=word.getCantidad();
        int series=word.getSeries();
        String cantidad_a=word.getCantidad_a();
        String series_a=word.getSeries_a();
        String gif=word.getGif();
        String video=word.getVideo();
        int texto=word.getTexto();


        // The same eight keys are overwritten on each tap, keeping one selection at a time.
        // Because commit() is synchronous, the write is complete before DetailRAct is launched.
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

        // No extras are attached; DetailRAct gets the exercise only via "spWords".
        startActivity(new Intent(this.getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // Each entry gives a video identifier, one string resource used twice, a GIF file name, a
        // reps label with "15" and a series label with "2". The resource suffixes are not in
        // numeric order; rows appear in the order they are added here.
        Word word=new Word("Hh1lqhK6txM", R.string.barra_m9_3,R.string.barra_m9_3,"barra_m9_3.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        Word word2=new Word("r8hVOsK1aas", R.string.barra_m9_6,R.string.barra_m9_6,"barra_m9_6.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word2);
        Word word3=new Word("Jg9cQ-UTT_w", R.string.barra_m9_9,R.string.barra_m9_9,"barra_m9_9.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word3);
        Word word4=new Word("UpeQDYAVK2s", R.string.barra_m9_12,R.string.barra_m9_12,"barra_m9_12.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word4);

        Word word5=new Word("pSS4m5o-L2o", R.string.barra_m9_5,R.string.barra_m9_5,"barra_m9_5.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word5);
        Word word6=new Word("ZKWJK4TNk4k", R.string.barra_m9_8,R.string.barra_m9_8,"barra_m9_8.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word6);
        Word word7=new Word("BcYNMC6P5To", R.string.barra_m9_1,R.string.barra_m9_1,"barra_m9_1.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word7);
        Word word8=new Word("qIvyeeHmMRQ", R.string.barra_m9_4,R.string.barra_m9_4,"barra_m9_4.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word8);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks main_pro when the monthly flag is set and main when it is not; returning true
        // shows the menu.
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

        // Only share and home return true directly. The store and other-apps branches start an
        // activity and then continue on to the superclass call.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The store page goes out as plain text, and the chooser lets the user pick the target
            // app.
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

        // Handles the toolbar up arrow by finishing this activity, returning to the previous one.
        if (item.getItemId() ==  android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Runs only for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener, whose callbacks do nothing, is set after the ad load has been requested.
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
        // The check covers a layout without the banner view. A hidden banner is still a live view,
        // so the lifecycle calls reach it regardless.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the banner pauses along with this screen.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner when the activity is destroyed; the field is not reset.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
