/*
 * Shows one fixed workout routine as a single-column list of exercises and sends a tapped exercise
 * to a detail screen. onCreate fills the header views and reads subscription flags from the
 * "MyPrfDB" preferences to decide whether to hide the bottom ad banner or load an ad. It then
 * wires the toolbar and RecyclerView, with this activity as the click listener, and fills the list
 * last through prepareWordsList. itemClicked copies the chosen exercise's fields into a second
 * preferences file, "spWords", and then starts DetailRAct. Subscription flags and the current
 * selection therefore live in separate files, and the lifecycle callbacks forward resume, pause
 * and destroy to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas;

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

public class Rutina4R8Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level, t_nEjercicios;
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * List handed to the adapter in onCreate and filled by prepareWordsList; itemClicked indexes
     * it by the position the adapter reports.
     */
    private List<Word> wordsList;
    private Context mContext;
    /**
     * Opened in onCreate as "spWords", so it is set before any tap can reach itemClicked.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced on each tap by a fresh editor; it carries nothing from one tap to the next.
     */
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;

    /**
     * Found in onCreate and kept non-null after that, even when hidden, so the lifecycle methods
     * still forward calls to it.
     */
    private AdView mBottomBanner;

    /**
     * Preferences file holding boolean subscription flags under the SubsActivity id keys.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens PREF_FILE through the application context on every call; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on the same file; its changes take effect only once the caller commits
     * them.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {

        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; that result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String itemId,
                                             boolean value) {

        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina4);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The header count is a fixed string and is not derived from the size of wordsList.
        t_nEjercicios.setText("14");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_4);

        mBottomBanner = (AdView)findViewById( R.id.av_bottom_banner );

        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again; when it is false an ad is
        // requested, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility( View.GONE );

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility( View.GONE );

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility( View.GONE );
                }
            }

        }
        else
        {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar was just called, so the action bar is non-null; the up arrow later
        // reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);
        // Mode 0 is private; this file is separate from PREF_FILE and only receives the tapped
        // exercise.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets wordsList while it is still empty; the entries are added by
        // prepareWordsList at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, so it must be 0 to 6 here; position 2, for example,
        // yields the man_m3_10 entry.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each field goes under a fixed key and overwrites the previous selection; commit() stores
        // the values synchronously before startActivity runs.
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
        // The intent carries no extras, so the selection reaches the next screen only through the
        // spWords keys.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);

    }

    /**
     * Builds seven exercises in list order, each with the strings "15" and "2" after the hint
     * resources; itemClicked reads the entry at the tapped index.
     */
    private void prepareWordsList() {
        Word word = new Word("0DKT1f5h0wM",R.string.barra_m3_7, R.string.barra_m3_7, "barra_m3_7.gif", R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("P3wb6cCzHBI",R.string.man_m3_8, R.string.man_m3_8, "man_m3_8.gif", R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("fPjRfkdWDZc",R.string.man_m3_10, R.string.man_m3_10, "man_m3_10.gif", R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("mIqi3sd2oDY",R.string.barra_m3_12, R.string.barra_m3_12, "barra_m3_12.gif", R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("Fw7hQr0gPs0",R.string.man_m3_15, R.string.man_m3_15, "man_m3_15.gif", R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("I_9u5wKirlg",R.string.man_m3_20, R.string.man_m3_20, "man_m3_20.gif", R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("NIODZmelDQI",R.string.barra_m3_6, R.string.barra_m3_6, "barra_m3_6.gif", R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is chosen by the monthly flag alone. When it is true, main_pro is inflated, and
        // inflated again into the same menu for each nested flag that is also true, up to three
        // times in all; otherwise the main menu is used.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }

        } else {

           getMenuInflater().inflate(R.menu.main, menu);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share branch returns at once, while the gold-version and other-apps branches start
        // their activity and then fall through to the later checks and to super.
        int id = item.getItemId();

        if (id == R.id.action_share) {

            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            // ACTION_SEND with type text/plain offers the store link as plain text through a
            // system chooser.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;

        }

        if (id == R.id.action_versiongold) {

            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);
        }

        if (id == R.id.otrasapps) {

            // ACTION_VIEW on this https URI lets the system choose which app opens it.
            Intent logo = new Intent(Intent.ACTION_VIEW);
            logo.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(logo);
        }

        if (item.getItemId()== android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            // finish() closes this screen and returns to the one beneath it in the back stack.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Bottom Banner
    private void setUpBottomBanner() {
        // A new request is built on each call, with DEVICE_ID registered as a test device before
        // build().
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events trigger nothing.
        mBottomBanner.setAdListener(new AdListener(){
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
        // Subscribers still have the banner view, only hidden, so it is resumed, paused and
        // destroyed in every case.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

}
