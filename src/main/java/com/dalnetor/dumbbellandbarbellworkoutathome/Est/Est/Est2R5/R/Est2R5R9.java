/*
 * Lists a fixed stretching routine of six exercises in one column under a header image, routine
 * title and exercise count, and opens the detail screen for the tapped item. In onCreate, the
 * subscription flags stored in "MyPrfDB" decide whether the bottom AdMob banner is loaded. The
 * RecyclerView is then bound to AdapterEstiramientos, with this activity receiving clicks, and the
 * list is filled. On a tap, the selected Word is written field by field into "spWords" and then
 * DetailRAct is started, so that preference file carries the selection. The menu choice also
 * depends on the flags, while the banner is resumed, paused and destroyed with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R;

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

public class Est2R5R9 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Banner view. setUpBottomBanner loads it only for non-subscribers, yet the lifecycle methods
     * call into it regardless.
     */
    private AdView mBottomBanner;

    // Id of an AdMob test device
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    // list for the wordsList
    private List<Word> wordsList;
    // special recyclerView adapter
    AdapterEstiramientos mRecyclerAdapter;
    // shared Pereferences objects
    private SharedPreferences mSharedPreferences;
    /**
     * Editor assigned anew in itemClicked each time an exercise is tapped.
     */
    private SharedPreferences.Editor mEditor;

    // SharedPref file name
    private static final String LOCAL_CONST_PREFERENCE_FILE_NAME = "MyPrfDB";
    /**
     * No value is ever assigned. Reading MODE_PRIVATE through it is a static access resolved via
     * the type Context, so no instance is needed.
     */
    private Context mContext;

    /**
     * Header texts for the routine name and how many exercises it contains.
     */
    TextView t_level, t_nEjercicios;

    // Preferences holding the subscription flags
    private SharedPreferences getPreferenceObject() {
        // Opening the file through the application context makes "MyPrfDB" the shared, app-wide
        // store of the subscription flags.
        return getApplicationContext().getSharedPreferences(LOCAL_CONST_PREFERENCE_FILE_NAME, mContext.MODE_PRIVATE);
    }

    /**
     * Returns a new Editor per call. Nothing is saved unless commit or apply is invoked on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(LOCAL_CONST_PREFERENCE_FILE_NAME, mContext.MODE_PRIVATE);
        return pref.edit();
    }

    // Get Value from the pref using key
    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys default to false, which is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save value into pref with Key
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // Saves synchronously with commit(). The returned success flag is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each view id used below must exist in this layout, because the results are cast and
        // dereferenced without checks.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A literal that must agree with prepareWordsList, which adds six distinct entries, est_14
        // through est_56.
        t_nEjercicios.setText("6");

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_5);

        //Banner en la parte inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check for subscribe version
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // subscribed: hide the banner
            mBottomBanner.setVisibility(View.GONE);
            // The outcome hinges on the monthly flag alone. These nested checks run only when it
            // is true and repeat the GONE setting, so biyearly or yearly set by itself falls to
            // the else branch and loads the ad.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // free version: show the banner
            setUpBottomBanner();
        }

        //Set de Toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to dereference right after setSupportActionBar. Taps on the enabled up arrow arrive
        // as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);

        // init iteams fro local saving
        mSharedPreferences = getSharedPreferences("spWords", 0);

        // init list and recyclerView
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // init my custom adapter
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Tells the RecyclerView that adapter changes never change its own size, so it can avoid
        // measuring itself again on such changes.
        mRecyclerView.setHasFixedSize(true);

        // implement recycler view interface and click events
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 turns the grid into a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called once the adapter is in place. The adapter holds this same list instance, and
        // itemClicked reads wordsList at the adapter's position, so insertion order defines the
        // position-to-exercise mapping.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Valid positions are 0..5 here. An index outside the list would throw from get.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();

        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();

        String gif = word.getGif();
        String video = word.getVideo();

        int texto = word.getTexto();

        // Stores the selection in "spWords" (mode 0 equals MODE_PRIVATE) under fixed keys shared
        // with whatever reads it next. A later tap replaces these values.
        mEditor = mSharedPreferences.edit();
        // save with Shared Pref
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);

        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);

        mEditor.putString("gif", gif);
        mEditor.putString("video", video);

        mEditor.putInt("texto", texto);

        // The synchronous commit() guarantees the values are written before the detail screen is
        // launched below.
        mEditor.commit();

        // open the exercise detail screen
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Fills the list in the order shown, one Word per exercise, each with the same hint_secs/"20"
     * and hint_series/"2" settings. Six entries are added, matching the label in onCreate.
     */
    private void prepareWordsList() {

        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    /**
     * Chooses main_pro if the monthly flag is true, otherwise main. The other two flags are
     * checked only within the monthly branch. Returning true displays the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Display different menu for different version
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // subscribed version of the app
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else {
            // free version of the app
            getMenuInflater().inflate(R.menu.main, menu);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Builds a plain-text send intent holding the store link and returns true right after
        // showing the chooser.
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // This branch does not return, so after starting SubsActivity execution continues to the
        // remaining checks and the super call.
        if (id == R.id.action_versiongold) {
            Intent package1 = new Intent(this,
                    SubsActivity.class);
            startActivity(package1);

        }

        // Hands the developer page link to any app handling ACTION_VIEW, then falls through to
        // super.onOptionsItemSelected.
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(i);
        }

        // Treats the toolbar's up arrow the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates and Loads Google AdMob Banner
     */
    private void setUpBottomBanner() {
        // Marking this device id as a test device makes requests return test ads on that device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Attached after the load request, and neither callback does anything, so ad events are
        // simply ignored.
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

        // Resume ad, if any
        if (mBottomBanner != null) {
            // Runs for subscribers too, where the banner is hidden. The field is set in onCreate,
            // so the check normally passes.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause ad, if any
        if (mBottomBanner != null) {
            // Matches resume() in onResume, so the AdView's work is paused while the screen is not
            // in front.
            mBottomBanner.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy ad, if any
        if (mBottomBanner != null) {
            // Frees the AdView once the activity is destroyed. It is not touched after this call.
            mBottomBanner.destroy();
        }
    }
}
