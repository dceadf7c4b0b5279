/*
 * Shows one workout routine as a single-column list of twelve exercises and opens a detail screen
 * for whichever one is tapped. onCreate fills in the header text and image, uses stored
 * subscription flags to either hide the bottom ad banner or load it, sets up the toolbar, attaches
 * AdapterRutina to the RecyclerView and then fills the list the adapter holds. A tap comes back
 * through itemClicked, which copies the chosen Word's fields into the "spWords" preferences file
 * and then starts DetailRAct. Subscription flags live in a separate "MyPrfDB" file, and the same
 * flags also pick the options menu, while the banner's pause, resume and destroy follow the
 * activity's lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas;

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
 * Registers itself with the adapter through setListener(this), so taps on rows arrive in
 * itemClicked.
 */
public class R8M6Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    private RecyclerView mRecyclerView;
    TextView t_level, t_nEjercicios;
    AdapterRutina mRecyclerAdapter;
    /**
     * The same list instance is handed to the adapter and indexed by itemClicked, so its order is
     * the position order of the rows.
     */
    private List<Word> wordsList;
    private Context mContext;
    private AdView mBottomBanner;
    /**
     * Holds the "spWords" file that itemClicked writes into; this is a different file from
     * PREF_FILE.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;
    /**
     * Name of the preferences file that holds the subscription flags read and written by the
     * helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false when the key was never written, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * commit writes synchronously before returning; the key is whatever name the caller passes,
     * and getSubscribeItemValueFromPref reads it from the same file.
     */
    public void saveSubscribeItemValueToPref(String time, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(time, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_7);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a literal and is not computed from wordsList, so it must be kept in step
        // with prepareWordsList by hand: 12 here for the twelve entries added there.
        t_nEjercicios.setText("12");

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_5);


        mBottomBanner = (AdView) this
                .findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch. When it is true the banner is hidden, and the
        // biyearly and yearly checks, reached only inside that branch, hide it again. When it is
        // false the banner loads whatever the other two flags hold; for example, monthly false
        // with yearly true still shows ads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Enabling home-as-up makes the toolbar arrow report android.R.id.home, which
        // onOptionsItemSelected handles by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        // Must be assigned before any tap can reach itemClicked, which writes through it.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter but still inside onCreate, so the entries are in the adapter's
        // list before the screen is first drawn.
        prepareWordsList();

    }

    /**
     * The adapter supplies the position, which must be a valid index into wordsList or get throws.
     * Every field is written under a fixed key, replacing the values left by the previous tap.
     */
    public void itemClicked(View view, int position) {
        Word mTime = wordsList.get(position);

        int titulo = mTime.getTitulo();
        int cantidad = mTime.getCantidad();
        int series = mTime.getSeries();
        String cantidad_a = mTime.getCantidad_a();
        String series_a = mTime.getSeries_a();
        String gif = mTime.getGif();
        String video = mTime.getVideo();
        int texto = mTime.getTexto();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit finishes the write before DetailRAct is started; the intent itself carries no
        // extras.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Adds twelve fixed entries in list order. Each entry uses the same muscle resource, a GIF
     * file named after its title resource, and the strings "15" and "1" next to the reps and
     * series hint resources.
     */
    private void prepareWordsList() {
        Word mWord = new Word("x05hmkmEVc8", R.string.man_m7_31,
                R.string.musculo_7,
                "man_m7_31.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("6m0WZ5g9RyI", R.string.man_m7_30,
                R.string.musculo_7,
                "man_m7_30.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("a66ub9xeb40", R.string.man_m7_29,
                R.string.musculo_7,
                "man_m7_29.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("K7hIN0ZyAao", R.string.barra_m7_2,
                R.string.musculo_7,
                "barra_m7_2.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("CpQdOYwppbw", R.string.barra_m7_9,
                R.string.musculo_7,
                "barra_m7_9.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("5pr-9FUZFX0", R.string.barra_m7_12,
                R.string.musculo_7,
                "barra_m7_12.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("lKKARzWTQAY", R.string.man_m7_25,
                R.string.musculo_7,
                "man_m7_25.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("msdFFXKj_Sw", R.string.man_m7_24,
                R.string.musculo_7,
                "man_m7_24.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("UdMloSzhbZc", R.string.man_m7_23,
                R.string.musculo_7,
                "man_m7_23.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("CoQBvYXcNzs", R.string.man_m7_22,
                R.string.musculo_7,
                "man_m7_22.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("M5423gYBkpU", R.string.man_m7_21,
                R.string.musculo_7,
                "man_m7_21.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);

        mWord = new Word("lFpFnrBpZWw", R.string.man_m7_20,
                R.string.musculo_7,
                "man_m7_20.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "1");
        wordsList.add(mWord);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The options menu follows the same rule as the banner: main_pro when the monthly flag is
        // true, main otherwise. The biyearly and yearly checks only run once the monthly flag is
        // already true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    /**
     * The checks run in sequence. Share returns at once. action_versiongold opens SubsActivity
     * with no return, so control passes through the later checks and ends at the superclass call.
     * otrasapps opens a view intent for a store page and also continues. Home finishes the
     * activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // createChooser shows the app picker on every share instead of reusing a default
                // app.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                return true;

            case R.id.action_versiongold:
                Intent intent = new Intent(R8M6Activity.this,
                        SubsActivity.class);
                startActivity(intent);
        }

        switch (item.getItemId()) {
            case R.id.otrasapps:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri
                        .parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(intent);
        }

        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only when the monthly flag is false. The request marks DEVICE_ID as a test device,
     * and the listener is attached after loadAd with both callbacks left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view; a hidden, never-loaded banner is
        // still resumed here.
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
            // Releases the banner after the superclass has run its own teardown.
            mBottomBanner.destroy();
        }
    }
}
