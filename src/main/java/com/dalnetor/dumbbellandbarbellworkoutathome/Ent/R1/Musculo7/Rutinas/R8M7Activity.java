/*
 * Shows one routine as a single-column list of eleven exercises. Tapping an exercise stores its
 * fields in the "spWords" preferences and opens DetailRAct. onCreate sets the header, decides ad
 * and menu state from subscription flags in the "MyPrfDB" preferences, wires the RecyclerView to
 * AdapterRutina with this activity as click listener, and then fills wordsList. itemClicked reads
 * from that same list by adapter position, so list order is both the order the user sees and the
 * order clicks resolve against. The banner's pause, resume and destroy follow the activity's
 * lifecycle callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas;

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

public class R8M7Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Preference file that holds the subscription flags. getPreferenceObject opens it with mode 0,
     * which is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with mRecyclerAdapter; itemClicked indexes it by the adapter position.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Handle to the "spWords" file, opened in onCreate and written in itemClicked.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    AdapterRutina mRecyclerAdapter;
    TextView t_level,t_nEjercicios;

    /**
     * Opens the file through the application context on each call, so no instance field has to be
     * set first.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, which this class treats as not subscribed: the
     * banner loads and the plain menu is inflated.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_8);
        // This literal must match the entries added in prepareWordsList: 5 barra plus 6 man
        // exercises, 11 in total.
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("11");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_2);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome. True hides the banner without ever loading
        // an ad, and false loads one. The nested biyearlyId and yearlyId checks set the same GONE
        // state again.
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
        // Enables the up arrow. onOptionsItemSelected handles its android.R.id.home selection by
        // finishing this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        // A file separate from PREF_FILE, used to pass the selected exercise on to DetailRAct.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) this.findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(R8M7Activity.this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after the adapter is attached and fills the same list instance that was handed to
        // the AdapterRutina constructor.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and indexes wordsList, the list the adapter was built
        // with.
        Word word = wordsList.get(position);


        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // Each tap writes the same keys again, so the file only ever holds the latest selection.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() is synchronous, so the values are stored before startActivity runs below. The
        // Intent carries no extras, so the selection travels only through these keys.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);


    }


    /**
     * Fixed content for this routine. Each Word pairs a video id, title resource and gif name with
     * musculo_8, the literal "15" and the literal "1". Insertion order is display order and click
     * index.
     */
    private void prepareWordsList() {
        Word word = new Word("EM6dZSEsgFk", R.string.barra_m8_1, R.string.musculo_8,"barra_m8_1.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("ePEQpEVbALU", R.string.barra_m8_2, R.string.musculo_8,"barra_m8_2.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("TuJr1qIi23A", R.string.barra_m8_3, R.string.musculo_8,"barra_m8_3.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("MN_4wRthxnE", R.string.barra_m8_4, R.string.musculo_8,"barra_m8_4.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("1mcKbZd7SlA", R.string.barra_m8_5, R.string.musculo_8,"barra_m8_5.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("VRaZBPQF3HE", R.string.man_m8_17, R.string.musculo_8,"man_m8_17.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("pO_yR3gkgpU", R.string.man_m8_18, R.string.musculo_8,"man_m8_18.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("O8WsZcUpJv8", R.string.man_m8_19, R.string.musculo_8,"man_m8_19.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("uDl94lfcNag", R.string.man_m8_2, R.string.musculo_8,"man_m8_2.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("poDD9x2YMEM", R.string.man_m8_3, R.string.musculo_8,"man_m8_3.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("uXXHWIrVy2g", R.string.man_m8_4, R.string.musculo_8,"man_m8_4.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);
    }


    /**
     * Picks the menu from the same monthlyId flag as the banner: main_pro when true, main
     * otherwise. Returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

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
        // Handle item selection
        switch (item.getItemId()) {
            // Shares the store link as plain text through a chooser and consumes the event.
            case R.id.action_share:

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

                return true;
            // No return follows this case. After starting SubsActivity, control continues to the
            // checks below and ends at super.onOptionsItemSelected.
            case R.id.action_versiongold:

                final Intent intent2 = new Intent(this, SubsActivity.class);
                startActivity(intent2);
        }

        // Opens the developer store page with an ACTION_VIEW Intent. Control then also reaches the
        // super call at the end.
        if (item.getItemId() == R.id.otrasapps) {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(viewIntent);
        }

        // The up arrow enabled in onCreate; finish() returns to the activity that started this
        // one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");

            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only from onCreate, when the monthlyId flag is false. The request registers DEVICE_ID
     * as a test device, and the listener, attached after loadAd, has empty callbacks.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Begin loading the banner.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate before this runs, so it is null only if the layout
        // lacks that view. resume() is called even when the banner was hidden and never loaded.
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
        // Releases the AdView after the activity's own teardown.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }


}
