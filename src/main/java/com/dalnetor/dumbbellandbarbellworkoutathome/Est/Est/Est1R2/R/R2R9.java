/*
 * Shows a second stretching routine, with four exercises, as a single-column list and opens a
 * detail screen for the one that is tapped. onCreate binds the header views, loads the bottom ad
 * banner only when the monthly subscription flag in "MyPrfDB" is false, sets up the toolbar and
 * the RecyclerView, and then fills the adapter's list. itemClicked copies the chosen Word into the
 * "spWords" preferences before starting DetailRAct, so nothing is passed in the Intent itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.AdapterEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class R2R9 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private Context mContext;
    /**
     * Backing list for the adapter; a row's position is its index here, and itemClicked looks
     * entries up by that index.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level;
    TextView t_nEjercicios;
    private AdView mBottomBanner;


    /**
     * Mode 0 is MODE_PRIVATE; the subscription flags live in this file, apart from "spWords".
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return  pref.edit();
    }

    /**
     * A missing key returns false, so a fresh install reads as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        boolean subsValue = getPreferenceObject().getBoolean(item,false);
        return subsValue;
    }

    /**
     * commit() blocks until the write finishes and reports success as a boolean, which is ignored
     * here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Matches the four entries added in prepareWordsList; the two have to be kept in step by
        // hand.
        t_nEjercicios.setText("4");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_2);


        // Initiate Bottom Banner; hidden for subscribers
        mBottomBanner   = (AdView)this.findViewById(R.id.av_bottom_banner);
        // Ads load only when the monthly flag is false; the nested biyearly and yearly checks are
        // reached only when it is true and only hide the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
            setUpBottomBanner();
        }
        else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.rutinas9);

        // Preferences used as the hand-off channel to the detail screen for the selected exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter receives the still-empty wordsList; the entries are added later in onCreate,
        // before the first layout pass.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // Throws IndexOutOfBoundsException if position falls outside 0..3.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // A fresh editor is taken on each tap and the same keys are overwritten, so earlier
        // selections are replaced.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto",texto);
        // Synchronous write, so the values are saved before the next activity is launched.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // Entries are added in the order shown, not by their variable suffix, so nEntrada3 is
        // position 0 and nEntrada1 is position 3.
        Word nEntrada3 = new Word("DpvzSmVCPJ4", R.string.est_60,R.string.est_60,"est_60.gif",R.string.hint_secs, "12",R.string.hint_series, "4");
        wordsList.add(nEntrada3);
        Word nEntrada = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05,"est_05.gif",R.string.hint_secs,"12",R.string.hint_series, "3");
        wordsList.add(nEntrada);
        Word nEntrada2 = new Word("ydIw8LBEdWA", R.string.est_04,R.string.est_04, "est_04.gif",R.string.hint_secs,"15",R.string.hint_series, "4");
        wordsList.add(nEntrada2);
        // The est_05 exercise is listed twice with the same video, once at "12" and once at "15";
        // the two are separate rows with separate positions.
        Word nEntrada1 = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05,"est_05.gif",R.string.hint_secs,"15",R.string.hint_series, "3");
        wordsList.add(nEntrada1);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the monthly flag false the ad-supported menu is shown; otherwise main_pro is
        // inflated.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
            // Use free version as it has ads
            getMenuInflater().inflate(R.menu.main, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share) {

            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            shareintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
            startActivity(Intent.createChooser(shareintent, "Share with"));
            return true;
        }

        // This branch and the next do not return, so after starting their activity control reaches
        // the superclass call.
        if (item.getItemId() == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (item.getItemId() == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }

        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home because onCreate enabled it, and it
        // is handled as a back press.
        if (id == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /****************** Bottom Banner  *************************/
    private void setUpBottomBanner() {

        // Runs only when the monthly flag is false, so the banner of a monthly subscriber never
        // loads an ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks are empty.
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
        // Guards against a layout without the banner view; the AdView is forwarded the activity's
        // resume, pause and destroy.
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
        // Frees the AdView once the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
