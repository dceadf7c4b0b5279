/*
 * Shows a fixed routine of six stretching exercises in a single-column RecyclerView, with a header
 * label, an exercise count and an image. onCreate builds the screen, uses stored subscription
 * flags to decide whether to hide the bottom banner or load an ad, and then fills the list.
 * Tapping a row copies that exercise's fields into the "spWords" preferences and then starts
 * DetailRAct, so the data goes through that preference file rather than through Intent extras. The
 * options menu follows the same subscription flags. The lifecycle callbacks keep the banner's
 * resume, pause and destroy in step with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R;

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

import androidx.appcompat.app.ActionBar;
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

/**
 * Serves as the adapter's ClickListener; setListener(this) in onCreate registers it, so
 * itemClicked receives the tapped row's position.
 */
public class R10M3 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    //Lista
    private Toolbar mToolBar;
    /**
     * Backing list of exercises; it is handed to the adapter while still empty, then
     * prepareWordsList fills it and itemClicked reads it by position.
     */
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    /**
     * Opened in onCreate on the private "spWords" file; itemClicked writes the chosen exercise
     * here before starting DetailRAct.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a fresh editor on every tap, so no edits carry over from an earlier click.
     */
    private SharedPreferences.Editor mEditor;
    //textview
    TextView t_level, t_nEjercicios;
    //CONTEXTO
    private Context mContext;


    //Ad
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below looks its view up in it.
        setContentView(R.layout.activity_rutinas_ejercicios);
        //Objeto texto
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a literal string, so it has to be kept equal to the six entries added in
        // prepareWordsList.
        t_nEjercicios.setText("6");
ImageView imageView=(ImageView) findViewById(R.id.image);
imageView.setImageResource(R.drawable.est1_rutina_1);

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only monthlyId decides the branch. True hides the banner and no ad request is made.
        // False, which is also what a missing key reads as, loads an ad. The nested checks only
        // hide the banner again.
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
        //Objeto de la toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed just above; the up arrow enabled here
        // arrives as android.R.id.home in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.rutinas10);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        //Instancia
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is given the application context and the still-empty list.
        mRecyclerAdapter = new AdapterEstiramientos(this.getApplicationContext(), wordsList);
        // A span count of 1 lays the rows out as one column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached, so the rows come from the entries added here.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, so it must be in 0..5 for this six-entry list; any
        // other value throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, so all eight keys are stored before DetailRAct starts. Each
        // tap overwrites the same keys, so only the last chosen exercise is kept.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Builds the six entries in display order. Each Word gets an opaque string code, the same
     * string resource twice, a gif file name, the seconds hint with "15", and the series hint with
     * a count of "2" or "3".
     */
    private void prepareWordsList() {

        Word word = new Word("7e3JrYVCCVI",R.string.est_13,R.string.est_13,"est_13.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);
        Word word2 = new Word("xW8eKwn_tbY",R.string.est_14,R.string.est_14,"est_14.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word2);
        Word word3 = new Word("THWOmmaZbug",R.string.est_45,R.string.est_45,"est_45.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word3);
        Word word4 = new Word("yuGOh58qSu0",R.string.est_46,R.string.est_46,"est_46.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word4);
        Word word5 = new Word("O9AK6EPr034",R.string.est_30,R.string.est_30,"est_30.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word5);
        Word word6 = new Word("ydIw8LBEdWA",R.string.est_04,R.string.est_04,"est_04.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word6);

    }
    /**
     * Subscription flags live in "MyPrfDB"; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }


    /**
     * Defaults to false when the key was never stored, so a fresh install counts as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit stores the flag synchronously, so a later getSubscribeItemValueFromPref call sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();

    }
    /**
     * The menu follows the same monthlyId rule as the banner. True inflates main_pro, and again
     * into the same menu for each further flag that is set. False inflates main. Returning true
     * makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }
    /**
     * Share returns true at once. The gold-version and other-apps branches start their activity
     * without returning, so they fall through to the home check and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }

        // android.R.id.home is the up arrow enabled in onCreate, and it acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }



        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner. Both
     * listener callbacks are empty, so load and close events change nothing.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Resumes the banner after the activity resumes; the null check skips the call when the field
     * was never assigned.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner after the activity's own pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Destroys the banner along with the activity so it releases what it holds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



    }
