/*
 * Shows one stretching routine as a single-column list of exercises, under a header, a toolbar and
 * an ad banner that subscribers don't see. onCreate reads the subscription flags from the
 * "MyPrfDB" preferences, sets up the toolbar, attaches AdapterEstiramientos to wordsList and then
 * fills that list with hard-coded Word entries. A tap on a row comes back through itemClicked,
 * which copies that Word's fields into the "spWords" preferences and then opens DetailRAct, so the
 * selection reaches the next screen through that file rather than through intent extras. The
 * lifecycle callbacks pass resume, pause and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R;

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
 * Registers itself with the adapter in onCreate, so row taps come back to itemClicked.
 */
public class Est3R1R2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    //Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * This is the same list instance the adapter holds; the positions given to itemClicked index
     * into it, so its order is the on-screen order.
     */
    private List<Word> wordsList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Opened on "spWords" in onCreate and written in itemClicked, so it is set before any row can
     * be tapped.
     */
    private SharedPreferences mSharedPreferences;
    private android.content.SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;

    //Subs, Gets y Sets
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the app-wide "MyPrfDB" file; mode 0 is the value of
        // Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device that never stored a flag counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is dropped here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout; otherwise findViewById returns null
        // and the following call fails.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_1);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a fixed string and is not derived from wordsList.
        t_nEjercicios.setText("7");

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_1);

        //Add Banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag changes the outcome. When it is true the banner is hidden and
        // never loaded, and the nested checks set the same GONE state. When it is false the banner
        // loads, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            //Add Banner
            setUpBottomBanner();
        }

        // Configure to Toolbar Action Bar
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null because setSupportActionBar has just been given the
        // toolbar. Home-as-up makes the arrow deliver android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos2);


        // This file is separate from "MyPrfDB" and only carries the tapped exercise to DetailRAct.
        mSharedPreferences = getSharedPreferences ("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives the list before it is filled; prepareWordsList fills it at the end
        // of this method.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and indexes wordsList directly.
        Word word = wordsList.get(position);

        int at_titulo = word.getTitulo();
        int at_cantidad = word.getCantidad();
        int at_series = word.getSeries();

        String at_cantidad_a = word.getCantidad_a();
        String at_series_a = word.getSeries_a();

        String at_gif = word.getGif();
        String at_video = word.getVideo();
        int at_texto = word.getTexto();

        // Each click gets a new editor and overwrites the same keys, so spWords only holds the
        // most recently tapped exercise.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", at_titulo);
        mEditor.putInt("cantidad", at_cantidad);
        mEditor.putInt("series", at_series);

        mEditor.putString("cantidad_a", at_cantidad_a);
        mEditor.putString("series_a", at_series_a);

        mEditor.putString("gif", at_gif);
        mEditor.putString("video", at_video);
        mEditor.putInt("texto", at_texto);
        // commit blocks until the values are written, so they are stored before DetailRAct is
        // started below.
        mEditor.commit();

        // No extras are attached; the selection travels only through the spWords keys written
        // above.
        Intent startIntent = new Intent(getApplication(), DetailRAct.class);
        startActivity(startIntent);
    }

    /**
     * Appends eight entries in display order. Apart from the first string, the title resource and
     * the gif name, every argument is the same in all of them, including "20" and "1".
     */
    private void prepareWordsList() {
        Word word = new Word("O9AK6EPr034",R.string.est_30, R.string.musculo_2,"est_30.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("57qjmNOJnOk",R.string.est_33, R.string.musculo_2,"est_33.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("PHLJ1BD58q0",R.string.est_34, R.string.musculo_2,"est_34.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("U01a8u2M8yw",R.string.est_35, R.string.musculo_2,"est_35.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("MtL6d-DBt28",R.string.est_36, R.string.musculo_2,"est_36.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8",R.string.est_37, R.string.musculo_2 ,"est_37.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("3HSs4HsqyOk",R.string.est_38, R.string.musculo_2,"est_38.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("GvLas8jRofU",R.string.est_40, R.string.musculo_2,"est_40.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

    }


    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The monthly flag alone chooses main_pro over main.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Inflate the menu; this adds items to the action bar if it is present.
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }

        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);

        }
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Only the share and home branches return early. The other matched ids fall through the
        // later checks to the superclass call, whose result is returned.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            // The chooser makes the user pick a target app each time instead of using a default.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // There is no return, so control continues to the home check and then to
        // super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent startIntent = new Intent(this, SubsActivity.class);
            startActivity(startIntent);
        }
        if (id == R.id.otrasapps) {
            Intent startIntent = new Intent(Intent.ACTION_VIEW);
            startIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(startIntent);
        }
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Bottom AdView
    private void setUpBottomBanner(){
        // Add test devices
        final AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request registers DEVICE_ID as a test device, so only that device is served test
        // ads.
        mBottomBanner.loadAd(adRequestBottom);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing
            }

            @Override
            public void onAdClosed() {
                // Do nothing
            }
        });
    }

    // Resume AdView, if there is one.
    @Override
    protected void onResume() {
        super.onResume();
        // The field is null only if the layout lacks av_bottom_banner. resume runs even for a
        // subscriber's banner, which is hidden and was never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }

    }

    // Pause AdView, if there is one.
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused together with the activity so it doesn't keep working in the
            // background.
            mBottomBanner.pause();
        }
    }

    // Destroy AdView, if there is one.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the AdView once the activity ends; it runs after super.onDestroy.
            mBottomBanner.destroy();
        }
    }
}
