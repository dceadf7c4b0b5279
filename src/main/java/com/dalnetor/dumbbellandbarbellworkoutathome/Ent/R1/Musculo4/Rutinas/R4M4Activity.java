/*
 * Shows one fixed workout routine as a single-column list of three exercises, with a header, a
 * toolbar and an ad banner. onCreate reads subscription flags from the "MyPrfDB" preference file
 * to decide whether to hide the banner or load it, and onCreateOptionsMenu reads the same flags to
 * pick the menu. Tapping a row copies that exercise's fields into the "spWords" preference file
 * and then opens DetailRAct. The banner's resume, pause and destroy calls follow the activity
 * lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas;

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

public class R4M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private List<Word> wordsList;
    private Context mContext;
    TextView t_level, t_nEjercicios;

    /**
     * Preference file "spWords" that itemClicked writes the tapped exercise into. It is separate
     * from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on every tap and used only inside itemClicked.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to the ad request builder so that the matching device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private Toolbar mToolBar;

    /* Returns the property object */
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    /* Return the Preference Editor for editing the property objects */
    private SharedPreferences.Editor getPreferenceEditObject(){
        // Opens a fresh editor on each call; its changes take effect only once they are committed
        // or applied.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return sp.edit();
    }

	/* Name of the preference file holding the subscription flags */
    public static final String PREF_FILE="MyPrfDB";

    /**
     * Absent keys read as false, so a flag that was never written counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ItemId,false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String ItemId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ItemId ,value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below. The header texts and image are
        // fixed for this routine.
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Literal exercise count, not derived from wordsList. It must be kept equal to the three
        // entries that prepareWordsList adds.
        t_nEjercicios.setText("3");

        ImageView imageRutina = (ImageView) findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.rutina_7);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden,
        // whatever the other two flags hold. When it is false the ad is loaded, even if biyearly
        // or yearly is set. Example: monthly=false and yearly=true loads the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar. The up arrow reports android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);



        mSharedPreferences = getSharedPreferences("spWords",0);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is built around wordsList, which prepareWordsList fills at the end of
        // onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        // Registers this activity so that row taps arrive in itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // A grid with a span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View v, int position) {
        // The position comes from the adapter; a value outside 0..size-1 would throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each tap overwrites the same eight keys, so the file holds only the most recently tapped
        // exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so the values are written before DetailRAct is started on the
        // next line.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Entries appear in the list in insertion order. Every entry pairs hint_reps with "15" and
     * hint_series with "1".
     */
    private void prepareWordsList(){
        Word word = new Word("HApp2x3oACg", R.string.man_m3_1,
                R.string.musculo_5, "man_m3_1.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word);

        Word word2 = new Word("Ty7tQLXEha4", R.string.barra_m3_17,
                R.string.musculo_5, "barra_m3_17.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word2);

        Word word3 = new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word3);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Follows the same monthly-first rule as the banner: main_pro when the monthly flag is
        // true, main otherwise. Returning true makes the menu show.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else{
            getMenuInflater().inflate(R.menu.main, menu);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled and consumed first; the other ids are checked in turn below.
        int id = item.getItemId();
        if(id == R.id.action_share){
            // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app that
            // accepts shared text.
            Intent intenEnviar = new Intent(Intent.ACTION_SEND);
            intenEnviar.setType("text/plain");
            intenEnviar.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intenEnviar, "Share with"));
            return true;
        } else {
            // Neither this branch nor the next one returns, so both fall through to the home check
            // and then to the superclass call.
            if (id == R.id.action_versiongold) {
                startActivity(new Intent(this, SubsActivity.class));
            }
            if (id == R.id.otrasapps) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(i);
            }

            // The toolbar's up arrow closes this screen rather than navigating to a declared
            // parent activity.
            if (item.getItemId() == android.R.id.home) {
                Log.i("ActionBar", "Atrás!");
                finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Called only when the monthly flag is false. It builds an ad request and loads it into the
     * banner, then attaches a listener whose onAdLoaded and onAdClosed callbacks do nothing.
     */
    private void setUpBottomBanner(){


        // Include test devices.

        AdRequest adRequest  = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load an ad into the AdMob banner view.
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
        // The null check guards against a layout without the banner view. A banner hidden by the
        // subscription check still receives these calls.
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
