/*
 * Shows a fixed list of three stretching exercises in a one-column RecyclerView. Tapping a row
 * writes that exercise's fields into the "spWords" preferences and opens DetailRAct, and the
 * intent carries no extras, so those keys are the only hand-off. Subscription state comes from a
 * separate "MyPrfDB" preferences file. The monthly flag there decides whether the bottom banner is
 * hidden or an ad is requested, and whether the pro or normal menu is inflated. The banner's
 * pause, resume and destroy calls follow the activity lifecycle.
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
 * Implementing AdapterEstiramientos.ClickListener lets the adapter route row taps to itemClicked
 * once onCreate has called setListener(this).
 */
public class R4R6 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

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
     * Holds the "spWords" file, which is separate from the "MyPrfDB" file that holds the
     * subscription flags; itemClicked writes the tapped exercise here.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Mode 0 is MODE_PRIVATE, and the application context reaches the same named file as any other
     * activity in the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Each call returns a new editor; nothing is stored until the caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        editor = pref.edit();

        return editor;
    }

    /**
     * A key that was never stored reads as false, so a device with no saved purchase state is
     * treated as not subscribed and gets the banner and normal menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_4);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is literal text and has to be kept equal to the number of entries added in
        // prepareWordsList, which is three here.
        t_nEjercicios.setText("3");

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_4);

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is set GONE and no ad request is made; when it
        // is false or missing, setUpBottomBanner loads an ad into the visible banner.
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
        // The getSupportActionBar calls below rely on this call having installed the toolbar as
        // the action bar.
        setSupportActionBar(mToolBar);
        //Permitir la flecha hacia atrás
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Título que se ve la toolbar
        getSupportActionBar().setTitle(R.string.rutinas6);

        //INSTANCIAR SHAREDPREFERENCES
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        //Nueva lista
        wordsList = new ArrayList<>();
        //Instanciar la vista del reciclador
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        //Inicializar RecyclerAdapter
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Fixed size tells RecyclerView that item changes don't resize the view itself, so it can
        // skip a full relayout.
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
        // The position from the adapter indexes wordsList directly, so it has to be a valid index
        // into the list built by prepareWordsList.
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // A new editor is taken on every tap, and the same keys are overwritten each time, so only
        // the most recently tapped exercise stays stored.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);


        // commit is synchronous, so the values are already stored when startActivity on the next
        // lines creates DetailRAct.
        mEditor.commit();

        // No extras are attached, so DetailRAct receives the chosen exercise only through the
        // spWords keys written above.
        Intent launchDetail = new Intent(getApplication(), DetailRAct.class);
        startActivity(launchDetail);

    }


    /**
     * Every entry follows one argument pattern: a short id string, the same string resource twice,
     * the matching gif file name, R.string.hint_secs with "15", and R.string.hint_series with "4".
     * Only the id, resource and gif differ between entries.
     */
    private void prepareWordsList(){
        Word word;

        word = new Word( "sp28oU5Iiac", R.string.est_41,
                R.string.est_41, "est_41.gif", R.string.hint_secs, "15",
                R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word( "-5gda_AtYeU", R.string.est_42,
                R.string.est_42, "est_42.gif", R.string.hint_secs, "15",
                R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word( "gN1D94Ef8ME", R.string.est_43,
                R.string.est_43, "est_43.gif", R.string.hint_secs, "15",
                R.string.hint_series, "4");
        wordsList.add(word);

    }


    //Obtener el menú (Compartir)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The same monthly flag as in onCreate chooses main_pro when true and main otherwise.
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


        // Returning true makes the inflated menu visible.
        return true;
    }




    //Acciones del menú: compartir, suscripción, otras apps y volver
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.setType("text/plain");
            mIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            // createChooser shows the system picker every time instead of reusing a default
            // sharing app.
            startActivity(Intent.createChooser(mIntent, "Share with"));
            return true;
        }


        // The subscription and other-apps branches don't return. After starting their activity,
        // control continues to the home check and then to the superclass call.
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
        // android.R.id.home is the up arrow enabled in onCreate, and here it acts the same as the
        // back button.
        if (itemId == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the request with DEVICE_ID as a test device and loads it into the banner. This runs
     * only from onCreate, and only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the bottom banner Ad.
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events cause no change.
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
        // The banner is assigned in onCreate whether or not it is hidden, so it is paused even
        // when GONE, which stops its refresh while the activity is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner paused in onPause once the activity is back in the foreground.
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's ad resources. It runs after super.onDestroy, and the view must
            // not be used afterwards.
            mBottomBanner.destroy();
        }
    }
}
