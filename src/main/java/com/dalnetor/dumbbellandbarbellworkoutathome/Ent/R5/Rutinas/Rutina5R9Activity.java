/*
 * Shows one fixed workout as a single-column list of 8 exercises and opens a detail screen for the
 * exercise that is tapped. onCreate sets the header and a title from minutos_25, reads the monthly
 * subscription flag from MyPrfDB to hide the banner or load an ad, then builds the RecyclerView
 * and fills the list given to its adapter. A tap writes the chosen Word's fields under fixed keys
 * in spWords and starts DetailRAct with an intent that has no extras. The menu choice rests on the
 * same flag, and the banner follows the activity's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas;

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

public class Rutina5R9Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Preference file for the subscription flags, shared by both helper methods below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private Toolbar mToolBar;

    TextView t_level;
    TextView t_nEjercicios;
    /**
     * Adapter over wordsList; it reports taps to itemClicked as positions into that list.
     */
    AdapterRutina mRecyclerAdapter;

    private AdView mBottomBanner;
    /**
     * Filled only by prepareWordsList; its order fixes both the on-screen order and the tap
     * positions.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private SharedPreferences.Editor mEditor;
    /**
     * Registered on each ad request in setUpBottomBanner so that requests from the device with
     * this id are marked as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context makes every activity read the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which leads to the banner and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    /**
     * commit writes the flag to disk before it returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Must match the 8 entries that prepareWordsList adds.
        t_nEjercicios.setText("8");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_5);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner with no ad request; a false one sends
        // setUpBottomBanner to load an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //check for monthly subscription
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //check for biyearly subscription
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //check for yearly subscription
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Must come after setSupportActionBar, which is what makes getSupportActionBar non-null.
        // The enabled up arrow arrives as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.minutos_25));

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The list is still empty here and is filled by prepareWordsList at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Span count 1 gives a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs inside onCreate, so the entries are in place before the first layout pass asks the
        // adapter for its items.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Any position outside 0 to 7 would throw IndexOutOfBoundsException.
        Word name = wordsList.get(position);

        int titulo = name.getTitulo();
        int cantidad = name.getCantidad();
        int series = name.getSeries();
        String cantidad_a = name.getCantidad_a();
        String series_a = name.getSeries_a();
        String gif = name.getGif();
        String video = name.getVideo();
        int texto = name.getTexto();

        // Fixed keys mean each tap replaces the last one, so only the latest exercise is stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit finishes the write before DetailRAct is launched.
        mEditor.commit();
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList() {
        Word word = null;
        // Each of the 8 entries uses the strings "15" and "2" after hint_reps and hint_series,
        // with its title resource repeated and a gif named after that resource.
        word = new Word("hkuK253k2YA", R.string.barra_m1_5, R.string.barra_m1_5, "barra_m1_5.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("QIEisJxSt9g", R.string.barra_m9_11, R.string.barra_m9_11, "barra_m9_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("EM6dZSEsgFk", R.string.barra_m8_1, R.string.barra_m8_1, "barra_m8_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("HM6dOVRtag4", R.string.barra_m7_18, R.string.barra_m7_18, "barra_m7_18.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("eYD9KZj9yP8", R.string.man_m6_13, R.string.man_m6_13, "man_m6_13.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.man_m3_20, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("EsdA3JnQwq8", R.string.man_m2_1, R.string.man_m2_1, "man_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("CPpeyvKxMZY", R.string.man_m1_22, R.string.man_m1_22, "man_m1_22.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

    }

    /**
     * main_pro is inflated when the monthly flag is true and main otherwise; returning true shows
     * the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //get status from shared pref

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //check for monthly subscription
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //check for biyearly subscription

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //check for yearly subscription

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
        // Shares the store link as plain text through a chooser titled "Share with".
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

            return true;
        }
        // This branch and the one after it do not return, so control goes on to the home check and
        // the super call.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);
        }
        if (id == R.id.otrasapps) {
            // ACTION_VIEW lets the system pick which app opens the developer page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }
        // The up arrow enabled in onCreate lands here, and finish returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Reached only when the monthly flag is false, after onCreate has found mBottomBanner.
     */
    private void setUpBottomBanner() {

        // addTestDevice marks requests from that device as test requests.
        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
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
        // These lifecycle calls run even for a hidden banner that never loaded an ad.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the AdView when the screen leaves the foreground; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Final use of the banner, which is destroyed along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
