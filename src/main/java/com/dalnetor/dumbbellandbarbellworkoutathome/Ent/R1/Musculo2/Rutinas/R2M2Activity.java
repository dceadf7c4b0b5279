/*
 * Shows one workout routine as a single-column list of three exercises, which prepareWordsList
 * puts into wordsList and AdapterRutina displays. A tap on a row reaches itemClicked, which copies
 * that exercise's fields into the "spWords" preferences and then opens DetailRAct to read them.
 * Subscription flags in the "MyPrfDB" preferences decide whether onCreate loads or hides the
 * bottom banner ad, and which menu onCreateOptionsMenu inflates. The banner is looked up in
 * onCreate, then resumed, paused and destroyed along with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas;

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
 * onCreate registers this class as the adapter's listener, so row taps arrive in itemClicked.
 */
public class R2M2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Holds the subscription flags read by getSubscribeItemValueFromPref, kept apart from the
     * "spWords" file that hands data to the detail screen.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter; itemClicked indexes it with the adapter position, so position
     * 0 is the first Word added in prepareWordsList.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    AdapterRutina mRecyclerAdapter;
    /**
     * onCreate opens this on "spWords", and itemClicked reuses it for every tap.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Set in onCreate whether or not an ad is requested, so onResume, onPause and onDestroy
     * forward to it in both cases.
     */
    private AdView mBottomBanner;

    private Context mContext;
    TextView t_level, t_nEjercicios;
    //Constants
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Unwritten keys default to false, so a user with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously, so a following getSubscribeItemValueFromPref call sees the new
     * flag.
     */
    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, flag);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        // Inicializa los controles
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This count is fixed text; it matches the three Words that prepareWordsList adds, so
        // change both together.
        t_nEjercicios.setText("3");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_2);

        // ADS - BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Versiones PRO
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag picks the branch. When it is true the banner is hidden and no
            // ad is requested, and the nested biyearly and yearly checks set the same GONE state
            // again. When it is false the ad loads whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // This is the only path that requests an ad.
            setUpBottomBanner();
        }

        //set toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar runs first so that the getSupportActionBar calls below refer to this
        // toolbar.
        setSupportActionBar(mToolBar);
        // Tapping the up arrow sends android.R.id.home to onOptionsItemSelected, which finishes
        // the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas2);

        // Variables de sesión
        mSharedPreferences = getSharedPreferences("spWords", 0);   //spWords es nombre de sp, lo lee DetailRAct

        wordsList = new ArrayList<>(); //lista de palabras

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador); //recycle viewer
        // The list is still empty here; prepareWordsList fills it at the end of onCreate, before
        // the first layout pass.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList); //instancia
        mRecyclerView.setHasFixedSize(true);  // fixed size

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); //default animator

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1)); //grilla con 1 columna
        mRecyclerView.setAdapter(mRecyclerAdapter); //inicializa el adapter

        prepareWordsList();  //fill list
    } // fin onCreate

    // MAIN enviar variables
    @Override
    public void itemClicked(View view, int position) {
        // pasa los valores al activity DetailRAct
        Word w = wordsList.get(position);

        // Collects every field the detail screen needs from the tapped Word.
        final int titulo = w.getTitulo();
        final int cantidad = w.getCantidad();
        final int series = w.getSeries();
        final String cantidad_a = w.getCantidad_a();
        final String series_a = w.getSeries_a();
        final String gif = w.getGif();
        final String video = w.getVideo();
        final int texto = w.getTexto();

        // Session variables
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so all eight values are stored before DetailRAct starts and reads
        // them; each tap overwrites the previous exercise's values under the same keys.
        mEditor.commit();

        // The Intent carries no extras; the detail screen gets its data only through the
        // preferences written above.
        Intent i = new Intent(getApplication(), DetailRAct.class);
        startActivity(i);
    }

    // VALORES
    private void prepareWordsList() {
        // obtiene los textos del String.xml

        Word w = new Word("4O2HCJJOR-8", R.string.barra_m2_8, R.string.barra_m2_8, "barra_m2_8.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        // Entries are added in display order, so this one is position 0 in itemClicked; each one
        // pairs "15" with R.string.hint_reps and "4" with R.string.hint_series.
        wordsList.add(w);

        w = new Word("CLnDaIuiq_0", R.string.man_m2_11,R.string.man_m2_11, "man_m2_11.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(w);

        w = new Word("EsdA3JnQwq8",R.string.man_m2_1, R.string.man_m2_1, "man_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(w);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The monthly flag alone decides between main_pro and main.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu); // menu
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Share opens a chooser with a plain-text store link and consumes the event.
        if (i == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // This branch and the next start their activities without returning, so control goes on to
        // the home check and ends in super.onOptionsItemSelected.
        if(i == R.id.action_versiongold) {
            Intent versionGold = new Intent(this, SubsActivity.class);
            startActivity(versionGold);
        }

        if(i == R.id.otrasapps) {
            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW with a web URI lets the system choose an app to open the developer page.
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            this.startActivity(otrasapps);
        }

        // The up arrow enabled in onCreate closes this screen and returns to the previous one on
        // the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ADS
    // Sets up the bottom banner ad.
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }
    // Ads Resume
    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the banner so its ad refresh restarts; the null check skips this
        // when the field was never set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // Ads Pause
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the banner's ad activity while the screen is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // Ads Destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity ends, even if no ad was ever
        // requested.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
