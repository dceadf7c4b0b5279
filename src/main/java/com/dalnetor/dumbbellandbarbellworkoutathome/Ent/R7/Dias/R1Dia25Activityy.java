/*
 * Builds the exercise list screen for one routine day. onCreate first fills the header with the
 * routine label, a fixed exercise count and an image. It then shows or hides the bottom banner
 * according to a subscription flag and sets up the toolbar with an up arrow. Finally it binds a
 * single-column RecyclerView to wordsList, which prepareWordsList fills with four Word entries. A
 * tap on a row calls back into itemClicked, which copies that entry into the "spWords" preferences
 * and opens DetailRAct, while the options menu reads the same subscription flags as the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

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

/**
 * Implements AdapterRutina.ClickListener so that the adapter can report row taps back to this
 * activity.
 */
public class R1Dia25Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * "spWords" file used for the selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription file through the application context; mode 0 is MODE_PRIVATE, so only
     * this app can read it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user with no stored flag is treated as
     * unsubscribed and gets ads and the normal menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Header labels: t_level gets the routine name and t_nEjercicios gets the number of exercises.
     */
    TextView t_level, t_nEjercicios;

    private Context mContext;

    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner so that the device with this
     * id is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private Toolbar mToolBar;

    /**
     * Handle on the "spWords" file, opened in onCreate; itemClicked writes the tapped exercise
     * into it through mEditor.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter; // Instancio desde AdapterRutina
    private List<Word> wordsList; // Creo una lista desde la categoría Word

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below looks up views inside it.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina7);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is a fixed string rather than wordsList.size(), so it must be changed by hand
        // whenever prepareWordsList gains or loses an entry; it is 4 here, matching the four
        // entries added.
        t_nEjercicios.setText("4");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_7);

        /**
         * Publicidad en el fondo
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Mostrar u ocultar anuncios banner según el estado de suscripcion
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides the branch. If it is true, the banner is hidden and
            // the biyearly and yearly checks only set GONE again. If it is false, the other flags
            // are never read and the banner loads, so monthly false with yearly true still shows
            // ads.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Subscribers make no ad request, since loadAd is called only from setUpBottomBanner.
            setUpBottomBanner();
        }

        /*
         * ToolBar
         */
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar set on the line above; the up arrow enabled here
        // arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia25); // Opcional

        /*
         * Creating new ArrayList
         */
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        // The adapter below receives this list while it is still empty; prepareWordsList fills it
        // at the end of onCreate.
        wordsList = new ArrayList<>();

        /*
         * Recycler
         */
        mRecyclerView = findViewById(R.id.reciclador); // Vinculo con su id
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList); // Entrego datos al adaptador

        // Tells RecyclerView that its own size does not change with the adapter's contents, so
        // item changes need not trigger a relayout of the whole view.
        mRecyclerView.setHasFixedSize(true);
        // Registers this activity as the ClickListener, so row taps reach itemClicked with the
        // row's position.
        mRecyclerAdapter.setListener(this); // SAgrego el setListener a la detección del click en el CardView
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The order in which entries are added here is the row order and the index that
        // itemClicked uses.
        prepareWordsList(); // Agrego información a la lista

    }

    /**
     * Receives the tapped row's position, which indexes wordsList directly; it must lie between 0
     * and 3 here, or get throws IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        // Obtenemos que elemento se está presionando con el click:
        Word word = wordsList.get(position); // Obtenemos ese elemento de la lista wordsList

        /*
         * Obtenemos la Información que vamos a pasar de un elemento a otro - Usando sharedPreferences
         */
        int titulo = word.getTitulo();
        // Every field of the entry is read, including the gif file name and the video id, so that
        // the whole exercise can be stored under fixed keys below.
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif= word.getGif();
        String video= word.getVideo();
        int texto = word.getTexto();

        /*
         * Se guarda usando un editor
         */
        mEditor = mSharedPreferences.edit();
        // Each click overwrites the same keys, so the file only holds the last exercise tapped;
        // the Intent below carries no extras, which leaves these keys as the hand-over to the next
        // screen.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so all eight values are written before startActivity runs below.
        mEditor.commit();

        /*
         * Se crea el Intent que lleva a la Actividad DetailRAct.java
         */

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        // This activity is not finished here, so going back from DetailRAct returns to this list.
        startActivity(intent);

    }

    /**
     * Método que define el contenido a cargar
     */
    private void prepareWordsList(){

        /*
         * Cargando lista - Al cargar la Lista también cargamos la información de la categoría Word
         */
        Word wordMan= new Word("yqgVG9zGJmY", R.string.man_m7_1, R.string.man_m7_1, "man_m7_1.gif", R.string.hint_reps,"12", R.string.hint_series, "4");
        // Each Word receives a video id string, the same string resource twice, a gif file name,
        // two hint resources, and "12" and "4" as strings; the arguments must follow the order the
        // Word constructor takes.
        wordsList.add(wordMan); // Agregar a la List

        wordMan= new Word("UsJaPqr7v4E", R.string.man_m7_9, R.string.man_m7_9, "man_m7_9.gif", R.string.hint_reps,"12", R.string.hint_series, "4");
        wordsList.add(wordMan); // Agregar a la List

        wordMan= new Word("ha3olCNhpMc", R.string.man_m7_11, R.string.man_m7_11, "man_m7_11.gif", R.string.hint_reps,"12", R.string.hint_series, "4");
        wordsList.add(wordMan); // Agregar a la List

        wordMan= new Word("WjL79fO2YF4", R.string.man_m7_15, R.string.man_m7_15, "man_m7_15.gif", R.string.hint_reps,"12", R.string.hint_series, "4");
        wordsList.add(wordMan); // Agregar a la List

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu follows the same rule as the banner: main_pro when the monthly flag is true,
        // whatever the other two flags hold, and main otherwise.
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
        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Shares the store link as plain text through the system chooser; returning true marks the
        // item as handled, so super is not called.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }

        // Opens the subscription screen; this branch does not return, so control continues to the
        // later checks and ends in the super call.
        if (id == R.id.action_versiongold) { //Comprar
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);

        }

        // Opens the developer's store page with ACTION_VIEW; like the branch above, it falls
        // through to super.
        if (id == R.id.otrasapps) { //Google Play
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // Boton ir atrás
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow closes this activity and returns to whatever screen started it.
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }

        // Items not handled above, including the two that fell through, go to the framework
        // default.
        return super.onOptionsItemSelected(item);
    }

    /*
     * Agregando publicidad en el fondo
     */
    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request is sent before the listener below is attached; both callbacks are empty, so
        // load and close events change nothing on screen.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed(){
            }
        });

    }

    /** Called when leaving the activity */
    @Override
    protected void onPause() {
        super.onPause();
        // The banner is looked up in onCreate whether or not ads load, so for subscribers pause
        // and resume still reach a hidden banner that never sent a request.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner that onPause paused.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources; the banner must not be used after this point.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
