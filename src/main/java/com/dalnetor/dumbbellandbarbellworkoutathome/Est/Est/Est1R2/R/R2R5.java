/*
 * Shows a stretching routine as a single-column list of 6 exercises and sends the tapped one to
 * DetailRAct through the "spWords" preferences. onCreate sets the header, hides the bottom banner
 * for subscribers or loads an ad otherwise, configures the toolbar, and attaches the list adapter
 * before prepareWordsList fills it. The options menu and lifecycle callbacks route sharing, the
 * subscription screen, an external listing, back navigation and banner pause, resume and destroy.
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

public class R2R5 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    public static final String DEVICE_ID =  "899ABEC6DA55F3824DEA401D5FBA9793";

    private Toolbar mToolBar;
    private AdView mBottomBanner;
    TextView t_level;
    TextView t_nEjercicios;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private List<Word> wordsList;

    /**
     * Holds the "spWords" preferences that itemClicked writes to. The subscription flags are read
     * from "MyPrfDB" through the helpers below.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
        return editor;
    }

    /**
     * Reads a subscription flag, with false for a missing key, so ads are the default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref =  getPreferenceObject();
        Boolean value = pref.getBoolean(key, false);
        return value;
    }

    /**
     * Uses a synchronous commit, so the stored flag is visible to the next read.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the views below are looked up.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_2);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Matches the six add calls in prepareWordsList, counting the est_34 exercise twice.
        t_nEjercicios.setText("6");
        ImageView mRutinas = (ImageView) findViewById(R.id.image);
        mRutinas.setImageResource(R.drawable.est1_rutina_2);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is GONE; the nested biyearly and yearly checks
        // only repeat that state. When it is false an ad is requested regardless of the other
        // flags.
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

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas5);


        // Opened once here and reused for every tap in itemClicked.
        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        // The adapter gets the same list object that prepareWordsList later fills, and no notify
        // call follows.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // Positions map straight into wordsList, so the two rows built from est_34 are kept apart
        // by position even though their video and gif values are the same.
        Word selectedItem = wordsList.get(position);
        //Get the details

        int titulo = selectedItem.getTitulo();
        int texto  = selectedItem.getTexto();
        int cantidad = selectedItem.getCantidad();
        int series = selectedItem.getSeries();
        String gif = selectedItem.getGif();
        String video = selectedItem.getVideo();
        String cantidad_a = selectedItem.getCantidad_a();
        String series_a = selectedItem.getSeries_a();

        mEditor = mSharedPreferences.edit();

        //Add the data into the shared preference editor
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The write completes before DetailRAct is started below, which receives the data only
        // through these keys.
        mEditor.commit();

        //Open up the details activity
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);

    }

    private void prepareWordsList() {

        // All six rows use 12 with hint_secs, and their hint_series values are 3, 2, 2, 3, 2 and
        // 2. est_34 appears twice, once with 2 series and once with 3.
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif",
                R.string.hint_secs, "12",
                R.string.hint_series, String.valueOf(3));
        wordsList.add(word);

        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif",
                R.string.hint_secs, "12",
                R.string.hint_series, String.valueOf(2));
        wordsList.add(word);

        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif",
                R.string.hint_secs, "12",
                R.string.hint_series, String.valueOf(2));
        wordsList.add(word);

        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif",
                R.string.hint_secs, "12",
                R.string.hint_series, String.valueOf(3));
        wordsList.add(word);

        word = new Word("odv9Dx2dkv0", R.string.est_16, R.string.est_16, "est_16.gif",
                R.string.hint_secs, "12",
                R.string.hint_series, String.valueOf(2));
        wordsList.add(word);

        word = new Word("6jDmgQ3JGwE", R.string.est_29, R.string.est_29, "est_29.gif",
                R.string.hint_secs, "12",
                R.string.hint_series, String.valueOf(2));
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The monthly flag alone chooses between main_pro and main.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the share and home branches return true directly; the subscription and listing
        // branches go on to the super call after starting their activity.
        if (id == R.id.action_share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent sub = new Intent(this, SubsActivity.class);
            startActivity(sub);
        }

        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(i);
        }

        int itemId_ = item.getItemId();
        // android.R.id.home is the toolbar up arrow enabled in onCreate, and it is handled as a
        // back press.
        if (itemId_ == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only when the monthly flag is false, so subscribers never send an ad request.
     */
    private void setUpBottomBanner(){

        //banner bottom
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Guards against a missing banner view. The hidden banner of a subscriber is still
        // resumed, paused and destroyed.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
