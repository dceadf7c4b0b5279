/*
 * Shows a seven-exercise workout routine in a single-column RecyclerView and hands the tapped
 * exercise to DetailRAct. Setup in onCreate sets the header and toolbar, loads a bottom banner
 * unless the stored monthly subscription flag is true, attaches an AdapterRutina that reports taps
 * back here, and then adds the exercises. itemClicked looks up the Word at the tapped position,
 * saves its fields under fixed keys in the "spWords" preferences, and starts the detail screen
 * with no extras. Subscription flags live in the "MyPrfDB" file and also choose which options menu
 * is inflated. The banner is paused, resumed and destroyed along with the activity.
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

/**
 * Registered in onCreate as the adapter's click listener, so taps arrive in itemClicked.
 */
public class R7M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Position-indexed source of the exercises, filled only by prepareWordsList.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private Context mContext;
    private Toolbar mToolBar;
    /**
     * Holds the "spWords" file; each tap writes the chosen exercise into it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;


    /**
     * The null checks in onResume, onPause and onDestroy guard the time before onCreate assigns
     * it.
     */
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * The 0 mode equals MODE_PRIVATE. The application context makes every caller open the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * A missing key returns false, so no stored flag means no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String ParamName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ParamName, false);
    }
    /**
     * The synchronous commit makes the flag readable immediately after the call returns.
     */
    public void saveSubscribeItemValueToPref(String ParamName, boolean Value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ParamName, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views found below belong to this layout, so it has to be set before they are looked
        // up.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Set by hand to seven, the number of entries prepareWordsList adds; it is not computed
        // from the list.
        t_nEjercicios.setText("7");

        ImageView mImageView = (ImageView)findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.rutina_7);


        // Bottom Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // If user has subscribed, hide ads

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The outcome depends only on the monthly flag. If it is true the banner is GONE and
            // the biyearly and yearly checks repeat that state. If it is false an ad loads,
            // whatever the other flags say.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // The only place in this class where an ad request is made.
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);

        // This file is separate from the subscription file and carries only the chosen exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With one span the grid is a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is new in this onCreate, so recreation rebuilds it from empty.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions are 0..6. Any other value makes get throw IndexOutOfBoundsException.
        Word palabra = wordsList.get(position);
        int titulo = palabra.getTitulo();
        int cantidad = palabra.getCantidad();
        int series = palabra.getSeries();
        String cantidad_a = palabra.getCantidad_a();
        String series_a = palabra.getSeries_a();
        String gif = palabra.getGif();
        String video = palabra.getVideo();
        int texto = palabra.getTexto();

        // The same eight keys are rewritten on every tap, so earlier selections are replaced.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Because commit completes before startActivity, the next screen can read this item's
        // values from the file.
        mEditor.commit();

        // The intent carries no extras; the keys above are the only link to the selection.
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Entries are added in display order, which is the index itemClicked uses. All seven share the
     * same hint resources and the values "15" and "2".
     */
    private void prepareWordsList() {

        Word word1 = new Word("HApp2x3oACg", R.string.man_m3_1, R.string.musculo_5, "man_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word2);

        Word word3 = new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.musculo_5, "man_m3_7.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.musculo_5, "man_m3_8.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word4);

        Word word5 = new Word("E3_Kr-3FZwE", R.string.barra_m3_10, R.string.musculo_5, "barra_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word5);

        Word word6 = new Word("zaeHcX6VDFU", R.string.barra_m3_11, R.string.musculo_5, "barra_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word6);

        Word word7 = new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.musculo_5, "barra_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word7);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows the monthly flag: main_pro when it is true, main otherwise. Returning
        // true lets the menu display.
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
        final int id = item.getItemId();
        // Opens the system chooser with a plain-text share and reports the event as handled.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;

        }

        // Neither this branch nor the next one returns, so after starting their screens control
        // reaches the home check and the superclass call.
        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent);
        }
        // Pressing up finishes this activity and returns to the one beneath it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }



    /**
     * Reached only when the monthly flag is false. The built request names a test device, and the
     * banner then loads it.
     */
    private void setUpBottomBanner() {

        //prepare Ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();

        //load banner ad
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // The listener's callbacks have empty bodies, so ad events cause no further action.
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
        // Forwards the activity's resume to the banner so ad activity restarts with the screen.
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
        // Destroys the banner together with the activity so it frees its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
