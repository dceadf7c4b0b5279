/*
 * Shows a fixed list of seven stretching exercises for one routine. Above a single-column
 * RecyclerView it shows a muscle label, an image and an exercise count. onCreate builds the views,
 * hides or loads the bottom banner depending on subscription flags read from the "MyPrfDB"
 * preferences, and then fills the list the adapter was given. Tapping a row copies that entry's
 * fields into the "spWords" preferences and then opens DetailRAct, so the chosen exercise travels
 * through that preference file rather than through Intent extras. The options menu also depends on
 * the same subscription flags.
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

public class R8M2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Built in onCreate around wordsList; it calls back itemClicked with the tapped position.
     */
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Entries in display order; the position passed to itemClicked indexes straight into this
     * list, so it must stay in the adapter's order.
     */
    private List<Word> wordsList;
    /**
     * Opened on the "spWords" file, which itemClicked overwrites with the chosen exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;

    private Context mContext;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    TextView t_level, t_nEjercicios;

    /**
     * Mode 0 is Context.MODE_PRIVATE; every call looks up the same "MyPrfDB" file that holds the
     * subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Returns a fresh editor on "MyPrfDB" each call; nothing persists until the caller commits or
     * applies it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        editor = pref.edit();
        return editor;
    }

    /**
     * A key that was never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and only returns once the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // True when any of the subscriptions is active
    private boolean isSubscribed() {
        // Short-circuits: checks monthly, then biyearly, then yearly, and stops at the first true
        // flag.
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
        // Hard-coded count that matches the seven entries added in prepareWordsList, so the two
        // must change together.
        t_nEjercicios.setText("7");
        ImageView musculo = findViewById(R.id.image);
        musculo.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscribers get the banner set to GONE so it takes no layout space; everyone else gets
        // an ad request.
        if (isSubscribed()) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which otherwise has no toolbar
        // to return.
        setSupportActionBar(mToolBar);
        // Shows the Up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<Word>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Filled after the adapter is attached, into the same list reference the adapter was
        // given.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Throws IndexOutOfBoundsException for any position outside 0 to 6 of the seven entries.
        Word word = wordsList.get(position);
        int cTitulo = word.getTitulo();
        int cCantidad = word.getCantidad();
        int cSeries = word.getSeries();
        String cCantidad_a = word.getCantidad_a();
        String cSeries_a = word.getSeries_a();
        String cGif = word.getGif();
        String cVideo = word.getVideo();
        int cTexto = word.getTexto();

        // Every tap overwrites the same eight keys, so only the last tapped exercise is kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", cTitulo);
        mEditor.putInt("cantidad", cCantidad);
        mEditor.putInt("series", cSeries);
        mEditor.putString("cantidad_a", cCantidad_a);
        mEditor.putString("series_a", cSeries_a);
        mEditor.putString("gif", cGif);
        mEditor.putString("video", cVideo);
        mEditor.putInt("texto", cTexto);
        // commit is synchronous, so the values are stored before DetailRAct is started below.
        mEditor.commit();


        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);


    }

    /**
     * Each Word gets a string key, title and description string ids, a gif file name, then two
     * string-id/text pairs. Here the pairs are always hint_secs with "15" and hint_series with "1"
     * or "2", alternating and starting from "2".
     */
    private void prepareWordsList() {

        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.Desc_est_14, "est_14.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("57qjmNOJnOk", R.string.est_33, R.string.Desc_est_33, "est_33.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1IJZq3W32Dw", R.string.est_52, R.string.Desc_est_52, "est_52.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("5TSZyxa5C6E", R.string.est_70, R.string.Desc_est_70, "est_70.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("8tOrR8wvCLw", R.string.est_73, R.string.Desc_est_73, "est_73.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("kxjVfecBkgk", R.string.est_74, R.string.Desc_est_74, "est_74.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("bEepjANFN-Y", R.string.est_77, R.string.Desc_est_77, "est_77.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Runs each time the menu is created: subscribers get main_pro, others get main.
        if (isSubscribed()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();

        // Share returns at once. The store and other-apps actions do not return; they fall through
        // the later checks, which fail for their ids, and end at the super call.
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
            // ACTION_VIEW hands the developer page link to whatever app can open it.
            Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent1);
        }

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // Up behaves like the system Back key here.
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // loadAd starts the request. The listener set afterwards has empty callbacks, so load and
        // close events do nothing.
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
        // The banner is looked up in onCreate even for subscribers, so resume, pause and destroy
        // also reach a hidden banner. The null check covers a lookup that found no view.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
