/*
 * Shows a fixed list of seven stretching exercises for one routine. Above a single-column
 * RecyclerView it shows a muscle label, an image and an exercise count. onCreate sets up the
 * views, hides the bottom banner for subscribers or loads an ad otherwise, using boolean flags in
 * the "MyPrfDB" preferences, and then fills the list shared with the adapter. A tap on a row
 * stores that exercise's fields under fixed keys in the "spWords" preferences before DetailRAct is
 * opened, so that file is the only hand-off between the two screens. The same subscription flags
 * choose which options menu is inflated.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R;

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

public class R9M2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Created around wordsList in onCreate; it reports taps to itemClicked with the row position.
     */
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Display order of the rows; itemClicked reads the entry at the tapped position directly from
     * here.
     */
    private List<Word> wordsList;
    /**
     * The "spWords" file that itemClicked overwrites on every tap.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;

    private Context mContext;

    private AdView mBottomBanner;
    /**
     * Given to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    TextView t_level, t_nEjercicios;

    /**
     * Mode 0 equals Context.MODE_PRIVATE; each call returns the "MyPrfDB" preferences holding the
     * subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * A new editor on "MyPrfDB" per call; changes persist only after commit or apply.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        editor = pref.edit();
        return editor;
    }

    /**
     * Unset keys read as false, so an absent flag means not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit blocks until the flag is written.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // True when any of the subscriptions is active
    private boolean isSubscribed() {
        // Short-circuit order is monthly, biyearly, yearly; the first true flag ends the check.
        return getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text that matches the seven entries added in prepareWordsList; keep both in step.
        t_nEjercicios.setText("7");
        ImageView musculo = findViewById(R.id.image);
        musculo.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // GONE removes the banner from layout for subscribers; otherwise an ad is requested.
        if (isSubscribed()) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        // The toolbar must be set as action bar before getSupportActionBar can return it.
        setSupportActionBar(mToolBar);
        // Enables the Up arrow, handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<Word>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the rows out in one column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Adds the rows after the adapter is set, into the same list object the adapter holds.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // A position outside 0 to 6 throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int cTitulo = word.getTitulo();
        int cCantidad = word.getCantidad();
        int cSeries = word.getSeries();
        String cCantidad_a = word.getCantidad_a();
        String cSeries_a = word.getSeries_a();
        String cGif = word.getGif();
        String cVideo = word.getVideo();
        int cTexto = word.getTexto();

        // The same eight keys are rewritten on each tap, so only the latest choice survives.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", cTitulo);
        mEditor.putInt("cantidad", cCantidad);
        mEditor.putInt("series", cSeries);
        mEditor.putString("cantidad_a", cCantidad_a);
        mEditor.putString("series_a", cSeries_a);
        mEditor.putString("gif", cGif);
        mEditor.putString("video", cVideo);
        mEditor.putInt("texto", cTexto);
        // Synchronous commit, so the data is stored before DetailRAct starts.
        mEditor.commit();


        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);


    }

    /**
     * Each Word gets a string key, title and description string ids, a gif file name, and two
     * string-id/text pairs. In this routine every entry uses hint_secs with "15" and hint_series
     * with "2".
     */
    private void prepareWordsList() {

        Word word = new Word("57qjmNOJnOk", R.string.est_33, R.string.Desc_est_33, "est_33.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.Desc_est_34, "est_34.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("U01a8u2M8yw", R.string.est_35, R.string.Desc_est_35, "est_35.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("MtL6d-DBt28", R.string.est_36, R.string.Desc_est_36, "est_36.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.Desc_est_37, "est_37.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("3HSs4HsqyOk", R.string.est_38, R.string.Desc_est_38, "est_38.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40, "est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Checked on every menu creation: main_pro for subscribers, main for everyone else.
        if (isSubscribed()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        // True makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();

        // Share returns immediately. The store and other-apps actions fall through the remaining
        // checks and finish at the super call.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }


        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {
            // ACTION_VIEW lets any app that handles the link open the developer page.
            Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent1);
        }

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // The Up arrow acts exactly like the Back key.
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // The request is sent by loadAd. The listener attached after it overrides both callbacks
        // with empty bodies, so nothing reacts to load or close.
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
        // onCreate assigns the banner whether or not it is hidden, so these lifecycle calls still
        // reach it for subscribers. The null check covers a missing view.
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
            // Frees the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
