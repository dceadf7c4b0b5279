/*
 * Shows one stretching routine as a single-column list of four exercises. When one is tapped, it
 * hands that exercise to DetailRAct through the "spWords" preferences file. onCreate fills the
 * header, decides on the ad banner from subscription flags in "MyPrfDB", sets up the toolbar, and
 * binds the RecyclerView to wordsList before prepareWordsList adds the entries. The adapter calls
 * back into itemClicked, which copies the Word at that position into preferences and then starts
 * the detail screen. The same flags choose the options menu, and the lifecycle methods pass
 * resume, pause and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R;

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
 * Implements AdapterEstiramientos.ClickListener so the adapter can report taps by position, and
 * that position indexes wordsList directly.
 */
public class Est2R6R4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * List handed to the adapter in onCreate; its order is the order of the add calls in
     * prepareWordsList, and itemClicked relies on adapter positions matching it.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private Context mContext;
    TextView t_level, t_nEjercicios;
    /**
     * Opened on the "spWords" file in onCreate and written by itemClicked; it is a separate file
     * from the "MyPrfDB" subscription store.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterEstiramientos mRecyclerAdapter;

    //Preferencias de usuario
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every caller
        // here reaches the same "MyPrfDB" file.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    //Objeto editor to enable to modify the pref
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Returns a fresh editor on each call, so a put only persists if commit or apply is called
        // on that same editor.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    //Obtener booleano desde suscripciones
    public boolean getSubscribeItemValueFromPref(String item) {
        // A flag that was never saved reads as false, which leads onCreate to load the banner and
        // onCreateOptionsMenu to inflate the plain menu.
        return getPreferenceObject().getBoolean(item, false);
    }

    //Guardar booleano desde suscripciones
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and returns only after the write, so a read right after it
        // sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //---------------------------------------------------------------------------------------
    //test devide publicidad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //objeto de banera
    private AdView mBottomBanner;

    //---------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_6);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Literal count shown in the header; it must be kept in step with the number of entries
        // added in prepareWordsList, currently four.
        t_nEjercicios.setText("4");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_6);

        //Banner de publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding and loading. When it is true the banner
        // goes GONE whatever the other two flags hold, and when it is false setUpBottomBanner runs
        // even if the biyearly or yearly flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // setSupportActionBar must come first, because before it getSupportActionBar returns null
        // and the next two calls would throw a NullPointerException.
        setSupportActionBar(mToolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos4);

        //Setting Shared Preferences
        mSharedPreferences = getSharedPreferences("spWords", 0);

        // The list is created empty and given to the adapter before it holds any entries;
        // prepareWordsList fills it as the last step of onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout of itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Est2R6R4.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    //---------------------------------------------------------------------------------------
    @Override
    public void itemClicked(View view, int i) {
        // The position comes from the adapter; List.get throws IndexOutOfBoundsException if it
        // falls outside wordsList.
        Word vo = wordsList.get(i);
        //Enviar datos del objeto
        int mTitulo;
        mTitulo = vo.getTitulo();

        int mCantidad;
        mCantidad = vo.getCantidad();

        int mSeries;
        mSeries = vo.getSeries();

        String mCantidad_a;
        mCantidad_a = vo.getCantidad_a();

        String mSeries_a;
        mSeries_a = vo.getSeries_a();

        String mGif;
        mGif = vo.getGif();

        String mVideo;
        mVideo = vo.getVideo();

        int mTexto;
        mTexto = vo.getTexto();

        //Recoger datos del array posicion i
        mEditor = mSharedPreferences.edit();
        // Each tap overwrites the same eight keys, so the file only ever holds the last exercise
        // tapped.
        mEditor.putInt("titulo", mTitulo);
        mEditor.putInt("cantidad", mCantidad);
        mEditor.putInt("series", mSeries);
        mEditor.putString("cantidad_a", mCantidad_a);
        mEditor.putString("series_a", mSeries_a);
        mEditor.putString("gif", mGif);
        mEditor.putString("video", mVideo);
        mEditor.putInt("texto", mTexto);
        // commit blocks until the values are stored, and it runs before startActivity, so the keys
        // already hold this exercise when DetailRAct is launched.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {
        Word word;
        
        // Each entry passes the same string resource twice, and pairs "20" with hint_secs and "2"
        // with hint_series. The gif name follows the resource name, for example est_44 with
        // "est_44.gif".
        word = new Word("CpBV6pFicXs", R.string.est_44, R.string.est_44,
                "est_44.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45,
                "est_45.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("yuGOh58qSu0", R.string.est_46, R.string.est_46,
                "est_46.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51,
                "est_51.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

    }

    //---------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Activacion menu pro/no pro
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // With the monthly flag true, main_pro is inflated; with it false, the plain main menu
            // is inflated and the other two flags are never read.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    //---------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share sends plain text through a system chooser and consumes the event by returning
        // true.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        //suscribe
        if (id == R.id.action_versiongold) {
            // There is no return here, so control falls through to the home check and then to
            // super.onOptionsItemSelected.
            startActivity(new Intent(Est2R6R4.this, SubsActivity.class));
        }

        //otras apps
        if (id == R.id.otrasapps) {
            // ACTION_VIEW with a web URI lets the system choose a browser or store app to open it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }

        // android.R.id.home is the Up arrow enabled in onCreate; here it behaves the same as the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //---------------------------------------------------------------------------------------
    //Publicidad Banner Listener
    private void setUpBottomBanner() {
        // Reached only from onCreate when the monthly flag is false; the request carries DEVICE_ID
        // as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    //---------------------------------------------------------------------------------------
    //Publicidad
    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed whenever it was found in the layout, including when it is GONE for
        // subscribers.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner after super.onPause, so ad refresh stops while the activity is not in
        // the foreground.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AdView.destroy ends the banner's own work when the activity is destroyed; no other code
        // touches mBottomBanner after this.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
