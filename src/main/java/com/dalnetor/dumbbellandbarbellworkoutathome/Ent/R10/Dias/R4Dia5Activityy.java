/*
 * Lists the exercises for one routine day and opens a detail screen for the entry the user
 * selects. onCreate sets the header text, image and toolbar title, hides the ad banner or requests
 * an ad depending on the monthly subscription flag in "MyPrfDB", and binds wordsList to a
 * one-column RecyclerView before adding four Word entries to it. A tap stores the chosen Word's
 * fields under fixed keys in "spWords" and then launches DetailRAct. Menu handling and banner
 * lifecycle forwarding follow the same pattern as in the other day screens.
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

/**
 * Implements the adapter's click callback; onCreate passes this activity to setListener, so row
 * taps come back through itemClicked.
 */
public class R4Dia5Activityy extends AppCompatActivity implements AdapterRutina.ClickListener{

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private Context mContext;

    TextView t_level, t_nEjercicios;

    /**
     * Opened with mode 0, which is private mode. Its keys are the SubsActivity subscription ids
     * and its values are booleans.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the id was never stored, which puts the screen on the ad-supported path.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Uses a fresh editor from the same file and commits it synchronously.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //Advertize
    private AdView mBottomBanner;
    /**
     * Handed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded and must agree with the four entries built in prepareWordsList.
        t_nEjercicios.setText("4");


        ImageView ImageView = (ImageView) findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.rutina_10);

        //Banner Advertize
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If the monthly flag is set, the banner is hidden and the inner checks only repeat that.
        // If it is not set, setUpBottomBanner runs and the biyearly and yearly flags are never
        // read.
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

        // Installing the toolbar first is what makes getSupportActionBar() return it; the enabled
        // home arrow is handled in onOptionsItemSelected.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia5);

        // Holds only the exercise picked last; it is a different file from the subscription flags.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter and this activity share the wordsList reference that prepareWordsList
        // populates.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 gives one item per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter, and nothing notifies the adapter afterwards.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Indexes wordsList directly, so the position must fall within its four entries.
        Word w = wordsList.get(position);
        int titulo = w.getTitulo();
        int cantidad = w.getCantidad();
        int series = w.getSeries();
        String cantidad_a = w.getCantidad_a();
        String series_a = w.getSeries_a();
        String gif = w.getGif();
        String video = w.getVideo();
        int texto = w.getTexto();

        // Each click writes the same eight keys, so only the latest selection survives.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // Synchronous commit ensures the values are stored before DetailRAct starts.
        mEditor.commit();

        // The Intent has no extras; the exercise details reach the next screen only through
        // "spWords".
        Intent s = new Intent(getApplication(), DetailRAct.class);
        startActivity(s);

    }

    private void prepareWordsList() {
        // Each entry pairs a video id and a gif name with string resources. The reps value is "15"
        // for all four, and the series values are "5", "4", "4" and "4" in order.
        Word words = new Word("K7hIN0ZyAao",
                R.string.barra_m7_2, R.string.barra_m7_2,
                "barra_m7_2.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "5");

        wordsList.add(words);

        words = new Word("Cav2_2N9-d8",
                R.string.barra_m7_4, R.string.barra_m7_4,
                "barra_m7_4.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "4");

        wordsList.add(words);

        words = new Word("9-x4Zf7mwJk",
                R.string.barra_m7_6, R.string.barra_m7_6,
                "barra_m7_6.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "4");

        wordsList.add(words);

        words = new Word("I4uDAyk25nw",
                R.string.barra_m7_8, R.string.barra_m7_8,
                "barra_m7_8.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "4");

        wordsList.add(words);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The monthly flag alone chooses main_pro over main; when it is false, main is used
        // regardless of the biyearly and yearly flags.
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

        // Shares a plain-text store link through a chooser and reports the item as handled.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        // There is no return after this or the otrasapps branch, so both continue to the home
        // check and end with the superclass result.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The up arrow finishes this activity and returns to whichever screen is below it on the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Reached only when the monthly flag is false; the request marks DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both overridden callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }//setUpBottomBanner

    @Override
    protected void onResume() {
        super.onResume();
        // The banner reference is set in onCreate even when it is hidden, so these forwards also
        // run for subscribed users.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
