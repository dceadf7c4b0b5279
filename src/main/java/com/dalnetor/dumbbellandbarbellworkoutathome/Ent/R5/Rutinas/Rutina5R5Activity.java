/*
 * Shows another exercise routine with the same flow. The header gets the routine title, the count
 * label "10", an image and a 15-minute toolbar title. Ten fixed Word entries are listed through
 * AdapterRutina in one column. Flags in MyPrfDB choose between a loaded AdView banner and a hidden
 * one, and between two menus. A tapped row's fields are saved to spWords and then DetailRAct is
 * opened.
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

/**
 * Acts as its own AdapterRutina click listener, attached in onCreate, so row taps arrive in
 * itemClicked as list positions.
 */
public class Rutina5R5Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    AdapterRutina mRecyclerAdapter;

    private AdView mBottomBanner;

    // The boolean is for identifying the In-app events.
    // The boolean value is linked with Product ID and it helps to identify the subscription state.
    // While using SharedPreference, the boolean value is stored.
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opened on spWords, a separate file from the subscription flags in MyPrfDB, and written in
     * this class only on a row tap.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Recreated on each tap, so it holds nothing between selections.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Shared by reference with the adapter, so a clicked position indexes straight into it.
     */
    private List<Word> wordsList;
    //Toolbar
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    TextView t_level,t_nEjercicios;
    private android.content.Context mContext;
    /**
     * Passed to addTestDevice in every ad request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // A mode of 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Returns a new editor each time, and nothing it holds is saved until commit or apply.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    // Get the values which are stored in shared preference
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        // Missing keys default to false, so a never-saved subscription counts as absent and ads
        // are shown.
        return pref.getBoolean(key, false);
    }

    // Save the values into shared preference
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit blocks until the value is written, so the next read returns it.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide every id looked up below, and it is the same layout
        // Rutina5R4Activity uses.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The literal equals the ten entries prepareWordsList adds.
        t_nEjercicios.setText("10");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_5);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The branch depends only on monthlyId: when it is false the banner loads regardless of
        // biyearlyId or yearlyId, and the nested checks only repeat the GONE setting.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        } else {
            // Leaves the banner at its layout visibility and requests an ad.
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The toolbar was installed on the line above, so the action bar is present here; its up
        // arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.minutos_15);

        //shared prefrences

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Stays empty until prepareWordsList runs at the end of onCreate.
        wordsList = new ArrayList<>();


        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // Receives the list reference, together with the application context rather than the
        // activity.
        mRecyclerAdapter= new AdapterRutina(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);

        // Needed for taps to reach itemClicked at all.
        mRecyclerAdapter.setListener(this);


        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        //exercise list layout manager
        RecyclerView.LayoutManager LayoutManager = new GridLayoutManager(this,1);

        mRecyclerView.setLayoutManager(LayoutManager);

        mRecyclerView.setAdapter(mRecyclerAdapter);



        // Adds the entries to the list object the adapter was given above.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // For example, the first row yields position 0 and the barra_m1_1 entry, while the last
        // yields position 9 and man_m3_16.
        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();

        // Each put below replaces whatever an earlier tap stored under the same key.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // The synchronous commit finishes before DetailRAct is launched, and the launching Intent
        // carries no extras.
        mEditor.commit();

        Intent intent = new Intent (getApplication(),DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList(){
        // Ten entries in display order, each built from a string id, one string resource repeated
        // as the second and third arguments, a gif file name, and reps and series hints set to 15
        // and 1.
        Word word = new Word("0O0t3Ajkv4A",R.string.barra_m1_1, R.string.barra_m1_1, "barra_m1_1.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word =  new Word("r8hVOsK1aas",R.string.barra_m9_6, R.string.barra_m9_6, "barra_m9_6.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word =  new Word("EM6dZSEsgFk",R.string.barra_m8_1, R.string.barra_m8_1, "barra_m8_1.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word =  new Word("E_l9EiQOvlU",R.string.barra_m7_15, R.string.barra_m7_15, "barra_m7_15.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("k17nuDRp2l0",R.string.barra_m6_6, R.string.barra_m6_6, "barra_m6_6.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("gKvbj40q8Ro",R.string.man_m3_17, R.string.man_m3_17, "man_m3_17.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("X7u6Itq9aTI", R.string.man_m2_5, R.string.man_m2_5,"man_m2_5.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("58K28f4-86c", R.string.man_m1_17, R.string.man_m1_17,"man_m1_17.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("Fw7hQr0gPs0",R.string.man_m3_15, R.string.man_m3_15, "man_m3_15.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("Uh-FSTBcqJU",R.string.man_m3_16, R.string.man_m3_16, "man_m3_16.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // main_pro is chosen by monthlyId alone; if biyearlyId and yearlyId are also true,
            // main_pro is inflated into the same menu again.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);

                }

            }

        } else {
            // Chosen whenever monthlyId reads false, including when no value was ever stored.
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

            // Sends the app's store link as plain text through a chooser and reports the click as
            // handled.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;

        }else if(id == R.id.action_versiongold) {
            // Without a return here, the click continues through the checks below and reaches
            // super.
            Intent versiongold = new Intent(this, SubsActivity.class);
            this.startActivity(versiongold);
        }
        if(id == R.id.otrasapps) {
            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            this.startActivity(otrasapps);
        }
        //  Detectar pulsación en el boton de retroceder //
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // Closing the activity takes the user back to the screen that started it.
            finish();
            return true;
        }
        // Reached by unmatched ids and by the branches above that do not return.
        return super.onOptionsItemSelected(item);

    }

    private void setUpBottomBanner() {
        // Ads requested from the registered test device come back as test ads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so ad events have no effect on this screen.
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
        if (mBottomBanner != null){
            // Also resumes a banner that was hidden and never loaded.
            mBottomBanner.resume();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            // Called after super.onPause whenever the activity leaves the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // The ad view is destroyed after super.onDestroy, and nothing touches it afterward.
            mBottomBanner.destroy();
        }
    }
}
