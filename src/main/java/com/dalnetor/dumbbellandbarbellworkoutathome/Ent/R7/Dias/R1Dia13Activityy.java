/*
 * Shows one workout day as a single-column list of four exercises under a fixed routine label and
 * image. onCreate reads subscription flags from the private "MyPrfDB" preference file to choose
 * between hiding the bottom banner and requesting an ad. It then sets up the toolbar and fills the
 * list. Tapping an exercise copies its fields into the separate "spWords" file and opens the
 * detail screen with an intent that carries no extras. The options menu is picked from the same
 * monthly flag, and the banner follows the activity's resume, pause and destroy calls.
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
 * Receives row taps from AdapterRutina through itemClicked, which onCreate registers as the
 * adapter's listener.
 */
public class R1Dia13Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**Declaracion de variables**/
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Backs the adapter; its order is the on-screen order, and itemClicked indexes it with the
     * tapped row's position.
     */
    private List<Word> wordsList;


    private Toolbar mToolBar;
    TextView t_level;
    TextView t_nEjercicios;

    //DeviceID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bound in onCreate; for subscribers it stays in the layout but is set to GONE.
     */
    private AdView mBottomBanner;

    /**
     * Holds the subscription flags keyed by purchase id, kept apart from the "spWords" file used
     * for the tapped exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A purchase id that was never saved reads as false, so a fresh install is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseId) {
        return getPreferenceObject().getBoolean(purchaseId, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String purchaseId, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina7);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count that has to match the entries added in prepareWordsList, four here.
        t_nEjercicios.setText("4");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_7);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Cuando toco el boton de eliminar anuncio, se lo comprueba por aca.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // When the monthly flag is true the banner is hidden and setUpBottomBanner is never
            // called, so no ad request is made.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } //FIN compruebo si la version es rpemium y dejo o no de mostrar el anuncio
        else {
            // Reached when the monthly flag is false or was never saved.
            setUpBottomBanner();
        }






        //Inicializo la barra de opciones
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        //Se agrega al título con el botón < de Atrás
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after setSupportActionBar so the title and the up arrow go to this toolbar.
        getSupportActionBar().setTitle(R.string.dia13);

        // Second preference file, used as the hand-off for the exercise chosen in itemClicked.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        /**Creacion del objeto para el reciclador**/
        wordsList = new ArrayList<Word>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Declares that the RecyclerView's own size does not depend on its contents, so item
        // changes need no re-measure of the view itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 turns the grid into a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter and must be a valid index into wordsList, or get throws
        // IndexOutOfBoundsException.
        Word objeto = wordsList.get(position);

        int titulo = objeto.getTitulo();
        int cantidad = objeto.getCantidad();
        int series = objeto.getSeries();
        String cantidad_a = objeto.getCantidad_a();
        String series_a = objeto.getSeries_a();
        String gif = objeto.getGif();
        String video = objeto.getVideo();
        int texto = objeto.getTexto();

        // A fresh editor per tap; every key is overwritten, so only the last tapped exercise is
        // kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() finishes the write before the detail activity is started on the next line.
        mEditor.commit();

        // No extras are put on the intent; the chosen exercise travels only through the "spWords"
        // keys written above.
        Intent intent= new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Builds the exercises in display order. Each Word gets a video id, the same title resource
     * twice, a gif file name, then a reps hint with "12" and a series hint with the series count.
     */
    private void prepareWordsList() {
        Word word;

        // Series counts run 4, 4, 3, 3 across the four entries, while reps stay at 12.
        word = new Word("s1ITydKLGhA" , R.string.man_m3_9, R.string.man_m3_9, "man_m3_9.gif", R.string.hint_reps,"12", R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("fPjRfkdWDZc" , R.string.man_m3_10, R.string.man_m3_10, "man_m3_10.gif", R.string.hint_reps,"12", R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("HzSHOATeY6s" , R.string.man_m3_11,R.string.man_m3_11,  "man_m3_11.gif", R.string.hint_reps,"12", R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("8f2bA4XKaGY" , R.string.man_m3_12,  R.string.man_m3_12, "man_m3_12.gif", R.string.hint_reps,"12", R.string.hint_series,"3");
        wordsList.add(word);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // A true monthly flag selects the main_pro menu; a false or missing one falls to the
            // main menu.
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }

        } //FIN compruebo si la version es premium y elijo el menu
        else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            // Shares the app's store link as plain text through a system chooser and consumes the
            // click.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share with"));

            return true;

        }

        // Opens the subscription screen; this branch and the next do not return, so the click
        // still reaches the home check and then super.
        if (id == R.id.action_versiongold) {

            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }


        if (id == R.id.otrasapps) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);

        }

        // The up arrow enabled in onCreate closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {

        // Builds the request and registers the device matching DEVICE_ID as a test device, so that
        // device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //ADS
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener is attached after loadAd has already been called.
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
     * Forwards the lifecycle to the AdView even when it is hidden, since a subscriber's banner is
     * still bound and non-null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner after the activity's own teardown has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
