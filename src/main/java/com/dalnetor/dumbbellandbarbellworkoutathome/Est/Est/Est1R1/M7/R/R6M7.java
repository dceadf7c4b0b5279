/*
 * Shows one stretching routine as a single-column list of three exercises, plus a bottom banner ad
 * and a toolbar menu that both depend on subscription flags read from the "MyPrfDB" preferences.
 * onCreate checks the flags, sets up the toolbar and list, and then fills the list. Tapping a row
 * copies that exercise's fields into the "spWords" preferences and starts DetailRAct with no
 * extras. The banner loads only when the monthly flag is false, and its resume, pause and destroy
 * follow the activity's own lifecycle callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R;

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

/**
 * Receives row taps from AdapterEstiramientos through its ClickListener interface; onCreate
 * registers this activity as the adapter's listener.
 */
public class R6M7 extends AppCompatActivity implements AdapterEstiramientos.ClickListener
{
    /**
     * Banner from the layout; it is set to GONE when the monthly flag is true and is otherwise
     * loaded by setUpBottomBanner.
     */
    private AdView mBottomBanner;
    TextView t_level,t_nEjercicios;
    private Context mContext;
    private Toolbar mToolBar;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Passed to AdRequest.Builder.addTestDevice so that the matching device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Opened in onCreate on the "spWords" file, where itemClicked stores the tapped exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter; the order in which prepareWordsList adds entries is the index
     * that itemClicked reads by position.
     */
    private List<Word> wordsList;

    /**
     * Mode 0 is Context.MODE_PRIVATE; this is the file holding the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a device with no stored flag counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning, so a read made right after sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must provide t_level, t_nEjercicios, image, av_bottom_banner, toolbar and
        // reciclador, or the calls below throw a NullPointerException.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the three entries added in prepareWordsList, so the two must change
        // together.
        t_nEjercicios.setText("3");

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check for In-app, starts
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

        mToolBar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so these
        // calls must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas6);

        // Mode 0 (private); this file is separate from "MyPrfDB" and receives the tapped
        // exercise's fields.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a plain one-column vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position)
    {
        // The position comes from the adapter, and anything outside 0 to 2 throws
        // IndexOutOfBoundsException; for example, tapping the second row gives 1, the est_30
        // entry.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // A new editor is made on each tap, and the same eight keys overwrite the values left by
        // any earlier tap.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() stores the values synchronously, so they are written before DetailRAct is
        // started; the intent itself carries nothing.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList()
    {
        // Each Word holds a video id, string resources, a gif file name and value strings ("15",
        // "1"); the rows show in insertion order est_19, est_30, est_40.
        Word word = new Word("8iXx4yTqSSU",R.string.est_19, R.string.Desc_est_19,"est_19.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("O9AK6EPr034",R.string.est_30, R.string.Desc_est_30,"est_30.gif", R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("GvLas8jRofU",R.string.est_40, R.string.Desc_est_40,"est_40.gif", R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // When the monthly flag is true the main_pro menu is used, and otherwise, including when
        // the key is absent, main is inflated; returning true shows the menu.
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Shares the app's store listing link, built from the package name, as plain text through
        // a system chooser.
        if (id == R.id.action_share)
        {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome";
            myIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
            startActivity(Intent.createChooser(myIntent,"Share with"));
            return true;
        }

        if (id == R.id.action_versiongold)
        {
            startActivity(new Intent(this, SubsActivity.class));

        }

        // Opens the developer's store page in whichever app handles the VIEW intent.
        if (id == R.id.otrasapps)
        {
            Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        // The up arrow enabled in onCreate behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Loads the bottom banner ad for users without a subscription.
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false, so a device with that flag set never
        // requests an ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both overrides only call the default callbacks, so the listener adds no behavior.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * Forwards the lifecycle to the AdView; because the view is assigned in onCreate whatever the
     * flags, this also runs while the banner is hidden.
     */
    @Override protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the ad view after super.onDestroy; nothing uses it afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
