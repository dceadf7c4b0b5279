/*
 * Shows one workout routine as a one-column list of six exercises and opens a detail screen for
 * the exercise the user taps. onCreate fills the header views, uses stored subscription flags to
 * decide whether to load a bottom banner ad, wires the RecyclerView to an AdapterRutina with this
 * activity as its click listener, and then fills the list. A tap copies the chosen Word's fields
 * into the "spWords" preferences and starts DetailRAct, so adapter positions must match the order
 * in which prepareWordsList adds entries. The options menu and the banner both read the same
 * boolean flags in the "MyPrfDB" file, and the banner follows the activity's pause, resume and
 * destroy calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas;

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

/**
 * Taps reach this class through itemClicked, because onCreate registers it as the adapter's
 * listener.
 */
public class R6M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Index i is the exercise shown at adapter position i; only prepareWordsList fills it.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private Context mContext;
    private Toolbar mToolBar;
    /**
     * Opened on "spWords" in onCreate; itemClicked writes the selected exercise into it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;


    /**
     * Is null until onCreate looks it up, which is why each lifecycle method checks it first.
     */
    private AdView mBottomBanner;
    /**
     * Preferences file that holds the subscription flags read by getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Mode 0 is MODE_PRIVATE. Using the application context gives the same file from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as having no
     * subscription.
     */
    public boolean getSubscribeItemValueFromPref(String ParamName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ParamName, false);
    }
    /**
     * commit writes synchronously, so a later read in the same process sees the new value at once.
     */
    public void saveSubscribeItemValueToPref(String ParamName, boolean Value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ParamName, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout, so it must be set first.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is set by hand to match the six entries added in prepareWordsList; it does not
        // follow the list size.
        t_nEjercicios.setText("6");

        ImageView mImageView = (ImageView)findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.rutina_7);


        // Bottom Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // If user has subscribed, hide ads

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides the ads. When it is true the banner is hidden, and the
            // inner biyearly and yearly checks set the same GONE state. When it is false the
            // banner loads, whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // This is the only branch that requests an ad.
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Shows the up arrow. Pressing it arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas6);

        // Kept apart from MyPrfDB; this file carries the selected exercise to the detail screen.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the items out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // wordsList is created fresh just above, so each onCreate builds the list from empty.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter and must be within 0..5 here, or get throws
        // IndexOutOfBoundsException.
        Word palabra = wordsList.get(position);
        int titulo = palabra.getTitulo();
        int cantidad = palabra.getCantidad();
        int series = palabra.getSeries();
        String cantidad_a = palabra.getCantidad_a();
        String series_a = palabra.getSeries_a();
        String gif = palabra.getGif();
        String video = palabra.getVideo();
        int texto = palabra.getTexto();

        // Each tap overwrites the same eight keys, so only the exercise tapped last is kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit finishes the write before startActivity runs, so anything reading these keys in
        // the next screen finds this item's values.
        mEditor.commit();

        // No extras are attached; the exercise travels only through the "spWords" keys written
        // above.
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Insertion order is the display order and the index used by itemClicked. Every entry takes
     * the same two hint strings, with "15" and "2".
     */
    private void prepareWordsList() {

        Word word1 = new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.musculo_5, "barra_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.musculo_5, "barra_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word2);

        Word word3 = new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.musculo_5, "barra_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_5, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word4);

        Word word5 = new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.musculo_5, "man_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word5);

        Word word6 = new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word6);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same monthly-flag rule as the banner: main_pro when the flag is true, main
        // otherwise. Returning true lets the menu be shown.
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
        final int id = item.getItemId();
        // Sends a plain-text share through the system chooser and consumes the event.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;

        }

        // This branch and the next start their screens without returning, so control goes on to
        // the home check and then to the superclass call.
        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent);
        }
        // The up arrow closes this screen and returns to the activity below it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }



    /**
     * Runs only when the monthly flag is false. The request marks the listed device as a test
     * device before the banner loads.
     */
    private void setUpBottomBanner() {

        //prepare Ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();

        //load banner ad
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so load and close events change nothing here.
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
        // Passes the activity's resume to the banner so ad activity restarts with the screen.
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
        // Releases the banner's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
