/*
 * Shows a fixed three-exercise routine as a single-column list, with a subscription-dependent
 * banner ad and toolbar menu. onCreate fills the header views, decides about the ad from boolean
 * flags in the MyPrfDB preferences file, wires the RecyclerView to this activity as click
 * listener, and then fills the list. A tapped exercise has its fields written to the spWords
 * preferences file, and DetailRAct is then started with a bare intent. The banner's pause, resume
 * and destroy calls follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas;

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

public class R5M7Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level, t_nEjercicios;

    /////////////////////////////////////////////////SUBSCRIBE ADS//////////////////////////////////

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The subscription flags are kept in MyPrfDB, apart from the
        // spWords file that holds exercise data.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so without a stored purchase the user is treated as
        // unsubscribed and sees the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() blocks until the value is persisted, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /////////////////////////////////////////////////END SUBSCRIBE ADS//////////////////////////////////

    private AdView mBottomBanner;
    /**
     * Given to the ad request builder so that the matching device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;
    public static final String PREF_FILE = "MyPrfDB";

    private Context mContext;
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_8);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is a literal and is not taken from wordsList. It must stay equal to the three
        // entries prepareWordsList adds.
        t_nEjercicios.setText(String.valueOf("3"));
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_2);



        /////////BANNERS//////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides. If it is true the banner is set GONE, and the nested
        // biyearly and yearly checks repeat the same call. If it is false an ad is requested
        // regardless of the other flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar was just installed as the action bar, so getSupportActionBar is non-null
        // here.
        getSupportActionBar().setTitle(R.string.rutinas5);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);


        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter receives the empty list, which prepareWordsList populates at the end of
        // onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);

        RecyclerView.LayoutManager mLayoutManager;
        mRecyclerView.setHasFixedSize(true);
        // Taps are delivered to itemClicked with the adapter position.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives a single-column list.
        mLayoutManager = new GridLayoutManager(this, 1);



        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }




    @Override
    public void itemClicked(View view, int position) {
        // The position maps straight into wordsList, so the add order in prepareWordsList is the
        // display order.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // The same eight keys are rewritten on every tap, so spWords only reflects the latest
        // selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit finishes writing before startActivity runs.
        mEditor.commit();


        // No extras are attached. The exercise data reaches the next screen only through what was
        // stored in spWords above.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }


    private void prepareWordsList() {
        // The series text differs per entry: "4", "3" and "4". Reps are "15" for all three.
        Word word = new Word("pO_yR3gkgpU", R.string.man_m8_18, R.string.musculo_8, "man_m8_18.gif", R.string.hint_reps, "15", R.string.hint_series , "4");
        wordsList.add(word);

        word = new Word("vxIsSxTHJj0", R.string.barra_m8_12, R.string.musculo_8, "barra_m8_12.gif", R.string.hint_reps, "15", R.string.hint_series , "3");
        wordsList.add(word);

        word = new Word("nShd_9VIJBw", R.string.man_m8_20, R.string.musculo_8, "man_m8_20.gif", R.string.hint_reps, "15", R.string.hint_series , "4");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // main_pro is used when the monthly flag is true, else main. Returning true displays the
        // menu.
        if(getSubscribeItemValueFromPref((SubsActivity.monthlyId))){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share opens a chooser for a plain-text message and consumes the event.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        // The gold-version and other-apps branches lack a return, so they continue to the home
        // check and finally the superclass call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate ends this activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner(){
        // Called only when the monthly flag is false. The request registers DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and neither callback does anything.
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
        // mBottomBanner is assigned in onCreate, so it is null only if the layout has no such
        // view. The calls reach the banner even when it is hidden.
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
            // Releases the banner's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }

}
