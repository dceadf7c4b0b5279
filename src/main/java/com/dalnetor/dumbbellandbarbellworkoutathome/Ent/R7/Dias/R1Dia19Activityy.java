/*
 * Lists the three exercises of one routine day, each entry carrying "12" with the reps hint and
 * "5" with the series hint, and hands the tapped one to DetailRAct. Setup in onCreate runs in a
 * fixed order: header text and image, banner decision from the subscription flags in "MyPrfDB",
 * toolbar, RecyclerView with this activity as click listener, and finally the exercise entries.
 * itemClicked copies the tapped Word into the "spWords" preferences before starting the detail
 * screen, so data travels through that file. Menu creation reuses the subscription check, and
 * lifecycle methods keep the banner paused, resumed and destroyed with the activity.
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

public class R1Dia19Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /*Listado y variables*/

    TextView t_level, t_nEjercicios;

    /**
     * Passed to addTestDevice for each banner request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file for the monthly, biyearly and yearly flags keyed by the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private Context mContext;
    private AdView mBottomBanner;
    private Toolbar mToolBar;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Filled only by prepareWordsList; itemClicked indexes it with the adapter position.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    /*Subscripciones y suscribir usuario*/

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context keeps the file shared across the
        // app's activities.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        // Falls back to false when the key is absent, which counts as not subscribed.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // Synchronous commit of a single boolean flag.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    /*Lista de ejercicios*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        /*MOSTRAR LOS DATOS DE LA CATEGORÍA*/
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina7);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded to "3" to match the three entries from prepareWordsList; adding an exercise
        // needs both updated.
        t_nEjercicios.setText("3");
        ImageView imagen;
        imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.rutina_7);

        /*ANUNCIOS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any flag is true the banner is hidden and no ad is requested; only when all three are
        // false does setUpBottomBanner run.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        // Installs the toolbar as action bar; the following getSupportActionBar calls depend on
        // this having happened first.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia19);

        // Destination for the tapped exercise's fields; opened once here and reused on every tap.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Tells RecyclerView its own size does not depend on the adapter's contents.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Entries are added after the adapter is set but still inside onCreate, before anything is
        // drawn.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // With three entries, valid positions are 0, 1 and 2.
        Word singleWord = wordsList.get(position);

        int titulo = singleWord.getTitulo();
        int cantidad = singleWord.getCantidad();
        int series = singleWord.getSeries();
        String cantidad_a = singleWord.getCantidad_a();
        String series_a = singleWord.getSeries_a();
        String gif = singleWord.getGif();
        String video = singleWord.getVideo();
        int texto = singleWord.getTexto();

        // A fresh editor per tap; the fixed keys overwrite whatever the last tap stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        mEditor.commit();
        // The Intent targets DetailRAct and is started only after the commit above has finished,
        // so the stored values are already in place.
        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    /*Elementos de la lista*/

    private void prepareWordsList() {

        // Video key, the same title resource twice, gif name, then reps hint with "12" and series
        // hint with "5"; the order of adds is the display order.
        Word word1 = new Word("CPpeyvKxMZY", R.string.man_m1_22, R.string.man_m1_22, "man_m1_22.gif", R.string.hint_reps, "12", R.string.hint_series, "5");
        wordsList.add(word1);

        Word word2 = new Word("-ktsf2PhS5s", R.string.man_m1_23, R.string.man_m1_23, "man_m1_23.gif", R.string.hint_reps, "12", R.string.hint_series, "5");
        wordsList.add(word2);

        Word word3 = new Word("MbcGvCkS6js", R.string.man_m1_24, R.string.man_m1_24, "man_m1_24.gif", R.string.hint_reps, "12", R.string.hint_series, "5");
        wordsList.add(word3);


    }

    /*Menu supcripciones*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Subscribers see main_pro, others main; returning true keeps the menu visible.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Shares the store link as plain text; the chooser lets the user pick the receiving app.
        if (id == R.id.action_share) {

            String data="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            // Crear el Intent
            Intent enviarIntent = new Intent(Intent.ACTION_SEND);
            // Establecer la carga de datos en el Intent
            enviarIntent.setType("text/plain");
            // Este atributo de texto de extra es el principal.
            // almacena datos para su uso.
            enviarIntent.putExtra(Intent.EXTRA_TEXT, data);
            // Botón de la compartición en su aplicación.
            startActivity(Intent.createChooser(enviarIntent,"Share with"));
            return true;

        }

        if(id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        // Opens the developer's store page through an ACTION_VIEW intent with a web URI.
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // Up navigation just finishes this activity and returns true to mark the event handled.
        if (item.getItemId() == android.R.id.home) { // ir a la activity anterior
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /*Publicidad*/
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID as test device and loads it into the banner; the
        // listener is attached after loadAd is called.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
        // After onCreate the field is set even for subscribers, so these calls reach a hidden
        // banner too.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
