/*
 * Shows one fixed workout day as a single-column list of six exercises, with a banner ad and an
 * options menu that both depend on subscription flags. onCreate fills the header, hides the banner
 * or loads an ad based on booleans in the "MyPrfDB" preferences, sets up the toolbar, and builds
 * the list that prepareWordsList fills. A tap copies the chosen exercise's fields into the
 * "spWords" preferences and then opens DetailRAct, so the detail screen gets its data through
 * storage rather than intent extras. The ad view's pause, resume and destroy calls follow the
 * activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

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

public class R4Dia15Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Toolbar mToolBar;
    private AdView mBottomBanner;

    /**
     * Holds the exercises in the order prepareWordsList adds them. The adapter is built on this
     * same list, and itemClicked indexes it by position.
     */
    private List<Word> wordsList;

    private Context mContext;

    /**
     * Opened on "spWords" in onCreate and written by itemClicked, so it must be set before any tap
     * can arrive.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level, t_nEjercicios;

    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    //Pro
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. Both helpers reopen "MyPrfDB" through the application context on
     * each call, so every flag read sees the latest committed value.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed and
     * gets the banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(final String subs) {
        return getPreferenceObject().getBoolean(subs, false);
    }

    public void saveSubscribeItemValueToPref(final String subs, boolean val) {
        getPreferenceEditObject().putBoolean(subs, val).commit();
    }
    //Pro

    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text that matches the six entries prepareWordsList adds. Changing the list means
        // changing this count too.
        t_nEjercicios.setText("6");

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.rutina_10);

        //Pro
        // Load Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden exactly when the monthlyId flag is true. biyearlyId and yearlyId
        // are only read inside that branch, and a true value there hides the same view again. With
        // the monthly flag false or absent, the else branch requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            //Ocultar los banners
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Ocultar los banners
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Ocultar los banners
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        // This must run before the next two calls, which act on the action bar that this toolbar
        // becomes.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia15);

        // Start to use SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        // Setup RecyclerView and set data to it
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs last, after setAdapter, and adds the six items to the same list that the adapter
        // and itemClicked use.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The adapter position is used directly as an index. A position outside 0 to 5 would throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each tap gets a fresh editor with fixed keys, so it overwrites the previous exercise's
        // values instead of adding new ones.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit blocks until the values are written, so they are stored before DetailRAct is
        // started on the next lines.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList() {

        // Each entry passes a string key, the same R.string id twice, a gif file named after that
        // id, then hint_reps with "15" and hint_series with "2". The order here is both the
        // display order and the index order.
        Word word = new Word("-0gfNtSHQhA", R.string.barra_m7_21, R.string.barra_m7_21, "barra_m7_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("G82bd1oOk1E", R.string.barra_m7_22, R.string.barra_m7_22, "barra_m7_22.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("kcvIlI96JwQ", R.string.barra_m7_13, R.string.barra_m7_13, "barra_m7_13.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("kP3lsV51r_w", R.string.barra_m7_14, R.string.barra_m7_14, "barra_m7_14.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("uzgmDpCYrDU", R.string.barra_m7_5, R.string.barra_m7_5, "barra_m7_5.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("9-x4Zf7mwJk", R.string.barra_m7_6, R.string.barra_m7_6, "barra_m7_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // This is reached only when monthlyId is true. Each nested flag that is also true
            // inflates main_pro into the same menu once more.
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else
        {
            // Used when the monthly flag is false or missing, so one flag decides both the banner
            // and the menu.
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sends the fixed store link as plain text through a chooser, and consumes the click.
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.setType("text/plain");
            intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intentShare, "Share with"));
            return true;
        }

        //Pro
        if (id == R.id.action_versiongold)
        {
            // Unlike the share branch, this one does not return, so control also reaches
            // super.onOptionsItemSelected below.
            Intent upgrade = new Intent(this, SubsActivity.class);
            startActivity(upgrade);
        }

        if(id == R.id.otrasapps) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(browseIntent);
        }

        // The up arrow enabled in onCreate arrives as android.R.id.home. finish closes this screen
        // and goes back to the previous one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Private helper functions
    private void setUpBottomBanner() {
        // Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading ads
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // This enables the Android Pause and Resume lifecycle management
    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate before the flag check, so it is non-null here even when
        // hidden, and the view is resumed either way.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ad view together with the activity, whether or not an ad was requested.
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
    // End of AdMob lifecycle management
}
