/*
 * Shows one stretching routine as a single-column list of four exercises. Tapping a row copies
 * that exercise's fields into the "spWords" preferences file and opens DetailRAct. Subscription
 * flags read from the "MyPrfDB" preferences file decide whether the bottom ad banner is loaded or
 * hidden, and which options menu is inflated. wordsList is created before the adapter, so both
 * share one list, which prepareWordsList then fills. The banner's lifecycle is forwarded from
 * onResume, onPause and onDestroy.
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

public class R8M1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    /**
     * Rows in display order. itemClicked indexes this list with the adapter position, so it must
     * hold exactly the rows the adapter shows.
     */
    private List<Word> wordsList;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Context mContext;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this file, which is separate
     * from the "spWords" file used to hand off the tapped exercise.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * Returns false for a key that was never written, so a fresh install counts as not subscribed
     * and gets the ad banner and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is saved.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This count is hard-coded and matches the four entries added in prepareWordsList, so it
        // must change whenever they change.
        t_nEjercicios.setText("4");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag picks the branch. When it is true, the banner is set to GONE and
        // no ad request is made. When it is false, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        // Holds only the exercise tapped last, kept apart from the subscription flags in
        // "MyPrfDB".
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // The adapter gets this same list instance. prepareWordsList fills it while onCreate is
        // still running, before the first layout pass, so no notify call is needed.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 turns the grid into a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager (this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        /*Execute the method that creates the ArrayList with all values*/
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The position comes from the adapter. On this screen it ranges from 0 to 3.
        Word word = wordsList.get(position);

        int word_titulo = word.getTitulo();
        int word_cantidad = word.getCantidad();
        int word_series = word.getSeries();
        String word_cantidad_a = word.getCantidad_a();
        String word_series_a = word.getSeries_a();
        String word_gif = word.getGif();
        String word_video = word.getVideo();
        int word_texto = word.getTexto();

        // Every tap overwrites all eight keys, so the file holds only the most recent exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", word_titulo);
        mEditor.putInt("cantidad", word_cantidad);
        mEditor.putInt("series", word_series);
        mEditor.putString("cantidad_a", word_cantidad_a);
        mEditor.putString("series_a", word_series_a);
        mEditor.putString("gif", word_gif);
        mEditor.putString("video", word_video);
        mEditor.putInt("texto", word_texto);
        // commit() finishes the write before startActivity runs, so the values are saved before
        // DetailRAct starts.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }


    /**
     * Each Word takes a video id string, title and description string resources, and a gif file
     * name. It then takes the hint_secs resource with its text value and the hint_series resource
     * with its text value. Here every entry uses "12", and the series are 2, 2, 2 and 1.
     */
    private void prepareWordsList() {
        Word word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.Desc_est_51, "est_51.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("DtLXSt0iyjA", R.string.est_50, R.string.Desc_est_50, "est_50.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "12", R.string.hint_series, "1");
        wordsList.add(word);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // As in onCreate, only monthlyId decides the menu: true inflates main_pro and false
        // inflates main.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true lets the inflated menu be shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share sends plain text through a chooser and ends handling by returning true.
        if (id == R.id.action_share){
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
            return true;

        }
        // This branch and the next one don't return. After starting their activity, control falls
        // through to the home check and then to super.onOptionsItemSelected.
        if (id == R.id.action_versiongold){
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);
        }
        if (id == R.id.otrasapps){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(i);
        }
        // This id comes from the up arrow and is handled like the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*Create the Bottom Banner view*/
    private void setUpBottomBanner() {
        /*Set the AdRequest*/
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //change for the device Id
                .build();

        // Runs only when the monthly flag was false in onCreate.
        mBottomBanner.loadAd(adRequest);

        /*Create the Ad listener*/
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so load and close events have no effect.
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

        // mBottomBanner is assigned in onCreate whatever the subscription state, so even a hidden
        // banner is resumed here. The null check guards only against a layout that has no
        // av_bottom_banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing stops the banner's extra work while the activity is not in front.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Frees the AdView's resources once the activity is finished.
            mBottomBanner.destroy();
        }
    }

}
