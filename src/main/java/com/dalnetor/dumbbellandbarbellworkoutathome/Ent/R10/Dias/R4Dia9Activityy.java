/*
 * Shows the fourth exercise list for day 9 of routine 10 and opens a detail screen for whichever
 * exercise is tapped. onCreate builds the header, the toolbar and the list, and shows or hides the
 * bottom ad from a subscription flag. A tap copies that exercise's fields into the "spWords"
 * preferences and then starts DetailRAct. Subscription flags live in a separate preferences file,
 * PREF_FILE, which is read when the screen is built and when its menu is created.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class R4Dia9Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    TextView t_nEjercicios,t_level;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reassigned on every tap from mSharedPreferences ("spWords"), not from PREF_FILE.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    AdapterRutina mRecyclerAdapter;
    private List<Word> wordsList;
    private AdView mBottomBanner;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("4");

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.rutina_10);
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true the banner is hidden, and the
        // biyearly and yearly checks run only inside that branch. When the monthly flag is false
        // or missing, the ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }
        else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia9);


        // This preferences file is the channel to the detail screen: itemClicked writes the chosen
        // exercise here.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(R4Dia9Activityy.this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1 ));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after the adapter is attached and fills the same wordsList object that was passed
        // to the adapter's constructor.
        prepareWordsList();

    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as unsubscribed and
     * gets ads and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so the flag is stored before this call returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }





    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, so it must be within the four entries that
        // prepareWordsList adds.
        Word currentWord = wordsList.get(position);

        int titulo  = currentWord.getTitulo();
        int cantidad  = currentWord.getCantidad();
        int series  = currentWord.getSeries();
        String cantidad_a  = currentWord.getCantidad_a();
        String series_a  = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String urlVideo = currentWord.getVideo();
        int texto = currentWord.getTexto();



        // The string values are stored as they are, and the int values are resource ids taken from
        // the Word.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", urlVideo);
        mEditor.putInt("texto", texto);
        // commit runs synchronously before startActivity, so the values are already written when
        // the detail screen starts; the intent carries no extras, so these keys are all this
        // activity passes to it.
        mEditor.commit();



        Intent i = new Intent(getApplication(), DetailRAct.class);
        startActivity(i);
    }

    private void prepareWordsList() {
        // Four entries are added, matching the "4" shown in t_nEjercicios. The first two are
        // identical except for their last argument, "5" versus "4".
        Word word = new Word("CeYL8bJ9ev8",R.string.barra_m1_12,R.string.barra_m1_12,"barra_m1_12.gif",R.string.hint_reps,"15",R.string.hint_series,"5");
        wordsList.add(word);
        word = new Word("CeYL8bJ9ev8",R.string.barra_m1_12,R.string.barra_m1_12,"barra_m1_12.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("Pq9ggVDsro4",R.string.barra_m1_2,R.string.barra_m1_2,"barra_m1_2.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("0TdbrRvlJA8",R.string.barra_m1_6,R.string.barra_m1_6,"barra_m1_6.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the monthly flag set, main_pro is inflated into the menu once more for each nested
        // flag that is also true. Otherwise main is inflated, and it is the menu that offers the
        // subscription entry.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                MenuInflater inflater2 = getMenuInflater();
                inflater2.inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    MenuInflater inflater3 = getMenuInflater();
                    inflater3.inflate(R.menu.main_pro, menu);
                }
            }
        }
        else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main, menu);
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sends a plain-text link to the app's store page through a chooser and consumes the
        // event.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }


        // Neither this branch nor the next one returns, so after the new activity starts, control
        // falls through to the home check and then to the superclass call.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);

        }

        if (id == R.id.otrasapps) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browse);
        }
        // The toolbar's up arrow, enabled in onCreate, simply finishes this activity and returns
        // to the previous one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar","Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);

    }
    private void setUpBottomBanner() {
        // Register the test device so that only test ads are served to it.
        AdRequest adequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adequest);

        // Both callbacks are empty, so loading or closing the ad causes no further action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    /**
     * Passed to the ad request builder as the test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onResume() {
        super.onResume();
        // The banner view is paused and resumed with the activity even when a subscriber has it
        // hidden; the null check only guards against the layout not providing it.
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
    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed; a banner that was
            // hidden and never loaded is destroyed as well.
            mBottomBanner.destroy();
        }
    }

}
