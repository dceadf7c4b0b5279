/*
 * Presents a fixed thirteen-exercise routine in a single-column list under a header, a toolbar and
 * an ad banner. Subscription flags stored as booleans in "MyPrfDB" are read both in onCreate, to
 * hide or load the banner, and in onCreateOptionsMenu, to choose between the pro and the standard
 * menu. A row tap copies the chosen Word's fields under fixed keys into the "spWords" preference
 * file and only then starts DetailRAct. onResume, onPause and onDestroy forward to the AdView so
 * that the ad follows the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas;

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

public class R5M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private List<Word> wordsList;
    private Context mContext;
    TextView t_level, t_nEjercicios;

    /**
     * Holds the hand-off file "spWords", which is written on each row tap. It is distinct from
     * PREF_FILE, where subscription state lives.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a new editor on each tap; nothing else uses it.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Identifies a device that the ad request marks for test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private Toolbar mToolBar;

    /* Returns the property object */
    private SharedPreferences getPreferenceObject(){
        // Mode 0 equals Context.MODE_PRIVATE, which keeps the file private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    /* Return the Preference Editor for editing the property objects */
    private SharedPreferences.Editor getPreferenceEditObject(){
        // Each call returns a new editor, so edits made through one editor are not visible to
        // another until one of them is committed.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return sp.edit();
    }

	/* Name of the preference file holding the subscription flags */
    public static final String PREF_FILE="MyPrfDB";

    /**
     * Returns false for any key never stored, which the callers treat as "not subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String ItemId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ItemId,false);
    }

    /**
     * Stores the flag with a synchronous commit, blocking the calling thread until the write
     * finishes. The success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String ItemId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ItemId ,value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All ids used below must exist in this shared layout. The header text, count and image
        // are constants for this routine.
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count; it must match the thirteen Word entries added in prepareWordsList,
        // because nothing computes it from the list.
        t_nEjercicios.setText("13");

        ImageView imageRutina = (ImageView) findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.rutina_7);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Visibility hinges on the monthly flag alone. If it is true the banner is set to GONE
        // regardless of biyearly and yearly. If it is false setUpBottomBanner runs even when
        // biyearly or yearly is true. Example: monthly=false and biyearly=true still shows ads.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to dereference because the toolbar was installed as the action bar on the previous
        // line. Enabling home-as-up routes the arrow to android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas5);



        mSharedPreferences = getSharedPreferences("spWords",0);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty; prepareWordsList adds the rows
        // at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        // This activity is the click listener, so taps reach itemClicked with the row position.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // A span count of 1 gives one item per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View v, int position) {
        // Trusts the adapter's position to be within 0..size-1; anything else throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The same keys are rewritten on every tap, so only the latest exercise is kept in
        // "spWords".
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Because commit blocks until written, the stored values are in place when the next line
        // starts DetailRAct.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Rows are shown in the order they are added here. Every entry uses musculo_5 as its label,
     * hint_reps with "15" and hint_series with "1"; only the video id, title resource and gif name
     * vary.
     */
    private void prepareWordsList(){
        Word word = new Word("ImbwIYYQu18", R.string.barra_m3_26,
                R.string.musculo_5, "barra_m3_26.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word);

        Word word2 = new Word("ImbwIYYQu18", R.string.barra_m3_26,
                R.string.musculo_5, "barra_m3_26.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word2);

        // Adding or removing an entry changes the list length, so the "13" literal set in onCreate
        // must be changed with it.
        Word word3 = new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.musculo_5, "man_m3_7.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word3);

        Word word4 = new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.musculo_5, "man_m3_8.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word4);

        Word word5 = new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.musculo_5, "man_m3_9.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word5);

        Word word6 = new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.musculo_5, "man_m3_10.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word6);

        Word word7 = new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.musculo_5, "man_m3_11.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word7);

        Word word8 = new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.musculo_5, "man_m3_12.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word8);

        Word word9 = new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.musculo_5, "man_m3_14.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word9);

        Word word10 = new Word("KAyAw02knWM", R.string.barra_m3_22,
                R.string.musculo_5, "barra_m3_22.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word10);

        Word word11 = new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_5, "man_m3_20.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word11);

        Word word12 = new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.musculo_5, "man_m3_21.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word12);

        // Carries the same arguments as the last entry of R4M4Activity's routine.
        Word word13 = new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif",
                R.string.hint_reps,"15", R.string.hint_series,"1");
        wordsList.add(word13);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks the menu with the same rule as the banner: main_pro when the monthly flag is true,
        // otherwise main. Returning true lets the menu be displayed.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else{
            getMenuInflater().inflate(R.menu.main, menu);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share id is checked first and consumed by returning true; all other ids go through
        // the else branch.
        int id = item.getItemId();
        if(id == R.id.action_share){
            // A plain-text ACTION_SEND shown through a chooser lets the user pick the receiving
            // app.
            Intent intenEnviar = new Intent(Intent.ACTION_SEND);
            intenEnviar.setType("text/plain");
            intenEnviar.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intenEnviar, "Share with"));
            return true;
        } else {
            // This branch and the next one start an activity without returning, so control
            // continues to the home check and then to super.onOptionsItemSelected.
            if (id == R.id.action_versiongold) {
                startActivity(new Intent(this, SubsActivity.class));
            }
            if (id == R.id.otrasapps) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(i);
            }

            // Handles the toolbar up arrow by finishing this activity, returning to whatever
            // screen is beneath it on the back stack.
            if (item.getItemId() == android.R.id.home) {
                Log.i("ActionBar", "Atrás!");
                finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Runs only when the monthly flag is false. It loads an ad request tagged with DEVICE_ID as a
     * test device, then sets a listener whose callbacks are empty.
     */
    private void setUpBottomBanner(){


        // Include test devices.

        AdRequest adRequest  = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load an ad into the AdMob banner view.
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


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle event to the AdView. The null check covers a layout lacking the
        // banner view, and a banner hidden as GONE is still forwarded these calls.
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
        // Releases the AdView's resources as the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
