/*
 * Shows the five-exercise version of the same stretching routine in a single-column list, and
 * opens a detail screen for the tapped exercise. onCreate sets the header, image and toolbar
 * title, then hides the bottom banner or loads an ad into it, depending on the monthly
 * subscription flag in "MyPrfDB". It then attaches the adapter and fills the list. A tap stores
 * that exercise's Word fields in "spWords" and starts DetailRAct. The menu choice and the banner
 * lifecycle follow the same flag and callbacks as the other routine screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R;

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

public class Est2R3R5 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Receives wordsList; clicks come back to itemClicked because the activity sets itself as the
     * listener.
     */
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;


    private com.google.android.gms.ads.AdView mBottomBanner;
    private Toolbar mToolBar;

    TextView t_level;
    TextView t_nEjercicios;
    /**
     * Opens the "MyPrfDB" store privately (mode 0); the subscription booleans are read from here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * A missing key returns the false default, so the user is treated as unsubscribed until the
     * flag is written.
     */
    public boolean getSubscribeItemValueFromPref(String s) {
        return getPreferenceObject().getBoolean(s, false);
    }
    public void saveSubscribeItemValueToPref(String s, boolean flag) {
        getPreferenceEditObject().putBoolean(s, flag).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_3);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The literal 5 mirrors the five Word entries in prepareWordsList; the two must be kept in
        // step.
        t_nEjercicios.setText("5");

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.est2_rutina_3);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When monthly is false, the banner is set up regardless of the biyearly and yearly flags;
        // when it is true, the banner is GONE.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to dereference only after setSupportActionBar has installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos5);


        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager( this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after the adapter and listener are attached, and fills the list object the
        // adapter was given.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        int titulo;
        int cantidad;
        int series;
        String cantidad_a;
        String series_a;
        String gif;
        String video;

        int texto;

        // Valid positions are 0..4 for this list; anything else makes get throw.
        Word word = wordsList.get(position);
        titulo = word.getTitulo();
        cantidad = word.getCantidad();
        series = word.getSeries();
        cantidad_a = word.getCantidad_a();
        series_a = word.getSeries_a();
        gif = word.getGif();
        video = word.getVideo();
        texto = word.getTexto();

        // Overwrites the shared keys on each tap; the previous exercise's values are lost.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // Synchronous write, finished before DetailRAct is started below.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // Argument pattern shared by all five entries: a reference string, the same string
        // resource twice, a gif file name, 20 against hint_secs and 2 against hint_series.
        // Insertion order sets both the row order and the index passed to itemClicked.
        Word word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word);

        Word word1 = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word1);


        Word word2 = new Word("UVK4SjvDoQY", R.string.est_07, R.string.est_07, "est_07.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word2);

        Word word3 = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.est_48, "est_48.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word4);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The monthly flag alone selects between main_pro and main.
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
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);
        }
        // The home id belongs to the up arrow set in onCreate and triggers normal back navigation.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner() {
        // The request always includes DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Reached only for users without the monthly flag; the listener set afterwards has empty
        // callbacks.
        mBottomBanner.loadAd(request);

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

        //Resume Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        //Pause Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Destroy Ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
