/*
 * Shows one exercise routine. It fills the header with the routine title, an exercise-count label
 * and an image, then lists a fixed set of eight Word entries in a single-column RecyclerView
 * through AdapterRutina. Subscription flags read from the MyPrfDB preference file decide whether a
 * bottom AdView banner loads and which options menu is inflated. A tapped row comes back through
 * the ClickListener callback, which stores that entry's fields in the spWords preference file and
 * then opens DetailRAct. The banner is resumed, paused and destroyed along with the activity.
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
 * Registers itself as the adapter's listener in onCreate, so itemClicked receives positions that
 * index wordsList.
 */
public class Rutina5R4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    AdapterRutina mRecyclerAdapter;

    private AdView mBottomBanner;

    // The boolean is for identifying the In-app events.
    // The boolean value is linked with Product ID and it helps to identify the subscription state.
    // While using SharedPreference, the boolean value is stored.
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Points at spWords, not MyPrfDB; it is opened in onCreate and in this class is written only
     * by itemClicked.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced on every tap, so it carries no state from one click to the next.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * The same list object is handed to the adapter, so adapter positions map one to one onto
     * these entries.
     */
    private List<Word> wordsList;
    //Toolbar
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    TextView t_level,t_nEjercicios;
    private android.content.Context mContext;
    /**
     * Registered as a test device in each ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens a fresh editor on each call, and its changes persist only once commit or apply is
        // called.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    // Get the values which are stored in shared preference
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written reads as false, so a user with no stored subscription is
        // treated as unsubscribed and is shown ads.
        return pref.getBoolean(key, false);
    }

    // Save the values into shared preference
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a later getSubscribeItemValueFromPref call sees the new
        // value.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view id looked up below must exist in this layout, which Rutina5R5Activity also
        // uses.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The literal matches the eight entries added in prepareWordsList.
        t_nEjercicios.setText("8");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_5);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag chooses the branch: if it is false the ad loads even when
        // biyearlyId or yearlyId is true, and the inner checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        } else {
            // The banner keeps its layout visibility and gets an ad request.
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar has just run, so the action bar is the toolbar here; the up arrow
        // enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.minutos_10);

        //shared prefrences

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Starts empty, and entries are added only after the adapter and layout manager are
        // attached.
        wordsList = new ArrayList<>();


        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets the list reference and the application context rather than the
        // activity.
        mRecyclerAdapter= new AdapterRutina(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);

        // Without this listener, taps never reach itemClicked.
        mRecyclerAdapter.setListener(this);


        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        //exercise list layout manager
        RecyclerView.LayoutManager LayoutManager = new GridLayoutManager(this,1);

        mRecyclerView.setLayoutManager(LayoutManager);

        mRecyclerView.setAdapter(mRecyclerAdapter);



        // Runs last, adding to the same list object the adapter already holds.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // Tapping the third row gives position 2, which selects the man_m8_12 entry.
        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();

        // Each key below overwrites the value stored by the previous tap.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // Because commit is synchronous, the values are stored before DetailRAct starts; the
        // Intent itself carries no extras.
        mEditor.commit();

        Intent intent = new Intent (getApplication(),DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds eight entries in display order, each with a string id, the same string resource as its
     * second and third arguments, a gif file name, and reps and series hints set to 15 and 1.
     */
    private void prepareWordsList(){
        Word word = new Word("yeTtpNDL0k8", R.string.barra_m1_10, R.string.barra_m1_10, "barra_m1_10.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("_mMb5nVcmA4",R.string.man_m9_11, R.string.man_m9_11, "man_m9_11.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word =  new Word("-rHEknWJv_Y",R.string.man_m8_12, R.string.man_m8_12, "man_m8_12.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word =  new Word("-oDea5RXQwg",R.string.barra_m7_19, R.string.barra_m7_19, "barra_m7_19.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("ggwkkwhyINc",R.string.man_m6_11, R.string.man_m6_11, "man_m6_11.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("8f2bA4XKaGY",R.string.man_m3_12, R.string.man_m3_12, "man_m3_12.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("E_YTRdNN9Z8", R.string.barra_m2_10, R.string.barra_m2_10,"barra_m2_10.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("Yfh7n6wZ_3E", R.string.man_m1_12, R.string.man_m1_12,"man_m1_12.gif"
                ,R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // monthlyId alone picks main_pro over main; when biyearlyId and yearlyId are also
            // true, main_pro is inflated into the same menu again.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);

                }

            }

        } else {
            // Used whenever monthlyId reads false, including when that key was never saved.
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

            // Shares the app's store link as plain text through a system chooser and consumes the
            // click.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;

        }else if(id == R.id.action_versiongold) {
            // This branch does not return, so the click also goes through the checks below and
            // finally to super.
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
            // The up arrow finishes this activity, returning to whatever started it.
            finish();
            return true;
        }
        // Reached by ids not matched above and by the two branches that do not return.
        return super.onOptionsItemSelected(item);

    }

    private void setUpBottomBanner() {
        // Requests sent from the registered test device are served test ads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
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
            // Runs even when the banner was hidden and never loaded.
            mBottomBanner.resume();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // Runs after super.onDestroy; the ad view is not used again.
            mBottomBanner.destroy();
        }
    }
}
