/*
 * Shows one stretching routine as a four-row, single-column list. It follows the same flow as its
 * sibling routine screens, with its own title and exercise values. A tap stores the chosen
 * exercise in the "spWords" preferences file and then opens DetailRAct. Subscription flags from
 * "MyPrfDB" control whether the bottom ad banner is requested or hidden, and which menu is
 * inflated. The list is created before the adapter, so the two share one list, and it is filled at
 * the end of onCreate. The banner is paused, resumed and destroyed along with the activity.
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

public class R9M1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * itemClicked reads this list by adapter position, so its order must match the rows on screen.
     */
    private List<Word> wordsList;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Given to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Context mContext;
    private AdView mBottomBanner;

    /**
     * Mode 0 equals Context.MODE_PRIVATE. This file holds the subscription booleans keyed by the
     * SubsActivity ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * Defaults to false, so a key that was never saved means the user is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() saves synchronously on the calling thread.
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
        // Must equal the number of entries added in prepareWordsList, which is four.
        t_nEjercicios.setText("4");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_1);

        /** BANNER ***/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag chooses the branch. True hides the banner without any ad
        // request, and false calls setUpBottomBanner.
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
        // Taps on that arrow arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);/*Para que se vea la flecha de "atras"*/
        getSupportActionBar().setTitle(R.string.rutinas9);

        // A separate file that carries only the fields of the last tapped exercise.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // The adapter is constructed with this very list. Since it is filled before the first
        // layout pass, the four rows appear without a notify call.
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);/*Mejora el rendimiento del RecycleView*/
        mRecyclerAdapter.setListener(this);/*Per a que es capte a la classe adapter quan fan click al mateix adapter*/
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid one column wide.
        mRecyclerView.setLayoutManager(new GridLayoutManager (this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        /*Execute the method that creates the ArrayList with all values*/
        prepareWordsList();
    }

    /*OnClick sobre l'adapter (pinchar sobre una targeta sencera) --> ClickListener del Adapter*/
    @Override
    public void itemClicked(View view, int position) {

        // Valid positions on this screen are 0 to 3.
        Word word = wordsList.get(position);

        int word_titulo = word.getTitulo();
        int word_cantidad = word.getCantidad();
        int word_series = word.getSeries();
        String word_cantidad_a = word.getCantidad_a();
        String word_series_a = word.getSeries_a();
        String word_gif = word.getGif();
        String word_video = word.getVideo();
        int word_texto = word.getTexto();

        // All eight keys are rewritten on every tap, so the previous exercise's values are
        // replaced.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", word_titulo);
        mEditor.putInt("cantidad", word_cantidad);
        mEditor.putInt("series", word_series);
        mEditor.putString("cantidad_a", word_cantidad_a);
        mEditor.putString("series_a", word_series_a);
        mEditor.putString("gif", word_gif);
        mEditor.putString("video", word_video);
        mEditor.putInt("texto", word_texto);
        // The synchronous commit completes before startActivity, so the stored values exist when
        // DetailRAct starts.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Each Word gets a video id string, title and description string resources, and a gif file
     * name. It then gets the hint_secs resource with its value and the hint_series resource with
     * its value. All four entries use "15", with series of 2, 1, 2 and 1.
     */
    private void prepareWordsList() {
        Word word = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.Desc_est_05, "est_05.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.Desc_est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mirrors the banner check: monthlyId true inflates main_pro, and false inflates main.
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
        // Returning true lets the menu be shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens a chooser to share plain text and returns true to stop further handling.
        if (id == R.id.action_share){
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
            return true;

        }
        // This branch and the next one have no return, so after starting their activity they
        // continue to the home check and then to super.onOptionsItemSelected.
        if (id == R.id.action_versiongold){
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);
        }
        if (id == R.id.otrasapps){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(i);
        }
        // The up arrow comes through here and calls onBackPressed, the same as the back button.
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

        // Reached only when the monthly flag was false in onCreate.
        mBottomBanner.loadAd(adRequest);

        /*Create the Ad listener*/
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks have empty bodies, so loaded and closed events trigger nothing.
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

        // The banner field is set in onCreate even when it is hidden, so it is resumed here either
        // way. The check guards only against the view missing from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing stops the banner's extra work while the activity is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Destroying the AdView here frees its resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

}
