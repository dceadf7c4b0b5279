/*
 * Lists five stretching exercises in a single-column RecyclerView. Tapping one stores its title,
 * amounts, gif, video and text in the "spWords" preferences and starts DetailRAct, which gets no
 * intent extras, so the preferences carry the selection. The monthly subscription flag, read from
 * the "MyPrfDB" preferences, controls both banner visibility and which menu resource is inflated.
 * The banner is paused, resumed and destroyed in step with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R;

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

/**
 * Acting as AdapterEstiramientos.ClickListener routes row taps to itemClicked after onCreate
 * registers this activity with setListener.
 */
public class R4R7 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    TextView t_level;
    TextView t_nEjercicios;

    private Context mContext;

    //Banner
    private AdView mBottomBanner;
    //Toolbar
    private Toolbar mToolBar;

    //RecyclerView y SharedPreferences
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;

    /**
     * Holds the "spWords" preferences, which are distinct from the "MyPrfDB" subscription file,
     * and receives the tapped exercise's data in itemClicked.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Mode 0 is MODE_PRIVATE, and going through the application context opens the same named file
     * that other activities use.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Returns a fresh editor on every call, and its changes take effect only when committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        editor = pref.edit();

        return editor;
    }

    /**
     * Defaults to false, so a flag that was never saved counts as not subscribed, which leads to
     * an ad request and the normal menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_4);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The number is hard-coded text and must match the five entries added by prepareWordsList;
        // adding or removing an entry means changing it too.
        t_nEjercicios.setText("5");

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_4);

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner without requesting any ad. A false or absent flag
        // goes to setUpBottomBanner, which loads an ad into the still-visible banner.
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

        //Asignar la toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar before the getSupportActionBar calls
        // that follow can set its up arrow and title.
        setSupportActionBar(mToolBar);
        //Permitir la flecha hacia atrás
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Título que se ve la toolbar
        getSupportActionBar().setTitle(R.string.rutinas7);

        //INSTANCIAR SHAREDPREFERENCES
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        //Nueva lista
        wordsList = new ArrayList<>();
        //Instanciar la vista del reciclador
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        //Inicializar RecyclerAdapter
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Declaring a fixed size lets RecyclerView skip resizing itself when its items change.
        mRecyclerView.setHasFixedSize(true);
        //Asignar la escucha a la vista definida en adaptador
        mRecyclerAdapter.setListener(this);
        //Asignar animación al reciclador
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //Asignar layout al reciclador (Vertical/Horizontal)
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        //Asignar adaptador al reciclador
        mRecyclerView.setAdapter(mRecyclerAdapter);


        //Rellenar la lista de ejercicios
        prepareWordsList();
    }

    //Método para ir al ejercicio seleccionado
    @Override
    public void itemClicked(View view, int position) {
        //Obtener datos de la palabra seleccionada
        Word word = wordsList.get(position);
        // The adapter's position is used as an index into wordsList, so it must fall within the
        // five entries added by prepareWordsList.
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // A new editor is opened per tap, and the keys are reused, so each tap replaces the
        // previous exercise's stored values.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);


        // The synchronous commit finishes before startActivity, so DetailRAct is created after the
        // values are saved.
        mEditor.commit();

        // With no extras on the intent, DetailRAct learns which exercise was picked only from the
        // spWords keys above.
        Intent launchDetail = new Intent(getApplication(), DetailRAct.class);
        startActivity(launchDetail);

    }


    /**
     * All five entries share one shape: a short id string, one string resource given twice, the
     * gif named after it, R.string.hint_secs with "15", and R.string.hint_series with "3". Only
     * the id, resource and gif name change between entries.
     */
    private void prepareWordsList(){
        Word word;


        word = new Word( "7e3JrYVCCVI", R.string.est_13,
                R.string.est_13, "est_13.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word( "xW8eKwn_tbY", R.string.est_14,
                R.string.est_14, "est_14.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word( "nbjVR-l42RY", R.string.est_15,
                R.string.est_15, "est_15.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word( "odv9Dx2dkv0", R.string.est_16,
                R.string.est_16, "est_16.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word( "l_7_rmnNufQ", R.string.est_20,
                R.string.est_20, "est_20.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

    }


    //Obtener el menú (Compartir)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses the same monthly flag as onCreate: when true, main_pro is inflated, and when false
        // or absent, main is inflated.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else{
            getMenuInflater().inflate(R.menu.main, menu);
        }


        // Returning true lets the menu be displayed.
        return true;
    }




    //Acciones del menú: compartir, suscripción, otras apps y volver
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Menu ids are compared in turn, and the share branch returns as soon as it has started
        // the chooser.
        if (id == R.id.action_share) {
            Intent mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.setType("text/plain");
            mIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            // Wrapping the send intent in createChooser makes the user pick a target app on each
            // share.
            startActivity(Intent.createChooser(mIntent, "Share with"));
            return true;
        }


        // Neither this branch nor the other-apps branch returns. After starting its activity, each
        // falls through to the home check and the superclass call.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {//Abrir sección en Google Play
            Intent update = new Intent(Intent.ACTION_VIEW);
            update.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(update);
        }


        //Botón hacia atrás del Action Bar
        int itemId = item.getItemId();
        // The home id belongs to the toolbar up arrow enabled in onCreate, which is handled like a
        // press of the back button.
        if (itemId == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called only from onCreate when the monthly flag is false. It builds an ad request that lists
     * DEVICE_ID as a test device and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the bottom banner Ad.
        mBottomBanner.loadAd(adRequest);

        // The listener is set after the load has started, and neither callback does anything, so
        // ad events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    protected void onPause() {
        super.onPause();
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so this pause also
        // runs for a GONE banner and halts its ad refresh.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Restarts the banner that onPause paused whenever the activity returns to the
            // foreground.
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Frees the banner's ad resources after super.onDestroy, and the banner must not be
            // touched again once this runs.
            mBottomBanner.destroy();
        }
    }
}
