/*
 * Shows one fixed stretching routine as a single-column list of five exercises, under a header
 * with a level text, an exercise count and an image. A bottom banner ad is requested only when the
 * monthly subscription flag in the MyPrfDB preferences is false. onCreate builds the header,
 * banner and toolbar, then fills the list shown by AdapterEstiramientos. A row tap comes back
 * through itemClicked, which copies that row's Word fields into the spWords preferences and then
 * opens DetailRAct. The same flag picks the options menu, and the banner's resume, pause and
 * destroy follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Est3R4R6 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to the ad request builder so that this identifier is registered as a test device for
     * the banner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Billing------------------------------
    // Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context is used, so this is the same
        // MyPrfDB file wherever the app opens it by that name.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Opens a new editor on MyPrfDB on each call; nothing is stored until the caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never written yields false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns; its boolean result
     * is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //Billing-------------------------------

    private Context mContext;
    // Banner
    private AdView mBottomBanner;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;

    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Holds the rows in display order; itemClicked indexes it by adapter position.
     */
    private List<Word> wordsList;
    TextView t_nEjercicios;
    TextView t_level;

    /**
     * The spWords file, opened in onCreate, into which itemClicked writes the tapped exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_4);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This count is hard-coded; it matches the five entries that prepareWordsList adds and
        // must change with them.
        t_nEjercicios.setText("5");
        ImageView dejercicios = findViewById(R.id.image);
        dejercicios.setImageResource(R.drawable.est3_rutina_4);

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden (the nested biyearly and
        // yearly checks hide it again), and when false an ad is requested whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which returns null until a toolbar is installed as
        // the action bar.
        setSupportActionBar(mToolBar);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos6);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 lays the rows out in a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after the adapter is attached but still inside onCreate, before the first layout
        // pass reads the data.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // An index outside 0 to size-1 would throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int enttitulo = word.getTitulo();
        int entcantidad = word.getCantidad();
        int entseries = word.getSeries();
        String entcantidad_a = word.getCantidad_a();
        String entseries_a = word.getSeries_a();
        String entgif = word.getGif();
        String entvideo = word.getVideo();
        int enttexto = word.getTexto();

        // Each click takes a new editor and overwrites every key below, so these keys hold only
        // the last tapped exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", enttitulo);
        mEditor.putInt("cantidad", entcantidad);
        mEditor.putInt("series", entseries);
        mEditor.putString("cantidad_a", entcantidad_a);
        mEditor.putString("series_a", entseries_a);
        mEditor.putString("gif", entgif);
        mEditor.putString("video", entvideo);
        mEditor.putInt("texto", enttexto);
        // commit blocks until the values are written, so they are stored before the next activity
        // starts.
        mEditor.commit();

        // The intent carries no extras; the selected exercise exists only in the spWords keys
        // written above.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Each entry takes an id string, an est_ string resource, the matching gif file name, the
     * shared musculo_12 resource, the seconds and series hint resources, and the strings 20 and 2;
     * the order of the adds is the on-screen order and the position itemClicked receives.
     */
    private void prepareWordsList() {
        Word word = new Word("6yqLkZbxQzc", R.string.est_47, R.string.musculo_12, "est_47.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        Word word2 = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.musculo_12, "est_48.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word2);
        Word word3 = new Word("4G_cnf3oEUk", R.string.est_49, R.string.musculo_12, "est_49.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word3);
        Word word5 = new Word("1IJZq3W32Dw", R.string.est_52, R.string.musculo_12, "est_52.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word5);
        Word word6 = new Word("ln7hxwKSUqw", R.string.est_53, R.string.musculo_12, "est_53.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word6);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // The monthly flag alone picks the menu: main_pro when it is set, otherwise main; if
        // biyearly and then yearly are also set, main_pro is inflated again into the same menu.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_pro, m);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                MenuInflater inflater2 = getMenuInflater();
                inflater2.inflate(R.menu.main_pro, m);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    MenuInflater inflater3 = getMenuInflater();
                    inflater3.inflate(R.menu.main_pro, m);
                }
            }
        } else {
            //menu
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main, m);
        }
        // Returning true makes the menu display in either case.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m) {
        int id = m.getItemId();

        // Offers the store-listing text through a chooser and consumes the event.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,"Share with"));

            return true;
        }

        // This branch and the next start their activity without returning, so control goes on to
        // the home check and then to the superclass result.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(browserIntent);
        }
        // The up arrow behaves like the back key here instead of navigating to a declared parent.
        if (m.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(m);
    }

    private void setUpBottomBanner() {

        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        // Both callbacks are empty, so load and close events cause nothing here.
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
        // The banner view is kept even when it was hidden for a subscriber, so it is resumed in
        // both cases.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume so the ad view pauses while the activity is not in front.
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed last; no method here touches it after this.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
