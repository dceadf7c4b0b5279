/*
 * Shows one workout day: a header with a level label, exercise count and image, a one-column list
 * of five exercises, and a bottom ad banner that appears only when the monthly subscription flag
 * is false. onCreate builds the views, connects AdapterRutina to this activity as its click
 * listener, and then fills the list through prepareWordsList. Tapping a row copies that exercise's
 * fields into the "spWords" preferences and opens DetailRAct. The options menu uses the same
 * subscription check, and onPause, onResume and onDestroy pass the activity's lifecycle on to the
 * banner.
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

public class R4Dia1Activityy extends AppCompatActivity implements AdapterRutina.ClickListener{

    TextView t_level;
    TextView t_nEjercicios;

    // Uniquely identify the preference file
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens "MyPrfDB" in mode 0 (private) through the application context. The subscription flags
     * live in this file, apart from the "spWords" file used for the selected exercise.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences.Editor myPrefEditor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return myPrefEditor;
    }

    /**
     * Returns false for any key that was never written, so a fresh install counts as not
     * subscribed and shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        SharedPreferences pref = getPreferenceObject();
        boolean isPro = pref.getBoolean(itemId, false);
        return isPro;
    }

    /**
     * commit() writes synchronously, so the flag is already stored when this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean isPro)
    {
        SharedPreferences.Editor pref = getPreferenceEditObject();
        pref.putBoolean(itemId, isPro);
        pref.commit();
    }


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * The same list instance is held by mRecyclerAdapter, so the positions passed to itemClicked
     * index directly into it.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView) this.findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);

        t_nEjercicios = (TextView) this.findViewById(R.id.t_nEjercicios);
        // This fixed count must be kept equal by hand to the number of entries prepareWordsList
        // adds, which is five here.
        t_nEjercicios.setText("5");


        // Check if the item is Pro item
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);//barra de abajo


        // Only the monthly flag decides whether ads are shown. If it is true, the banner is hidden
        // and no ad is requested. If it is false, setUpBottomBanner runs even when the yearly flag
        // is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {

            setUpBottomBanner();
        }




        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_10);


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia1);

        // word list
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        // get reference to recyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // set adapter
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(R4Dia1Activityy.this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);

        // prepare dataset
        prepareWordsList();
    }

    /**
     * AdapterRutina calls this with the tapped row's position. The position must fall within
     * wordsList, or get throws IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position)
    {
        Word currentWord = wordsList.get(position);
        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();

        // Every tap overwrites all eight keys, so no value from a previously tapped exercise is
        // left behind.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() stores the values synchronously before startActivity runs. The Intent carries
        // no extras, so the exercise reaches DetailRAct only through these preferences.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    /**
     * Adds the exercises in display order. Each Word gets an identifier string, two string
     * resources, a gif file name, and then a label and value for reps and for sets. For example,
     * the first row is 15 reps over 4 sets.
     */
    private void prepareWordsList() {
        Word word = new Word("yrEfR4WEiRk", R.string.barra_m2_1, R.string.barra_m2_1, "barra_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("HTWaWHZBueY",R.string.barra_m2_3, R.string.barra_m2_3,"barra_m2_3.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("2e77cHGVTAk", R.string.barra_m2_5, R.string.barra_m2_5, "barra_m2_5.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("vrF4ay46-Mu", R.string.barra_m2_7, R.string.barra_m2_7, "barra_m2_7.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("hd8D9jtXcjM", R.string.barra_m2_9, R.string.barra_m2_9, "barra_m2_9.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates main_pro when the monthly flag is set and main otherwise, so subscribers get a
        // different menu resource.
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the share and Up branches return true at once. The subscription and other-apps
        // branches start their activity and then fall through to the superclass call.
        int id = item.getItemId();

        // Offers a plain-text store link through the system chooser.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {

            Intent intent = new Intent(R4Dia1Activityy.this, SubsActivity.class);
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(i);

        }

        // The toolbar's Up arrow simply finishes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home)
        {
            Log.i("ActionBar", "Atr\u00e1s!");
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when the monthly flag is false. It loads an ad with the listed device marked as a
     * test device. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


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

    /** Called when leaving the activity */
    @Override
    protected void onPause() {
        super.onPause();
        // The null checks keep these lifecycle calls from throwing if the layout had no banner
        // view. The banner is paused and resumed even when it is hidden.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed after super.onDestroy so that its resources are released with
        // the activity.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


}
