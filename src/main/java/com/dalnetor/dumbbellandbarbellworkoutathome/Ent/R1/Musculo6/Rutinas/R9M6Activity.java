/*
 * Shows a three-exercise routine in the same way as R8M6Activity: header text and image, a banner
 * that is hidden or loaded according to subscription flags in "MyPrfDB", a toolbar with an up
 * arrow, and a single-column RecyclerView driven by AdapterRutina over wordsList. A tap is
 * reported to itemClicked, which stores the chosen Word's fields in "spWords" and starts
 * DetailRAct. The options menu and the banner's lifecycle calls also depend on those flags and on
 * the activity state.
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

public class R9M6Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    private RecyclerView mRecyclerView;
    TextView t_level, t_nEjercicios;
    AdapterRutina mRecyclerAdapter;
    /**
     * The adapter and itemClicked share this list, so a row's position is its index here.
     */
    private List<Word> wordsList;
    private Context mContext;
    private AdView mBottomBanner;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Used only as the test device id in the banner's ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * A missing key reads as false, so no stored flag means ads and the free menu.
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
     * Stores the flag with a synchronous commit in the same file the getter reads.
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
        // A hand-kept literal that matches the three entries prepareWordsList adds; it must change
        // along with that list.
        t_nEjercicios.setText("3");

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_5);


        mBottomBanner = (AdView) this
                .findViewById(R.id.av_bottom_banner);
        // Ads are shown exactly when the monthly flag is false; the biyearly and yearly checks
        // only repeat the hiding inside the monthly branch.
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar must be installed first, or getSupportActionBar has nothing to return.
        getSupportActionBar().setTitle(R.string.rutinas9);

        // Opened before any tap can call itemClicked, which writes into it.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled after the adapter is attached but before the first draw, so no change
        // notification is issued here.
        prepareWordsList();

    }

    /**
     * An out-of-range position makes get throw. The chosen fields overwrite the fixed keys in
     * spWords, and commit completes before DetailRAct starts.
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

        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Three entries in list order, each using the same muscle resource, a GIF named after its
     * title resource, and the strings "15" and "4" beside the reps and series hints.
     */
    private void prepareWordsList() {
        Word mWord = new Word("6CIwDijVLuQ", R.string.man_m7_16,
                R.string.musculo_7,
                "man_m7_16.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "4");
        wordsList.add(mWord);

        mWord = new Word("G82bd1oOk1E", R.string.barra_m7_22,
                R.string.musculo_7,
                "barra_m7_22.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "4");
        wordsList.add(mWord);

        mWord = new Word("tTL2pVy9hiY", R.string.man_m7_18,
                R.string.musculo_7,
                "man_m7_18.gif", R.string.hint_reps,
                "15", R.string.hint_series,
                "4");
        wordsList.add(mWord);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // main_pro is inflated when the monthly flag is true and main otherwise; returning true
        // lets the menu show.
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
     * Share returns at once. The subscription item opens SubsActivity and then keeps going through
     * the otrasapps check, the home check and the superclass call. Home closes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                return true;

            case R.id.action_versiongold:
                Intent intent = new Intent(R9M6Activity.this,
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
     * Reached only when the monthly flag is false; the request uses DEVICE_ID as a test device,
     * and the listener's callbacks do nothing.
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground; the null check guards
            // a layout without the view.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
