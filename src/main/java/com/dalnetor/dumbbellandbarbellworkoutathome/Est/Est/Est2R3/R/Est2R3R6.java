/*
 * Shows one stretching routine as a single-column list of nine exercises and, on a tap, hands the
 * chosen exercise to a detail screen. onCreate fills the header texts and image and reads the
 * "MyPrfDB" subscription flags to either hide the bottom banner or request an ad. It then wires
 * the toolbar, the RecyclerView and AdapterEstiramientos, with this activity as the click
 * listener, and finally fills wordsList. itemClicked copies the tapped Word's fields into the
 * "spWords" preferences and starts DetailRAct with an Intent that carries no extras. The same
 * flags choose the options menu, and the banner follows the activity's resume, pause and destroy
 * callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R;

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

public class Est2R3R6 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Bottom ad view found in onCreate; an ad is requested only when the monthly flag is not
     * stored as true, and otherwise the view is set to GONE.
     */
    private AdView mBottomBanner;

    /* GOOGLE ADMOB DEVICE ID FOR TESTING */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level;
    TextView t_nEjercicios;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Data for the adapter; prepareWordsList fills it once, and itemClicked uses the click
     * position as an index into it.
     */
    private List<Word> wordsList;

    private Toolbar mToolBar;

    private RecyclerView mRecyclerView;

    private Context mContext;

    //5- Crear un objeto de detalles SharedPreferences y otro SharedPreferences.Editor
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is taken from mSharedPreferences on every click; it is only used inside
     * itemClicked.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Opens the "MyPrfDB" store that holds the subscription flags; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never written, so a user with no saved purchase counts as
     * unsubscribed and sees the ad.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() blocks until the value is written and returns whether it succeeded; that result is
     * dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean isEnabled) {
        getPreferenceEditObject().putBoolean(key, isEnabled).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        /*Titulo de la activity*/
        String title = getResources().getString(R.string.est2_rutina_3);
        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(title);

        /*Número de ejercicios*/
        String n_ejercicios = "9";
        // A fixed count, not taken from wordsList, so it must be edited by hand to match the nine
        // entries added in prepareWordsList.
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText(n_ejercicios);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_3);


        /* DRAW BOTTOM BANNER AT THE END OF LIST */
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Every branch that hides the banner needs monthlyId to be true, so that flag alone
        // decides the outcome; for example, monthly false with yearly true still reaches
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)&&getSubscribeItemValueFromPref(SubsActivity.biyearlyId)&&getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)&&getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //1.1- Setup toolbar for activity
        //Referenciar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        //Mostrar la toolbar
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns a bar here only because setSupportActionBar ran on the
        // line above; swapping the two lines would throw a NullPointerException.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos6);

        //6- Asignar un string como nombre al documento o archivo de Preferencias
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // The list is created before the adapter is built with it, so the adapter never receives
        // null.
        wordsList = new ArrayList<>();

        //2- Declarar el objeto RecyclerView
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);

        //3- Declarar el objeto Adaptador y pasarle al constructor el contexto y la lista de palabras
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        //4- Poner el RecyclerView, que su tamaño es fijo
        mRecyclerView.setHasFixedSize(true);

        //7- Notificar al adaptador que quien lo escuchará es esta activity
        mRecyclerAdapter.setListener(this);

        //8- Asignar un item animator al recyclerview, esto con el fin de que para cuando se desee agregar
        //o eliminar algún elemento se muestre la animación por default
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //9- Establecer el número de columnas que tendrá el recyclerview
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1)); //1 solo columna

        //10- Enlazar el adaptador al recyclerview
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Preparar mis datos a ser mostrados
        prepareWordsList();
    }

    //11- Implementar el método de la interface para el clic sencillo
    @Override
    public void itemClicked(View v, int position) {

        // position must be in 0..size-1 of wordsList; any other value throws
        // IndexOutOfBoundsException before anything is stored.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();

        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();

        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each click overwrites the same eight keys in "spWords", so only the most recently tapped
        // exercise is kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() writes synchronously, so the values are stored before DetailRAct is started
        // below.
        mEditor.commit();

        // The Intent carries no extras; the selection travels only through the keys written above.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /*Se me preparan todos los datos que se desean mostrar*/
    private void prepareWordsList() {

        // Entries are appended in display order. All nine follow one pattern, with "20" and "2"
        // next to the hint_secs and hint_series resources, and differ only in the leading string,
        // the repeated exercise string resource and the matching gif name.
        Word word = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("gN1D94Ef8ME", R.string.est_43, R.string.est_43, "est_43.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    /* Go Pro Button Hide/Show - START */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The pro menu is used whenever monthlyId is stored as true, whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            // Without the monthly flag the regular menu is inflated; returning true below makes
            // the menu show.
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Sharing builds a plain-text ACTION_SEND and wraps it in a chooser so the user picks the
        // receiving app; returning true marks the item as handled.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,"Share with"));
            return true;
        } else if (id == R.id.action_versiongold) {

            // This branch does not return, so control passes the later checks and ends at
            // super.onOptionsItemSelected.
            startActivity(new Intent(this, SubsActivity.class));
        }

        // Opens a fixed web link through ACTION_VIEW and lets the system pick the app that handles
        // it.
        if (id == R.id.otrasapps){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate reports android.R.id.home and is handled as a back
        // press.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Go Pro Button Hide/Show - END */

    /* GOOGLE ADMOB BOTTOM BANNER - START */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks are empty, so
        // load and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    /* GOOGLE ADMOB BOTTOM BANNER - END */

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner; the null check skips the call when the
        // field holds no view.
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
            // Releases the ad view when the activity is destroyed; it must not be used after this.
            mBottomBanner.destroy();
        }
    }


}
