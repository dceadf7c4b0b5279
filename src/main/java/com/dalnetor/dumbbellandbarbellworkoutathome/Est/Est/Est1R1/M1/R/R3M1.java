/*
 * Lists a fixed three-exercise stretching routine in a single column and, on a tap, hands the
 * chosen exercise to DetailRAct. The handoff goes through the "spWords" preferences file:
 * itemClicked writes every field of the tapped Word there and then starts the detail screen with
 * an intent carrying no extras. Boolean subscription flags in the separate "MyPrfDB" file are
 * checked in onCreate and onCreateOptionsMenu to hide or load the bottom banner and to pick the
 * menu. The banner is resumed, paused and destroyed in step with the activity.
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

public class R3M1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    private AdView mBottomBanner;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Each call fetches the "MyPrfDB" file through the application context; mode 0 equals
     * Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return this.getApplicationContext().getSharedPreferences("MyPrfDB",0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences("MyPrfDB",0).edit();
        return editor;
    }

    /**
     * Unwritten keys read as false, so a user with no stored flags is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue){
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("3");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner; everyone else gets an ad loaded
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Runs whenever the monthlyId flag is false, regardless of biyearlyId and yearlyId: a
            // user with only biyearlyId true still gets an ad, because the inner checks are
            // reached only after monthlyId is true.
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow shown here is delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas3);

        // Kept apart from "MyPrfDB"; itemClicked replaces the exercise keys in this file on each
        // tap.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);


        // Adds the three entries to the list object already passed to the adapter above.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // wordsList is indexed by the adapter's position, so its order must match the rows on
        // screen; a position outside 0 to 2 throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The detail screen reads the chosen exercise from these preferences
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so every key is stored before DetailRAct is launched below.
        mEditor.commit();

        // The intent has no extras; the detail screen gets the exercise only from the "spWords"
        // values just written.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList(){
        // The entries use the text value "12" for each and "2", "1", "2" for the second value;
        // t_nEjercicios is set to "3" by hand in onCreate, so changing the number of entries needs
        // that text updated too.
        Word word = new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40, "est_40.gif", R.string.hint_secs,"12", R.string.hint_series,"2");
        wordsList.add(word);
        Word word2 = new Word("DtLXSt0iyjA", R.string.est_50, R.string.Desc_est_50, "est_50.gif", R.string.hint_secs,"12", R.string.hint_series,"1");
        wordsList.add(word2);
        Word word3 = new Word("d5MZ8qV73pU", R.string.est_51, R.string.Desc_est_51, "est_51.gif", R.string.hint_secs,"12", R.string.hint_series,"2");
        wordsList.add(word3);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the monthlyId flag selects main_pro or main; with biyearlyId or yearlyId also true,
        // main_pro is inflated again into the same menu.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Shares the store listing link as plain text through a system chooser and marks the event
        // handled.
        if(id == R.id.action_share)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intent,"Share with"));
            return true;
        }

        // Neither this branch nor the otrasapps one returns, so after launching its activity
        // control reaches the home check and then super.onOptionsItemSelected, whose result is
        // returned.
        if (id == R.id.action_versiongold){
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }

        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Called from onCreate only when the monthlyId flag is false; the empty listener callbacks
     * mean a loaded or failed ad has no further effect on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // mBottomBanner is set in onCreate, so resume, pause and destroy run on it even when it
        // was hidden for a subscriber and never loaded an ad.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null ){
            // Frees the banner's resources as the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
