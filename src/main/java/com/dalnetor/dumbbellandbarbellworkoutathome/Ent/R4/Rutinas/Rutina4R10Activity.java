/*
 * Shows one fixed workout routine as a single-column list of two exercises and opens the detail
 * screen for the exercise that is tapped. onCreate fills the header, reads the subscription flags
 * in the MyPrfDB preferences to either hide the bottom banner or request an ad, then binds the
 * RecyclerView to AdapterRutina with this activity as its click listener and fills the list. A tap
 * reaches itemClicked, which copies the chosen Word's fields into the spWords preferences and then
 * starts DetailRAct with no extras. The same monthly flag picks the pro or standard options menu,
 * and the lifecycle callbacks forward resume, pause and destroy to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas;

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
 * Implements AdapterRutina.ClickListener so onCreate can register this activity through
 * setListener, and row taps arrive in itemClicked as a list position.
 */
public class Rutina4R10Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    // [START declare_ad_view_bottom]
    private AdView mBottomBanner;
    /**
     * t_level shows the routine name; t_nEjercicios shows a hard-coded count that has to match the
     * number of entries added in prepareWordsList, which is 2 here.
     */
    TextView t_level, t_nEjercicios;
    // [END declare_ad_view_bottom]

    //preferencias
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and it is opened through the application context, so
        // every activity using the name MyPrfDB reads the same subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so with no stored flag the user is treated as not
     * subscribed and gets the banner and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String textcase) {
        return getPreferenceObject().getBoolean(textcase, false);
    }

    /**
     * commit() writes synchronously and blocks until the file is saved; its boolean result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String textcase, boolean value) {
        getPreferenceEditObject().putBoolean(textcase, value).commit();
    }

    /**
     * Name of the preferences file that holds subscription flags keyed by SubsActivity's ids; it
     * is a different file from spWords, which carries the selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //gestor de los ejercicios
    AdapterRutina mRecyclerAdapter;
    private Context mContext;
    /**
     * Same list object handed to the AdapterRutina constructor; a row position is used directly as
     * an index into it.
     */
    private List<Word> wordsList;
    /**
     * Opened on the spWords file in onCreate and reused by itemClicked for every write of the
     * selected exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    //interfaz grafica
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;

    //Variable DEVICE ID para publicidad ssp test en dispositivos fisicos
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina4);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("2");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_4);

        // [START initialize_banner_ad]
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is false, the banner is loaded
        // whatever the biyearly and yearly flags hold. When it is true, the banner is set to GONE,
        // and the nested checks set that same state again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        else
        {

            setUpBottomBanner();
        }
        // [END initialize_banner_ad]
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before getSupportActionBar(), which then returns the bar built from this
        // toolbar; the up arrow enabled next is handled by the android.R.id.home branch of
        // onOptionsItemSelected.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The adapter is built around the still-empty list; prepareWordsList later adds into this
        // same list object after setAdapter.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1)); // una columna
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs last in onCreate, after the adapter is attached, and adds the two entries into the
        // list the adapter already holds.
        prepareWordsList();

    }
    @Override
    public void itemClicked( View view, int position){

            // position indexes wordsList directly, so valid values are 0 and 1 here; any other
            // value makes get throw IndexOutOfBoundsException.
            Word mWord = wordsList.get(position);

            int titulo = mWord.getTitulo();
            int cantidad = mWord.getCantidad();
            int series = mWord.getSeries();
            String cantidad_a = mWord.getCantidad_a();
            String series_a = mWord.getSeries_a();
            String gif = mWord.getGif();
            String video = mWord.getVideo();
            int texto = mWord.getTexto();

            // Each field goes under a fixed key in spWords and overwrites the previous selection;
            // the Intent below carries no extras, so these keys are the only data written for the
            // next screen.
            mEditor = mSharedPreferences.edit();
            mEditor.putInt("titulo",titulo);
            mEditor.putInt("cantidad",cantidad);
            mEditor.putInt("series",series);
            mEditor.putString("cantidad_a",cantidad_a);
            mEditor.putString("series_a",series_a);
            mEditor.putString("gif",gif);
            mEditor.putString("video",video);
            mEditor.putInt("texto",texto);
            // commit() rather than apply() finishes the write before startActivity runs, so the
            // values are stored before DetailRAct is started.
            mEditor.commit();


            Intent i = new Intent(getApplication(),DetailRAct.class);
            startActivity(i);

        }

    private void prepareWordsList(){

        // The order of the add calls sets both display order and the position passed to
        // itemClicked: this entry is position 0 and the next one is position 1.
        Word word = new Word("rPsBQRtNnH4", R.string.man_m3_3, R.string.man_m3_3, "man_m3_3.gif", R.string.hint_reps,"15",R.string.hint_series,"5");
        wordsList.add(word);
        word = new Word("L47_4VQyXho", R.string.man_m3_6, R.string.man_m3_6, "man_m3_6.gif", R.string.hint_reps, "15",R.string.hint_series,"5");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Follows the same rule as the banner in onCreate: the monthly flag alone chooses main_pro
        // or main, and the nested checks inflate main_pro into the same menu again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else
        {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            // Shares the app's store link as plain text through a chooser; returning true consumes
            // the click.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Opens the subscription screen. With no return here, execution continues through the
        // remaining checks and ends in the super call.
        if (id == R.id.action_versiongold) {

            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);

        }
        // Opens the developer's store page; like the branch above, this one falls through to the
        // super call.
        if (id == R.id.otrasapps) {

            Intent launchNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(launchNewIntent);
        }
        // Home is the up arrow enabled in onCreate; finish() closes this screen and returns to
        // whatever is beneath it on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    // [START bottom_ad]
    /** Loads the bottom banner ad */
    private void setUpBottomBanner() {

        // Each request is marked with DEVICE_ID as a test device; loadAd sends it asynchronously
        // and the banner fills when a response arrives.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
    // [END bottom_ad]

    // [START full_lifecycle]
    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs for subscribers too, even though their banner is hidden; the null check only
        // matters if the layout had no av_bottom_banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }
    }

    /** Called when leaving the activity */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's ad activity while this screen is not in the foreground.
            mBottomBanner.pause();

        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources; nothing touches it after this point.
            mBottomBanner.destroy();

        }
    }
    // [END full_lifecycle]
}
