/*
 * Shows a stretching routine as a single-column list of 11 exercises and opens a details screen
 * for the one tapped. onCreate fills the header, uses subscription flags in the "MyPrfDB"
 * preferences to decide whether to load a bottom banner ad, sets up the toolbar, attaches
 * AdapterEstiramientos with this activity as click listener, and then fills wordsList. itemClicked
 * copies the tapped Word into the "spWords" preferences and starts DetailRAct, whose Intent
 * carries no extras. The options menu handles sharing, the subscription screen, an external
 * listing and back navigation. Lifecycle callbacks forward to the banner.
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

public class R2R4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to addTestDevice so that ad requests from the matching device are marked as test
     * requests.
     */
    public static final String DEVICE_ID =  "899ABEC6DA55F3824DEA401D5FBA9793";

    private Toolbar mToolBar;
    private AdView mBottomBanner;
    /**
     * Package-private views filled once in onCreate with this routine's title and exercise count.
     */
    TextView t_level;
    TextView t_nEjercicios;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private List<Word> wordsList;

    /**
     * Points at the "spWords" file, which holds the selected exercise; the subscription flags live
     * in "MyPrfDB" instead.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the same file is reached
     * from any screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
        return editor;
    }

    /**
     * A missing key reads as false, so a device that has never stored a subscription flag counts
     * as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref =  getPreferenceObject();
        Boolean value = pref.getBoolean(key, false);
        return value;
    }

    /**
     * commit writes synchronously, so a flag read right after this call already sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    /**
     * The order matters: the layout must be set before any findViewById, and the adapter must
     * exist before prepareWordsList adds items to its list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_2);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The hard-coded count must be kept in step with prepareWordsList, which adds exactly 11
        // Word objects.
        t_nEjercicios.setText("11");
        ImageView mRutinas = (ImageView) findViewById(R.id.image);
        mRutinas.setImageResource(R.drawable.est1_rutina_2);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden (the
        // nested biyearly and yearly branches set the same GONE state), and when it is false an ad
        // is loaded whatever the other two flags hold.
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
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before; the up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);


        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        // wordsList is still empty here; it is filled by prepareWordsList after the adapter is
        // attached, and no notify call follows.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, so it relies on the adapter showing items in the
        // order prepareWordsList added them.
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

        // Each tap overwrites the same eight keys, so the file holds only the latest selection.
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
        // commit finishes the write before startActivity runs, so the next screen cannot start
        // before the selection is stored.
        mEditor.commit();

        //Open up the details activity
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        // The Intent has no extras; the selected exercise is passed only through the "spWords"
        // values written above.
        startActivity(intent);

    }

    private void prepareWordsList() {

        // Each entry has a video id, title and text resources (the same resource here), a gif
        // asset name, and two hint/value pairs. For example, this first row is 15 with hint_secs
        // and 2 with hint_series, and the other rows use 15 and 1 or 2. The order of the add calls
        // is the order in which positions resolve in itemClicked.
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(2));
        wordsList.add(word);

        word = new Word("DZ3IEME3gsA", R.string.est_03, R.string.est_03, "est_03.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("feMf5Sx7Ljo", R.string.est_28, R.string.est_28, "est_28.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(2));
        wordsList.add(word);

        word = new Word("qov1p-z9yMs", R.string.est_10, R.string.est_10, "est_10.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("eN2tcXLjP0w", R.string.est_01, R.string.est_01, "est_01.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif",
                R.string.hint_secs, "15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, String.valueOf(1));
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subscribers on the monthly flag get the main_pro menu, and everyone else gets main.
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

        if (id == R.id.action_share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }

        // Unlike the share branch, this one and the next do not return, so after starting their
        // activity they go on to the home check and then to the super call.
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
        // The up arrow on the toolbar behaves like the back button.
        if (itemId_ == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only for non-subscribers; subscribers keep a hidden banner that never had an ad
     * requested.
     */
    private void setUpBottomBanner(){

        //banner bottom
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty overrides, so load and close events have no effect.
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
        // The null guards cover the case where findViewById found no banner view. The banner is
        // paused, resumed and destroyed even when it is hidden.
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
