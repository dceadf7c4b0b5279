/*
 * Shows an eighteen-exercise stretching routine as a single-column list with a header image, a
 * count label, a toolbar and, unless the monthly subscription flag is set, a bottom ad banner.
 * onCreate reads the subscription flags from the "MyPrfDB" preferences, sets up the views and
 * adapter, registers itself as the click listener and then fills wordsList. A tap writes the
 * chosen exercise's fields into the "spWords" preferences and starts DetailRAct, so the hand-off
 * goes through shared keys. The same flags are read again when the options menu is built, and the
 * banner follows the activity's resume, pause and destroy calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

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

import androidx.appcompat.app.ActionBar;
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

public class Est2R1R10Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Handed to AdRequest.Builder.addTestDevice, so a device with this id receives test ads; it
     * has no effect on other devices.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    AdapterEstiramientos mRecyclerAdapter;
    TextView t_level, t_nEjercicios;
    private AdView mBottomBanner;
    private Toolbar mToolBar;
    /**
     * Holds the exercises shown by the adapter; itemClicked indexes it by adapter position, so the
     * add order in prepareWordsList is the on-screen order.
     */
    private List<Word> wordsList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Set in onCreate to the "spWords" file, which is the channel used to pass the tapped exercise
     * on to DetailRAct.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Recreated from mSharedPreferences on every tap; it is kept as a field but only used inside
     * itemClicked.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Reads the "MyPrfDB" file, where subscription flags are stored under the SubsActivity id
     * keys.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
    }

    /**
     * Each call opens a new editor, so a save never carries changes left over from an earlier
     * editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a fresh install counts as unsubscribed and
     * shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, which blocks until the flag is written, so a read right after the call sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level=(TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_1);
        t_nEjercicios=(TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the eighteen add calls in prepareWordsList; changing the list
        // without this label leaves the count wrong.
        t_nEjercicios.setText("18");

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.est2_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when true the view is set to GONE and no ad is
        // requested, whatever the other two flags hold; when false setUpBottomBanner loads an ad.
        // For instance, monthly false with yearly true still shows ads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        // Works because setSupportActionBar above has just installed the toolbar; the enabled up
        // arrow is what later arrives as android.R.id.home.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.estiramientos10);


        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        // Span count 1 gives a single column, so each exercise takes a full-width row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);
        // Row size changes do not resize the RecyclerView itself, which lets it skip a full
        // relayout when items change.
        mRecyclerView.setHasFixedSize(true);


        // Without this registration, taps on rows would not reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Called last, after the adapter is attached, and fills the same list object that was
        // passed to the adapter.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and must lie in 0..17 here; any other value throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int mtitle = word.getTitulo();
        int mcantidad = word.getCantidad();
        int mseries = word.getSeries();
        String mcantidad_a = word.getCantidad_a();
        String mseries_a = word.getSeries_a();
        String mgif = word.getGif();
        String mvideo = word.getVideo();
        int mtexto = word.getTexto();
        // The same eight keys are rewritten on every tap, so the file only ever holds the last
        // exercise chosen.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",mtitle);
        mEditor.putInt("cantidad",mcantidad);
        mEditor.putInt("series",mseries);
        mEditor.putString("cantidad_a",mcantidad_a);
        mEditor.putString("series_a",mseries_a);
        mEditor.putString("gif",mgif);
        mEditor.putString("video",mvideo);
        mEditor.putInt("texto",mtexto);
        // commit is synchronous, so the write has finished before DetailRAct is started and that
        // screen finds the new values when it opens.
        mEditor.commit();

        // The intent carries no extras; DetailRAct gets the exercise only from the "spWords" keys
        // just written.
        Intent intent = new Intent(getApplication(),DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds eighteen entries in display order. Each has an id string, one string resource passed
     * twice, a gif file name, the hint_secs resource with the value "15" and the hint_series
     * resource with "1".
     */
    private void prepareWordsList() {
        // First entry added, so it is the top row and reaches itemClicked as position 0.
        Word word = new Word("eN2tcXLjP0w",
                R.string.est_01,
                R.string.est_01,
                "est_01.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("zKWQrkvFf54",
                R.string.est_02,
                R.string.est_02,
                "est_02.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("DZ3IEME3gsA",
                R.string.est_03,
                R.string.est_03,
                "est_03.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("ydIw8LBEdWA",
                R.string.est_04,
                R.string.est_04,
                "est_04.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("ovXTARl9d9w",
                R.string.est_05,
                R.string.est_05,
                "est_05.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("tY2H-5ohi9Q",
                R.string.est_06,
                R.string.est_06,
                "est_06.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("O9AK6EPr034",
                R.string.est_30,
                R.string.est_30,
                "est_30.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("O9AK6EPr034",
                R.string.est_30,
                R.string.est_30,
                "est_30.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("O9AK6EPr034",
                R.string.est_30,
                R.string.est_30,
                "est_30.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("qov1p-z9yMs",
                R.string.est_10,
                R.string.est_10,
                "est_10.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        // Positions are zero-based and count every add call: this est_10 entry is the tenth added,
        // so a tap on it arrives as position 9.
        wordsList.add(word);

        word = new Word("ervY4lkMtCk",
                R.string.est_11,
                R.string.est_11,
                "est_11.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("V5vSCrZca9A",
                R.string.est_12,
                R.string.est_12,
                "est_12.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("7e3JrYVCCVI",
                R.string.est_13,
                R.string.est_13,
                "est_13.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("xW8eKwn_tbY",
                R.string.est_14,
                R.string.est_14,
                "est_14.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("nbjVR-l42RY",
                R.string.est_15,
                R.string.est_15,
                "est_15.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("odv9Dx2dkv0",
                R.string.est_16,
                R.string.est_16,
                "est_16.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("F1190s7XwEc",
                R.string.est_17,
                R.string.est_17,
                "est_17.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

        // Last entry added, at position 17, which makes eighteen rows in all, matching the count
        // label set in onCreate.
        word = new Word("pkzm1ktbjrc",
                R.string.est_18,
                R.string.est_18,
                "est_18.gif",
                R.string.hint_secs,"15",
                R.string.hint_series, "1");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is chosen by the monthly flag: true inflates main_pro, false inflates main. The
        // bi-yearly and yearly checks run only inside the monthly branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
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
        // Sends plain text through ACTION_SEND and wraps the intent in a chooser, so the user
        // picks which app receives it.
        if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (item.getItemId() == R.id.action_versiongold){
            // The local variable shadows the SubsActivity class name, but the class literal is
            // still resolved as the type, so this starts the subscription screen.
            Intent SubsActivity = new Intent(this, SubsActivity.class);
            startActivity(SubsActivity);
        }
        // Opens an external link with ACTION_VIEW, so the device's handler for that address, such
        // as a browser, shows it.
        if (item.getItemId() == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent);
        }
        // The up arrow enabled in onCreate arrives here and is handled as a back press, returning
        // to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached only when the monthly flag is false; the ad listener callbacks are empty, so loading
     * an ad has no other effect on this screen.
     */
    private void setUpBottomBanner() {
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

    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so these lifecycle
        // calls reach the ad view in both cases.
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
        // Destroying the ad view after super.onDestroy releases its resources once the activity
        // itself is going away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
