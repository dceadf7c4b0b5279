/*
 * Shows one stretching routine as a single-column list of four exercises, each built in
 * prepareWordsList as a Word and handed to AdapterEstiramientos, which calls itemClicked back when
 * a row is tapped. A tap copies that Word's fields into the "spWords" preferences and then opens
 * DetailRAct with an Intent that carries no extras. Subscription flags read from "MyPrfDB" decide
 * whether the AdMob bottom banner is loaded and which options menu is inflated. The banner is
 * paused, resumed and destroyed along with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R;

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

public class R3R2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Reassigned on every tap in itemClicked; it holds the editor of the last tap.
     */
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    /**
     * Row order here is the index space for itemClicked's position argument.
     */
    private List<Word> wordsList;
    TextView t_level,t_nEjercicios;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; "MyPrfDB" is the file the subscription flags live in,
     * separate from "spWords".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a fresh install counts as unsubscribed and
     * gets the banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * Writes to the same "MyPrfDB" file the getter reads; commit blocks until the value is written
     * to disk.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        //Assign the textview and the imageview
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_3);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Typed by hand rather than taken from wordsList.size(), so it must be kept equal to the
        // four entries added in prepareWordsList.
        t_nEjercicios.setText("4");

        //Asignamos la imagen
        ImageView iv = (ImageView) findViewById(R.id.image);
        iv.setImageResource(R.drawable.est1_rutina_3);

        //Se carga la publicidad de AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when true the banner is hidden and no ad is
        // requested; when false, setUpBottomBanner loads one whatever the biyearly and yearly
        // flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar; the up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas2);


        // Holds the tapped exercise for the next screen; itemClicked writes into it.
        mSharedPreferences = getSharedPreferences("spWords", 0);


        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Lets RecyclerView skip relayout of itself when adapter contents change, since the list's
        // size does not depend on them.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // A span count of 1 lays the rows out in a single column, like a vertical list.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        // Position is used directly as an index into wordsList, so it must match the order in
        // which prepareWordsList added the rows.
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

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);

        // commit writes synchronously, so all eight values are stored before DetailRAct is started
        // on the next lines.
        mEditor.commit();

        Intent i = new Intent(getApplication(), DetailRAct.class);
        startActivity(i);
    }

    private void prepareWordsList() {
        // Each entry repeats its title resource twice and ends with a series count as a string;
        // these four rows give the routine its exercise count of 4.
        Word word = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word);
        Word word3 = new Word("F1190s7XwEc",R.string.est_17, R.string.est_17, "est_17.gif",R.string.hint_secs,"15", R.string.hint_series,"3");
        wordsList.add(word3);
        Word word31 = new Word("jNmo8GlcSVI", R.string.est_32, R.string.est_32, "est_32.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word31);
        Word word4 = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif",R.string.hint_secs,"15", R.string.hint_series,"3");
        wordsList.add(word4);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the monthly flag chooses between main_pro and main; when it is true, main_pro is
        // inflated once more for each nested flag that is also true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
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

        // Share is the only menu action besides home that returns true at once; the other matches
        // fall through to the later checks.
        if (id == R.id.action_share) {

            Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

            startActivity(Intent.createChooser(share_intent, "Share with"));

            return true;
        }

        // No return follows, so after starting SubsActivity the item still reaches the home check
        // and the superclass call, whose result is returned.
        if (id == R.id.action_versiongold){

            Intent intent = new Intent(this,SubsActivity.class);
            startActivity(intent);

        }

        if (id == R.id.otrasapps ) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(i);
        }

        // Reached through the up arrow enabled in onCreate; it acts like the system back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setUpBottomBanner() {
        // Registers the device id as a test device on the request before loading; the listener set
        // afterwards has empty callbacks, so load and close events change nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check guards the case where findViewById found no banner view; when subscribed,
        // the banner is only hidden, so it is still paused, resumed and destroyed here.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

}
