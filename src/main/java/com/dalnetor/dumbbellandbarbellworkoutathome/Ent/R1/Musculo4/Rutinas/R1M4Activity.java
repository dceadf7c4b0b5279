/*
 * Shows a fixed three-exercise routine as a one-column list, under a header with the muscle group,
 * the exercise count and an image. On creation, the subscription flags in "MyPrfDB" decide whether
 * the bottom ad banner is requested or hidden. The list is then filled and this activity handles
 * taps on it. A tap stores the chosen Word's fields in the "spWords" preferences before starting
 * DetailRAct, which reads them. The same flags select the options menu, which handles sharing, the
 * subscription screen, a store page and the up button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas;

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
 * Taps on list rows come back through itemClicked because this class is the adapter's
 * ClickListener.
 */
public class R1M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;
    AdapterRutina mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private AdView mBottomBanner;
    /**
     * Given to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * File of boolean subscription flags keyed by SubsActivity's ids, read through the two helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys default to false, which means unsubscribed for the banner and menu checks.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Synchronous commit, with its boolean result discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed text that agrees with the three entries in prepareWordsList and does not follow
        // changes to it.
        t_nEjercicios.setText("3");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag decides everything. True hides the banner without a request, and false
        // requests an ad even if only the biyearly or yearly flag is set.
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
        // Here the header image is set after the banner logic, which does not depend on it.
        ImageView i_image = (ImageView) findViewById(R.id.image);
        i_image.setImageResource(R.drawable.rutina_7);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The toolbar was just made the action bar, so getSupportActionBar does not return null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.rutinas1);


        // Private preferences used only to hand the tapped exercise to DetailRAct.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The same list object handed to the adapter is filled by prepareWordsList at the end of
        // onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One column per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);


        prepareWordsList();

    }


    @Override
    public void itemClicked(View view, int position) {
        // position is the row index, so rows map one-to-one to list entries. Any position outside
        // 0 to 2 makes get throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The detail screen reads the selected exercise from these preferences
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Because commit is synchronous, the detail screen finds these values already stored when
        // it starts.
        mEditor.commit();


        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    /**
     * Three entries in display order, all with "15" for hint_reps and "1" for hint_series.
     */
    private void prepareWordsList() {

        Word word0 = new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_5, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word0);

        Word word1 = new Word("E3_Kr-3FZwE", R.string.barra_m3_10, R.string.musculo_5, "barra_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word1);

        Word word2 = new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word2);

    }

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
        } else getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // A plain-text ACTION_SEND with the store link, shown through a chooser, consumes the
            // event.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Starts the subscription screen but returns nothing, so the later checks run and super
        // handles the item.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);

        }

        // Views the store page URI with whatever app handles it.
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intent);


        }


        // The up arrow enabled in onCreate arrives as android.R.id.home and ends this activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }


        return super.onOptionsItemSelected(item);

    }

    private void setUpBottomBanner() {
        // Requests from the listed test device are treated as test requests.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Empty callbacks, so loading or closing an ad triggers nothing here.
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

        // The banner is paused and resumed with the activity, including when it was hidden for a
        // subscriber.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
