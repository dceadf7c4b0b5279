/*
 * Shows one fixed routine of three exercises as a one-column list, under a header with level text,
 * an exercise count and an image. onCreate reads subscription flags from the "MyPrfDB" preferences
 * to decide whether the bottom ad banner is hidden or loaded, and onCreateOptionsMenu applies the
 * same rule to pick the menu. Tapping a row writes that exercise's fields into the "spWords"
 * preferences and then starts DetailRAct with an intent that carries no extras. The banner's
 * resume, pause and destroy are tied to the activity lifecycle callbacks at the bottom.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas;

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

public class R1M2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * t_nEjercicios displays a hard-coded count that has to match the three Word entries added in
     * prepareWordsList; change both together.
     */
    TextView t_nEjercicios, t_level;
    private SharedPreferences.Editor mEditor;
    /**
     * Points at the "spWords" file once onCreate has run; itemClicked needs it to be set, and
     * there is no other assignment.
     */
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;
    /**
     * Subscription flags live in this file; mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Given to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Context mContext;

    /**
     * Re-opened from the application context on every call, so each read sees the latest stored
     * flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a user with no stored flag gets ads and the
     * free menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Holds the routine's exercises; the adapter position a row reports is used directly as an
     * index into this list.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("3");

        //Version FREE //Creación de banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: when true the banner is hidden and no ad is
        // ever requested, whatever the two inner flags hold; when false an ad is loaded into the
        // visible banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView view = (ImageView) findViewById(R.id.image);
        view.setImageResource(R.drawable.rutina_2);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar installed on the line above; the up arrow
        // enabled here comes back as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas1);

        // Kept apart from MyPrfDB; this file is used only to hand the tapped exercise to the
        // detail screen.
        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 places every item in a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Adds the entries in a fixed order, and that order is what positions refer to, e.g.
        // position 1 is the Word built from barra_m2_1.
        prepareWordsList();

    }

    //PASAR DATOS A DETALLE ACTIVITY
    @Override
    public void itemClicked(View view, int position) {
        // The list holds exactly three entries, so a position outside 0 to 2 would throw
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

        // A new editor per tap writes the same eight keys, so only the most recently tapped
        // exercise remains stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit is synchronous, so every value is on disk before the detail screen is started.
        mEditor.commit();
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }


    //LISTA DE EJERCICIOS
    private void prepareWordsList() {

        // Each Word receives a string id, two string resources, a gif file name, then hint_reps
        // with "15" and hint_series with "4"; all three entries share those counts.
        Word word = new Word("Vy5iwRwEq6g",R.string.man_m2_2, R.string.man_m2_2,"man_m2_2.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        //yrEfR4WEiRk
        Word word1 = new Word("yrEfR4WEiRk",R.string.barra_m2_1, R.string.barra_m2_1,"barra_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word1);
        //DM-2AARcuBI
        Word word2 = new Word("DM-2AARcuBI",R.string.man_m2_12, R.string.man_m2_12,"man_m2_12.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word2);

    }

    //Creation of the menu bar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same rule as the banner: a true monthly flag inflates main_pro, anything else inflates
        // main; returning true makes the menu show.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share sends the app's store link as plain text through the system chooser and consumes
        // the event.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the next do not return, so control continues through the later checks
        // and ends in the call to super.
        if(id == R.id.action_versiongold){
            startActivity(new Intent(this, SubsActivity.class));
        }
        if(id == R.id.otrasapps){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }
        if (item.getItemId() == android.R.id.home){
            // home is the toolbar's up arrow; finish closes this screen and goes back to the one
            // beneath it.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //banner inferior
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request, so that device is served test
        // ads.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events trigger nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Finalizing and resuming the advert
    @Override
    protected void onResume() {
        super.onResume();
        // The check keeps this from failing when findViewById found no banner in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        // The ad view is destroyed after the activity's own teardown has run.
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
