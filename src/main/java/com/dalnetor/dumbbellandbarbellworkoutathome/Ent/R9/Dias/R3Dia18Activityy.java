/*
 * Shows one day of a workout routine as a single-column list of four exercises, under a header
 * with a level string, an exercise count and an image. onCreate builds the views and reads a
 * stored subscription flag to decide whether to hide the bottom ad banner or load an ad. It then
 * sets up the toolbar and attaches an AdapterRutina that reports taps back through itemClicked. A
 * tap copies the chosen exercise's fields into the "spWords" preferences file and opens
 * DetailRAct; the intent carries no extras, so the two screens share data only through that file.
 * The options menu is picked from the same subscription flags, and the banner is resumed, paused
 * and destroyed along with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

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

public class R3Dia18Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Private preferences file that holds the subscription flags; the mode 0 passed below is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call returns a new editor, and nothing is stored until the caller commits or applies
     * it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * An unwritten key yields the default false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_flag) {

        boolean isSubscribed = false;
        isSubscribed = getPreferenceObject().getBoolean(pref_flag, false);

        return isSubscribed;
    }

    /**
     * commit writes synchronously on the calling thread and returns whether it succeeded; that
     * result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String pref_flag, boolean value) {
        getPreferenceEditObject().putBoolean(pref_flag, value).commit();
    }

    TextView t_level, t_nEjercicios;

    private Context mContext;

    /**
     * Handle on the "spWords" file, which is separate from PREF_FILE; itemClicked writes the
     * selected exercise into it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * The list handed to the adapter; positions passed to itemClicked index into it.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;

    private Toolbar mToolBar;

    AdapterRutina mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the four entries added in prepareWordsList, so adding or removing an
        // exercise means changing this text too.
        t_nEjercicios.setText("4");




        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_9);


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result. When it is true the banner is hidden and no ad
        // is requested, whatever the inner checks return. When it is false an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Disable Ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Disable Ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Disable Ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }




        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        // Must run first so that getSupportActionBar returns this toolbar for the next two calls.
        setSupportActionBar(mToolBar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia18);

        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener( this );

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this , 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the same list object that was given to the adapter; this happens inside onCreate,
        // before the screen is first drawn.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter and must fall within wordsList; an index outside it
        // throws IndexOutOfBoundsException.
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
        // commit is synchronous, so all eight values are stored before DetailRAct starts; each tap
        // overwrites the keys written by the previous one.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }



    /**
     * Adds four exercises in display order; the first has "5" as its last argument and the other
     * three have "4".
     */
    private void prepareWordsList() {

        Word word = new Word("tS0dRJl1nf0", R.string.man_m1_7, R.string.man_m1_7, "man_m1_7.gif", R.string.hint_reps, "12", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("92NOG_GGx1Y", R.string.man_m1_8, R.string.man_m1_8, "man_m1_8.gif", R.string.hint_reps, "12", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("WM1nN6uSt4g", R.string.man_m1_9, R.string.man_m1_9, "man_m1_9.gif", R.string.hint_reps, "12", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("TwToX4YGBKE", R.string.man_m1_10, R.string.man_m1_10, "man_m1_10.gif", R.string.hint_reps, "12", R.string.hint_series, "4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A true monthly flag selects the pro menu, otherwise the standard menu is used; returning
        // true lets the menu be shown.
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
        int id = item.getItemId();

        // Shares the store link as plain text through a chooser and returns true to mark the event
        // as handled.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");


            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Opens the subscription screen where the flags read above are managed.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }




        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intent);

        }
        // finish closes this screen and returns to the activity below it on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }



        // Ids not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when the monthly flag is false. It requests an ad for the banner and then attaches
     * a listener whose callbacks are empty.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The null check guards against a layout without the banner view. Otherwise the banner
        // resumes with the screen, and onPause and onDestroy below pause and release it.
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) mBottomBanner.destroy();
    }
}
