/*
 * Shows a fixed list of twelve exercises for one routine in a single-column RecyclerView. When an
 * exercise is tapped, it copies that exercise's fields into the "spWords" preferences file and
 * opens DetailRAct. Subscription flags read from the "MyPrfDB" preferences file decide whether
 * onCreate hides the bottom banner or loads an ad, and whether the options menu comes from
 * main_pro or main. The menu shares a store link, opens SubsActivity, opens a developer page, or
 * goes back, and the banner is paused, resumed and destroyed with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas;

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

public class R10M1Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;
    /**
     * Assigned once in onCreate from the layout; the lifecycle methods below act on it whether it
     * was hidden or loaded.
     */
    private AdView mBottomBanner;
    /**
     * Filled only by prepareWordsList; itemClicked indexes it with the adapter position, so its
     * order must match what the list shows.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;
    private Context mContext;

    /**
     * Name of the preferences file holding the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Set the instance of the Adapter
    AdapterRutina mRecyclerAdapter;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a fresh install counts as unsubscribed
     * and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeStatus) {
        return getPreferenceObject().getBoolean(subscribeStatus, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String name, boolean value) {
        getPreferenceEditObject().putBoolean(name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hardcoded to match the twelve entries added in prepareWordsList; it is not taken from
        // wordsList.size(), so both must change together.
        t_nEjercicios.setText("12");

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag picks the branch: true hides the banner and the biyearly and
        // yearly checks just hide it again, while false loads an ad whatever the other two flags
        // hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {


            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the up
        // arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        // Kept apart from MyPrfDB; this file carries the tapped exercise's data written in
        // itemClicked.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);

        //Pass the context and dataset to the adapter
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        //The RecyclerView size does not depend on its content
        mRecyclerView.setHasFixedSize(true);

        //Set the listener of the Adapter
        mRecyclerAdapter.setListener(this);

        //Use the default ItemAnimator class for animation (only for adding and removing items)
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Set the LayoutManager for the recyclerView
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        //Set the Adapter for the recyclerView
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Fills wordsList, the list handed to the adapter constructor above, after setAdapter has
        // run; no notify call follows.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // With twelve entries the valid positions are 0 to 11, and any other value makes get throw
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

        // Every tap overwrites the same eight keys, so the file only ever holds the most recently
        // tapped exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit finishes the write before startActivity runs, so the values are on disk when
        // DetailRAct is started.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // Each entry passes one string resource for two of its arguments and pairs hint_reps with
        // "15" and hint_series with "1"; the GIF file name repeats the resource name.
        Word word = new Word("aVGlkS5OG_o", R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("C91TAswn1yw", R.string.man_m1_2, R.string.man_m1_2, "man_m1_2.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3, "man_m1_3.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("LIIHDA4dnPM", R.string.man_m1_4, R.string.man_m1_4, "man_m1_4.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("KI05yvHOIBk", R.string.barra_m1_3, R.string.barra_m1_3, "barra_m1_3.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("8MSIKTs9b24", R.string.barra_m1_4, R.string.barra_m1_4, "barra_m1_4.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("hkuK253k2YA", R.string.barra_m1_5, R.string.barra_m1_5, "barra_m1_5.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0TdbrRvlJA8", R.string.barra_m1_6, R.string.barra_m1_6, "barra_m1_6.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);


        word = new Word("WM1nN6uSt4g", R.string.man_m1_9, R.string.man_m1_9, "man_m1_9.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("TwToX4YGBKE", R.string.man_m1_10, R.string.man_m1_10, "man_m1_10.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("CSXlPg6IsDA", R.string.man_m1_11, R.string.man_m1_11, "man_m1_11.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Yfh7n6wZ_3E", R.string.man_m1_12, R.string.man_m1_12, "man_m1_12.gif",  R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // As with the banner, only the monthly flag chooses between main_pro and main; the nested
        // checks inflate main_pro again into the same menu.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            getMenuInflater().inflate(R.menu.main_pro, menu);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }

        else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Only share and home return early; the subscription and other-apps branches start their
        // activity and then fall through to super.onOptionsItemSelected.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {


            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);

        }

        // Fires for the toolbar up arrow enabled in onCreate; finish closes this screen and
        // returns to the one below it in the back stack.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    //---------------------------------------------------------------------------------
    //Inicio cargado de anuncios
    //---------------------------------------------------------------------------------

    private void setUpBottomBanner(){

        // Called only from onCreate when the monthly flag is false. The request marks DEVICE_ID as
        // a test device, loadAd starts before the listener is attached, and both callbacks are
        // empty.
        final AdRequest adRequestGold = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Cargamos el anuncio
        mBottomBanner.loadAd(adRequestGold);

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
        // onCreate assigns the banner, so it is normally non-null here; pause runs even when the
        // banner was hidden and no ad was requested.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
