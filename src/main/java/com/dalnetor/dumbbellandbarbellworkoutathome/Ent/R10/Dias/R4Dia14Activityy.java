/*
 * Lists the five barbell exercises of another routine day in a single-column RecyclerView, under a
 * header with the routine name, image and exercise count. Subscription flags read from "MyPrfDB"
 * decide whether the bottom banner ad loads and which menu resource is inflated. A tap reported by
 * AdapterRutina copies that exercise's Word fields into the "spWords" preferences, then opens
 * DetailRAct. The banner follows the activity's resume, pause and destroy callbacks.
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

public class R4Dia14Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private List<Word> wordsList;
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private Context mContext;

    TextView t_level, t_nEjercicios;
    /**
     * Set in onCreate ahead of setListener, so it is in place before any tap reaches itemClicked.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    //Ads
    private AdView mBottomBanner;
    //Subs
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag never saved reads as false, meaning not subscribed; the banner then loads and the
     * free menu appears.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * Writes the flag under itemId with a synchronous commit() whose boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text that equals the number of Word entries in prepareWordsList; keep them in
        // step.
        t_nEjercicios.setText("5");

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.rutina_10);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The outcome depends on the monthly flag alone: true hides the banner regardless of the
        // biyearly and yearly flags, the inner checks repeating GONE; false sets up the ad even
        // when another flag is stored true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // The toolbar must be installed as the action bar before the following
        // getSupportActionBar() calls can set the up arrow and title.
        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        //Title + Arrow left
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia14);

        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Created empty and passed to the adapter; entries are added only at the end of onCreate
        // by prepareWordsList.
        wordsList= new ArrayList<>();
        //Encontramos reclyclerView en diseño
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        //Lo seteamos con el adaptador
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        //Seteamos el recyclerview (Tamaño Fijo?)
        mRecyclerView.setHasFixedSize(true);
        //Seteamos el listener
        mRecyclerAdapter.setListener(this);
        //Animacion:
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //Le decimos a que layoutmanager lo hará
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);//Columnas
        mRecyclerView.setLayoutManager(mLayoutManager);
        //Lo agregamos al recyclerView con setAdapter
        mRecyclerView.setAdapter(mRecyclerAdapter);
        //Por Ultimo agregamos los datos a la lista
        prepareWordsList();
    }
    /**
     * The position from the adapter is used as an index into wordsList, and the tapped Word's
     * eight fields overwrite the same keys in "spWords" on every tap.
     */
    @Override
    public void itemClicked(View view, int position) {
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
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Synchronous commit() ensures the keys are saved before startActivity launches
        // DetailRAct.
        mEditor.commit();
        Intent goToDetail = new Intent(getApplication(), DetailRAct.class);
        startActivity(goToDetail);
    }

    /**
     * Five entries in display order, each using one string resource twice, a matching gif name and
     * "15" after R.string.hint_reps; the count after R.string.hint_series is 4, 3, 3, 4, 3 for
     * entries one to five.
     */
    private void prepareWordsList(){
        Word word = new Word("0O0t3Ajkv4A", R.string.barra_m1_1,R.string.barra_m1_1,"barra_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("0TdbrRvlJA8", R.string.barra_m1_6,R.string.barra_m1_6,"barra_m1_6.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("CeYL8bJ9ev8", R.string.barra_m1_12,R.string.barra_m1_12,"barra_m1_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("aQBhCmanBe8", R.string.barra_m1_9,R.string.barra_m1_9,"barra_m1_9.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("Pq9ggVDsro4", R.string.barra_m1_2,R.string.barra_m1_2,"barra_m1_2.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }

    //toolbar icons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mirrors the banner rule: monthly false inflates R.menu.main; monthly true inflates
        // R.menu.main_pro, again when biyearly is true, and a third time when yearly is true as
        // well.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Shares the store link as plain text through a chooser titled "Share with" and
            // returns true so no later check runs.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Neither this branch nor the next returns, so control continues to the home check and
        // ends with super.onOptionsItemSelected.
        if(id == R.id.action_versiongold){
            Intent goToSubs = new Intent(this, SubsActivity.class);
            startActivity(goToSubs);
        }
        if(id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }
        // android.R.id.home is the up arrow enabled in onCreate; finish() ends this activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs only when the monthly flag is false; the request registers DEVICE_ID as a test device
     * before loading, and the attached listener's callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        //AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Resume, pause and destroy are passed on to the AdView so its loading stops and restarts with
     * the screen and ends when it is destroyed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
