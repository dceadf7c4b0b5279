/*
 * Renders one routine screen listing six Word entries in a single column, under a header with a
 * level string, an exercise count and an image, plus a bottom ad banner and an options menu. In
 * onCreate, a boolean read from the "MyPrfDB" preferences decides whether the banner is hidden or
 * an ad is requested, and onCreateOptionsMenu reuses that boolean to pick the menu resource. When
 * a row is tapped, the adapter calls itemClicked. itemClicked writes the chosen entry's fields
 * into the "spWords" preferences and then launches DetailRAct. Activity lifecycle callbacks pass
 * pause, resume and destroy on to the AdView.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R;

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

public class Est2R2R9 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * The count text is set to the literal "6", which matches the six adds in prepareWordsList
     * only because both were written by hand.
     */
    TextView t_level, t_nEjercicios;
    private Toolbar mToolBar;
    private AdView mBottomBanner;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Handed to the adapter and read by position in itemClicked; any index outside the six entries
     * throws IndexOutOfBoundsException.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Passed to addTestDevice when the banner's AdRequest is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * A mode of 0 equals Context.MODE_PRIVATE; subscription flags live in this file, not in
     * "spWords".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Returns a new editor each time, so each saved flag is committed on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Defaults to false when the key has never been written, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() blocks until the write completes; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("6");

        ImageView myImageView;
        myImageView = findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.est2_rutina_2);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner view is set to GONE without any ad request;
        // otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user is subscribed according to pref, so hide the banner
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

        // Must come after setSupportActionBar, because before that call getSupportActionBar() has
        // no toolbar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);


        // Kept in a field so each itemClicked call can get an editor from it.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);


        wordsList = new ArrayList<>();


        mRecyclerView = findViewById(R.id.reciclador);
        // Built around the empty list; the entries are added to this same list object by
        // prepareWordsList at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        // With this registration, row taps come back to this activity's itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span per row gives a single-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    /**
     * Receives the tapped row's index from the adapter; for instance, position 0 picks the first
     * entry added below, and its title, amounts, gif, video and text values are stored.
     */
    public void itemClicked(View view, int position) {
        Word auxWord = wordsList.get(position);
        int auxWordT = auxWord.getTitulo();
        int auxWordC = auxWord.getCantidad();
        int auxWordS = auxWord.getSeries();
        String auxWordC_a = auxWord.getCantidad_a();
        String auxWordS_a = auxWord.getSeries_a();
        String auxWordGif = auxWord.getGif();
        String auxWordVideo = auxWord.getVideo();
        int auxWordTexto = auxWord.getTexto();


        // Every tap starts a fresh editor and overwrites the same eight keys.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", auxWordT);
        mEditor.putInt("cantidad", auxWordC);
        mEditor.putInt("series", auxWordS);
        mEditor.putString("cantidad_a", auxWordC_a);
        mEditor.putString("series_a", auxWordS_a);
        mEditor.putString("gif", auxWordGif);
        mEditor.putString("video", auxWordVideo);
        mEditor.putInt("texto", auxWordTexto);


        // The synchronous commit completes before DetailRAct is started, and because that Intent
        // has no extras, the selection travels only through these keys.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * The order of the add calls is the row order, so the first add is position 0. All six entries
     * repeat the title resource and pass "20" and "2" beside R.string.hint_secs and
     * R.string.hint_series.
     */
    private void prepareWordsList() {


        //1
        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14,"est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        //2
        Word word2 = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word2);
        //3
        Word word3 = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word3);
        //4
        Word word4 = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word4);
        //5
        Word word5 = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word5);
        //6
        Word word6 = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word6);

    }


    /**
     * Inflates main_pro when the monthly flag is true and main when it is false; returning true
     * makes the menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user is subscribed according to pref, so show the pro menu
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

    /**
     * Share and home return true at once. The gold-version and other-apps items launch their
     * activity and continue through the remaining checks to super.onOptionsItemSelected, whose
     * result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_share) {
            // A text/plain ACTION_SEND shown through a chooser offers every app able to receive
            // shared text.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {
            // If no app handles this ACTION_VIEW address, startActivity throws
            // ActivityNotFoundException.
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(viewIntent);

        }

        // The home id belongs to the Up arrow enabled in onCreate; tapping it behaves like
        // pressing back.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /*MOSTRAR BANNER INFERIOR*/
    private void setUpBottomBanner() {
        // The built request marks the device matching DEVICE_ID as a test device before the ad is
        // loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks do nothing, so ad load and close events have no effect here.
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
        // The null check covers a layout without the banner id; the AdView is resumed and paused
        // even when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the AdView when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
