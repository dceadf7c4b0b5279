/*
 * Shows a fixed list of seven entries in a single-column RecyclerView, with a title, an entry
 * count and a header image set in onCreate. Subscription flags read from the "MyPrfDB" preference
 * store decide whether a bottom banner ad is loaded and which options menu is inflated. Tapping an
 * entry copies its fields into the separate "spWords" store and then starts DetailRAct, so the two
 * screens share data through preferences rather than Intent extras. The banner's resume, pause and
 * destroy calls follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R;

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

public class R6M1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * Passed to the ad request builder in setUpBottomBanner to register a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Context mContext;
    private Toolbar mToolBar;
    private AdView mBottomBanner;

    /**
     * Reassigned from mSharedPreferences on every tap in itemClicked, so onCreate must have set
     * that store first.
     */
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;

    private SharedPreferences mSharedPreferences;
    /**
     * The list given to the adapter; itemClicked indexes it by adapter position, so its order must
     * match what is shown.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;

    TextView t_level, t_nEjercicios;

    /**
     * Opens "MyPrfDB" with mode 0, the value of Context.MODE_PRIVATE; this store holds the
     * subscription flags, kept apart from "spWords".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Returns a fresh editor on the same "MyPrfDB" store on each call; nothing is stored until
     * commit or apply is called on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences opn = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return opn.edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored flag is treated as not
     * subscribed and gets the banner and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String prefName) {
        return getPreferenceObject().getBoolean(prefName, false);
    }

    /**
     * commit() blocks until the write finishes and returns whether it succeeded; that result is
     * ignored here.
     */
    public void saveSubscribeItemValueToPref(String prefName, boolean prefVal) {
        SharedPreferences.Editor edt = getPreferenceEditObject();
        edt.putBoolean(prefName, prefVal);
        edt.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the seven entries prepareWordsList adds; adding or removing an entry
        // there means changing this text too.
        t_nEjercicios.setText("7");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        //Build Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone picks the branch: true hides the banner and requests no ad, while
        // false or missing loads one. The biyearly and yearly checks run only inside the true
        // branch and set the same GONE state.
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

        //Build Toolbar
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran just
        // before; the up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas6);

        // Store that itemClicked fills with the tapped entry's fields before opening the detail
        // screen.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single column, one entry per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after the adapter is attached and fills the list that was passed to the adapter's
        // constructor.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position is used directly as an index; here only 0 to 6 are valid, and anything else
        // throws IndexOutOfBoundsException.
        Word currentWord = wordsList.get(position);
        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();

        // Each tap overwrites the same eight keys, so the store only ever holds the most recently
        // tapped entry.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() rather than apply() finishes the write before startActivity below, so the
        // values are stored before the next screen is launched.
        mEditor.commit();
        // The Intent carries no extras; the entry's data reaches the next screen only through
        // "spWords".
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList(){

        // Every entry passes R.string.hint_secs with "15" and R.string.hint_series with "1"; the
        // order of these add calls is the on-screen order that itemClicked indexes.
        final Word word = new Word("ydIw8LBEdWA", R.string.est_04,R.string.Desc_est_04,"est_04.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word);
        final Word word5 = new Word("ovXTARl9d9w",R.string.est_05,R.string.Desc_est_05,"est_05.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word5);
        final Word word01 = new Word("O9AK6EPr034", R.string.est_30,R.string.Desc_est_30,"est_30.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word01);
        final Word word11 = new Word("gNMPV1MlQ-o",R.string.est_39,R.string.Desc_est_39,"est_39.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word11);
        final Word word15 = new Word("GvLas8jRofU",R.string.est_40,R.string.Desc_est_40,"est_40.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word15);
        final Word word12 = new Word("DtLXSt0iyjA",R.string.est_50,R.string.Desc_est_50,"est_50.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word12);
        final Word word16 = new Word("d5MZ8qV73pU",R.string.est_51,R.string.Desc_est_51,"est_51.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word16);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Follows the banner rule: a true monthly flag inflates main_pro, and a false or missing
        // one inflates main; returning true lets the menu show.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else
        {
            getMenuInflater().inflate(R.menu.main, menu);
        }


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The share and home branches return true; the action_versiongold and otrasapps branches
        // do not return, so after starting their activity control goes on through the later checks
        // to super.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            // Wrapping the send Intent in a chooser titled "Share with" makes the user pick a
            // target app each time.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }


        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {
            final Intent vint = new Intent(Intent.ACTION_VIEW);
            vint.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(vint);
        }
        // The up arrow is handled by logging and calling onBackPressed, which closes this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /***** INIT BANNER AD */
    private void setUpBottomBanner() {
        // Called only from onCreate when the monthly flag is false; the built request registers
        // DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both callbacks are empty, so load and close events
        // change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /***** PAUSE / RESUME AD */

    @Override
    protected void onResume() {
        super.onResume();

        // Resume any Banner Ad
        if (mBottomBanner != null) {
            // mBottomBanner is set in onCreate even for subscribers, so resume, pause and destroy
            // also run on a hidden banner that never requested an ad.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause any Banner Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy any Ad
        if (mBottomBanner != null) {
            // The null check covers a layout without av_bottom_banner, where findViewById returns
            // null.
            mBottomBanner.destroy();
        }


    }
}
