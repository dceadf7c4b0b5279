/*
 * Shows one fixed routine of fifteen exercises as a one-column list, with a header label, count,
 * image and toolbar, and a bottom ad banner unless a subscription flag is set. onCreate builds the
 * views, decides on the banner from boolean flags in the "MyPrfDB" preferences file, attaches the
 * adapter and then fills wordsList. A tap on a row reaches itemClicked, which copies that
 * exercise's fields into the "spWords" preferences file and then opens DetailRAct. The Intent
 * carries no extras, so the chosen exercise travels only through that file. The options menu reads
 * the same subscription flags, and the lifecycle methods forward pause, resume and destroy to the
 * banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas;

import android.annotation.SuppressLint;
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

public class R6M1Activity extends AppCompatActivity  implements AdapterRutina.ClickListener {

    /**
     * Header labels for the muscle group name and the exercise count, each set once in onCreate.
     */
    TextView t_level, t_nEjercicios;
    // Toolbar
    private Toolbar mToolBar;
    private Context mContext;

    /**
     * Rows shown by the adapter; index order is display order and is the position that itemClicked
     * reads back.
     */
    private List<Word> wordsList;

    /**
     * Handle on the "spWords" file, where itemClicked writes the selected exercise for the next
     * screen.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;

    AdapterRutina mRecyclerAdapter;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so requests from that device
     * are served test ads.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Private preferences file holding the subscription flags keyed by the ids in SubsActivity.
     */
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context gives the app-wide file of that
     * name.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a new editor on each call; nothing is shared between calls.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved flag counts as not
     * subscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String isSubscribe) {
        return getPreferenceObject().getBoolean(isSubscribe, false);
    }

    /**
     * commit writes synchronously and returns a success boolean, which is dropped here.
     */
    public void saveSubscribeItemValueToPref(String isSubscribe, boolean value) {
        getPreferenceEditObject().putBoolean(isSubscribe, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // A literal, not wordsList.size(), so it has to be changed by hand whenever entries are
        // added to or removed from prepareWordsList, which adds 15 now.
        t_nEjercicios.setText("15");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_1);

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch: when it is true the banner is hidden and no ad
        // is requested, and when it is false an ad is loaded whatever the biyearly and yearly
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // With no stored monthly flag the default false lands here, so a fresh install loads
            // the ad.
            setUpBottomBanner();
        }

        // Toolbar
        mToolBar = findViewById(R.id.toolbar);
        // getSupportActionBar below depends on this toolbar being installed as the action bar
        // first.
        setSupportActionBar(mToolBar);
        //Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Add a title to the toolbar
        getSupportActionBar().setTitle(R.string.rutinas6);

        // SharedPrefences
        mSharedPreferences = getSharedPreferences("spWords", 0);

        // Created before the adapter so the adapter is handed this same list object, which
        // prepareWordsList fills later.
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        // Establecer el adaptador
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(R6M1Activity.this,1));
        // The list is still empty at this point; prepareWordsList adds the entries right after,
        // still inside onCreate, with no notify call.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Obtener palabras
        prepareWordsList();

    }


    /**
     * Takes position straight as an index into wordsList, so a value outside 0 to 14 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        // Obtener palabras
        Word selectedWord = wordsList.get(position);

        // Obtener titulo
        int selectedTitulo = selectedWord.getTitulo();

        // Obtener cantidad
        int selectedCantidad = selectedWord.getCantidad();

        // Obtener series
        int selectedSeries = selectedWord.getSeries();

        // Obtener cantidad_a
        String selectedCantidad_a = selectedWord.getCantidad_a();

        // Obtener series_a
        String selectedSeries_a = selectedWord.getSeries_a();

        // Obtener gif
        String selectedGif = selectedWord.getGif();

        // Obtener video
        String selectedVideo = selectedWord.getVideo();

        // Obtener texto
        int selectedTexto = selectedWord.getTexto();

        // Grabar datos
        mEditor = mSharedPreferences.edit();
        // These keys are what a reader of "spWords" must use; each click overwrites the values
        // left by the previous one.
        mEditor.putInt("titulo", selectedTitulo);
        mEditor.putInt("cantidad", selectedCantidad);
        mEditor.putInt("series", selectedSeries);
        mEditor.putString("cantidad_a", selectedCantidad_a);
        mEditor.putString("series_a", selectedSeries_a);
        mEditor.putString("gif", selectedGif);
        mEditor.putString("video", selectedVideo);
        mEditor.putInt("texto", selectedTexto);
        // commit is synchronous, so the values are stored before startActivity runs below.
        mEditor.commit();

        // Cambio de Act
        Intent cambio = new Intent(getApplication(), DetailRAct.class);
        // The new screen is started with the application context and no extras; the preferences
        // written above are its only input from here.
        startActivity(cambio);
    }

    /**
     * Appends fifteen exercises in display order: ten man_m1 entries from 24 down to 15, then
     * barra_m1 entries 5 to 9. Each passes the same string resource twice, a gif file named after
     * that resource, the string "15" after hint_reps and "1" after hint_series. The list is never
     * cleared, so a second call would append duplicates.
     */
    private void prepareWordsList() {


        Word word = new Word("MbcGvCkS6js",
                R.string.man_m1_24, R.string.man_m1_24, "man_m1_24.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("-ktsf2PhS5s",
                R.string.man_m1_23, R.string.man_m1_23, "man_m1_23.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("CPpeyvKxMZY",
                R.string.man_m1_22, R.string.man_m1_22, "man_m1_22.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("HOXAjee0ASw",
                R.string.man_m1_21, R.string.man_m1_21, "man_m1_21.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("P_jkzJaUPWI",
                R.string.man_m1_20, R.string.man_m1_20, "man_m1_20.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("5dAQ_XwELCI",
                R.string.man_m1_19, R.string.man_m1_19, "man_m1_19.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("YyvDcFNbTws",
                R.string.man_m1_18, R.string.man_m1_18, "man_m1_18.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("58K28f4-86c",
                R.string.man_m1_17, R.string.man_m1_17, "man_m1_17.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("9JRRe3zgWZE",
                R.string.man_m1_16, R.string.man_m1_16, "man_m1_16.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("axIrwU0YqLM",
                R.string.man_m1_15, R.string.man_m1_15, "man_m1_15.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("hkuK253k2YA",
                R.string.barra_m1_5, R.string.barra_m1_5, "barra_m1_5.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("0TdbrRvlJA8",
                R.string.barra_m1_6, R.string.barra_m1_6, "barra_m1_6.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("ECw9noQZVXE",
                R.string.barra_m1_7, R.string.barra_m1_7, "barra_m1_7.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("X7-hLipTyZY",
                R.string.barra_m1_8, R.string.barra_m1_8, "barra_m1_8.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("aQBhCmanBe8",
                R.string.barra_m1_9, R.string.barra_m1_9, "barra_m1_9.gif", R.string.hint_reps, "15", R.string.hint_series,"1");
        wordsList.add(word);


    }

    /**
     * Inflates main_pro when the monthly flag is set and main otherwise; the biyearly and yearly
     * flags are only read inside the monthly branch. Returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

        // Cases that return true consume the item; cases that break fall through to the superclass
        // handler.
        switch (item.getItemId()) {

            case android.R.id.home:
                Log.i("ActionBar", "Atrás!");
                finish();
                return true;

            // Hands a plain-text store link to a chooser, so the user picks which app shares it.
            case R.id.action_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
                return true;

            // Opens the subscription screen, then breaks to the superclass call rather than
            // returning true.
            case R.id.action_versiongold:
                Intent i = new Intent(this, SubsActivity.class);
                startActivity(i);
                break;

            case R.id.otrasapps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW on a web address; with no app able to open it, startActivity throws
                // ActivityNotFoundException.
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Built only when no monthly flag is set; loadAd starts the request in the background.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events are ignored.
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
        // mBottomBanner is assigned in onCreate from the layout, so the check guards only against
        // the view being absent; a hidden banner still gets these calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's activity while this screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

}
