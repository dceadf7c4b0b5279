/*
 * Shows a two-column grid of 36 entries for one muscle group and, when a cell is tapped, writes
 * that entry's fields to the "spWords" preferences and opens WordActivity. Subscription flags are
 * read as booleans from the "MyPrfDB" preferences file. The monthly flag decides whether the
 * bottom banner is loaded, whether a tap also shows an interstitial, and which menu resource is
 * inflated. onCreate wires the toolbar, ads and RecyclerView, then fills wordsList, which
 * itemClicked later indexes by adapter position. The banner follows the activity lifecycle, and
 * the interstitial requests a new ad each time one is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.adapter.RecyclerAdapter;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.wordActivity.WordActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the adapter through setListener in onCreate, so taps on grid cells arrive
 * at itemClicked with the tapped cell's position.
 */
public class Ejercicio8Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {

        private Toolbar mToolBar;
        RecyclerAdapter mRecyclerAdapter;
        /**
         * Created empty in onCreate and filled by prepareWordsList; its insertion order is what
         * maps an adapter position to an entry in itemClicked.
         */
        private List<Word> wordsList;
        private RecyclerView mRecyclerView;
        private ArrayList<Pair> piecesAndButtons = new ArrayList<>();
        /**
         * Opened on the "spWords" file, which is separate from the MyPrfDB file that holds the
         * subscription flags.
         */
        private SharedPreferences mSharedPreferences;
        /**
         * Replaced with a fresh editor on every click rather than reused.
         */
        private SharedPreferences.Editor mEditor;
        private Context mContext;
        private InterstitialAd mInterstitialAd;

        /**
         * Public, so other classes can open the same file by name and see the same subscription
         * flags.
         */
        public static final String PREF_FILE = "MyPrfDB";
        /**
         * Mode 0 is Context.MODE_PRIVATE, and the application context is used so the file does not
         * depend on this activity instance.
         */
        private SharedPreferences getPreferenceObject() {
                return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }
        /**
         * Returns a new editor on each call; edits on it are written only after commit or apply is
         * called on that same editor.
         */
        private SharedPreferences.Editor getPreferenceEditObject() {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
                return pref.edit();
        }
        /**
         * A key that was never stored yields false, so a user with no saved flag is treated as
         * unsubscribed.
         */
        public boolean getSubscribeItemValueFromPref(String item) {
                SharedPreferences pref = getPreferenceObject();
                return pref.getBoolean(item, false);
        }
        /**
         * commit writes synchronously and blocks until the write finishes; its boolean success
         * result is not checked here.
         */
        public void saveSubscribeItemValueToPref(String item, boolean value) {
                SharedPreferences.Editor editor = getPreferenceEditObject();
                editor.putBoolean(item, value);
                editor.commit();
        }

        /**
         * Null until onCreate looks it up, which is why the lifecycle methods guard against null.
         */
        private AdView mBottomBanner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout must be set before any findViewById call below, or the banner,
                // toolbar and RecyclerView lookups would return null.
                setContentView(R.layout.activity_ejercicio_gym);

                //for getting access to our layout banner
                mBottomBanner = findViewById(R.id.av_bottom_banner);
                // When the monthly flag is true, the banner is hidden and no ad request is ever
                // made for it; when that flag is false, setUpBottomBanner loads an ad.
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

                // Built on the application context, and it stays unusable until setAdUnitId and a
                // loadAd call have run.
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.isLoaded();

                // set the ad unit ID
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

                // The listener is attached before the first request, so every close of a shown ad
                // triggers requestNewInterstitial and another ad starts loading.
                mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                                // Request the next interstitial.
                                requestNewInterstitial();
                        }
                });

                // First load, so an ad may be ready by the time the user taps a cell.
                requestNewInterstitial();

                mSharedPreferences = this.getSharedPreferences("spWords", this.MODE_PRIVATE);

                mToolBar = findViewById(R.id.toolbar);
                setSupportActionBar(mToolBar);
                // getSupportActionBar is non-null only because setSupportActionBar ran just
                // before. The enabled up arrow reaches onOptionsItemSelected as android.R.id.home.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.musculo_8);

                wordsList = new ArrayList<>();
                mRecyclerView = findViewById(R.id.reciclador);

                // The adapter receives the same list reference that prepareWordsList fills later
                // in this method.
                mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);
                // Tells the RecyclerView that adapter content changes will not alter its own size,
                // which lets it skip some layout passes.
                mRecyclerView.setHasFixedSize(true);
                mRecyclerAdapter.setListener(this);

                RecyclerView.ItemAnimator animaitor = new DefaultItemAnimator();
                mRecyclerView.setItemAnimator(animaitor);

                RecyclerView.LayoutManager layoutManager;
                // Two columns, so the 36 entries form 18 rows, and positions 0 and 1 share the
                // first row.
                layoutManager = new GridLayoutManager(this, 2);
                mRecyclerView.setLayoutManager(layoutManager);

                mRecyclerView.setAdapter(mRecyclerAdapter);

                // Runs after setAdapter with no notify call, but still inside onCreate, before the
                // first layout pass draws the grid.
                prepareWordsList();

        }

        /**
         * Implementing itemClicked method from the interface class.
         * @param view
         * @param position
         */
        @Override
        public void itemClicked(View view, int position) {

                // The position comes from the adapter. An index outside 0 to 35 makes get throw
                // IndexOutOfBoundsException.
                Word word = wordsList.get(position);
                int wordString = word.getWord();
                int posSpeech = word.getPartOfSpeech();
                String gf = word.getGif();
                int texto = word.getTexto();
                String video = word.getVideo();

                String notas = word.getNotas();
                String reps = word.getReps();
                String series = word.getSeries();
                String peso = word.getPeso();

                // Store the word for later usage.
                mEditor = mSharedPreferences.edit();
                // These fixed key names are the only channel for the chosen entry, because the
                // intent started below carries no extras. Renaming any key would break whatever
                // reads spWords.
                mEditor.putInt("word", wordString);
                mEditor.putInt("pos", posSpeech);
                mEditor.putString("gif", gf);
                mEditor.putInt("texto", texto);
                mEditor.putString("video", video);

                mEditor.putString("notas", notas);
                mEditor.putString("reps", reps);
                mEditor.putString("series", series);
                mEditor.putString("peso", peso);

                // commit is synchronous, so the values are already stored before WordActivity is
                // started on the next lines.
                mEditor.commit();

                // Built on the application object, and carries no extras.
                Intent t = new Intent(getApplication(), WordActivity.class);
                startActivity(t);

                // Only the monthly flag decides: when it is true, nothing follows the navigation;
                // when it is false, the interstitial is shown on top of the newly started screen.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                }
                        }
                }else {
                        mInterstitialAd.show();
                }
        }

        /**
         * Appends 36 entries in display order: 16 built from barra_m8 resources, then 20 built
         * from man_m8 resources. The order must not change, because itemClicked maps grid
         * positions to entries through this list.
         */
        private void prepareWordsList() {
                Word word;

                // In each entry, the same string resource is passed as the second and fifth
                // arguments and musculo_8 as the third. The gif name matches that resource's name,
                // and the last four strings follow Ejer_8_<field>_<n>.
                word = new Word("EM6dZSEsgFk", R.string.barra_m8_1, R.string.musculo_8, "barra_m8_1.gif", R.string.barra_m8_1, "Ejer_8_Notas_1", "Ejer_8_Reps_1", "Ejer_8_Series_1", "Ejer_8_Peso_1");
                wordsList.add(word);
                word = new Word("ePEQpEVbALU", R.string.barra_m8_2, R.string.musculo_8, "barra_m8_2.gif", R.string.barra_m8_2, "Ejer_8_Notas_2", "Ejer_8_Reps_2", "Ejer_8_Series_2", "Ejer_8_Peso_2");
                wordsList.add(word);
                word = new Word("TuJr1qIi23A", R.string.barra_m8_3, R.string.musculo_8, "barra_m8_3.gif", R.string.barra_m8_3, "Ejer_8_Notas_3", "Ejer_8_Reps_3", "Ejer_8_Series_3", "Ejer_8_Peso_3");
                wordsList.add(word);
                word = new Word("MN_4wRthxnE", R.string.barra_m8_4, R.string.musculo_8, "barra_m8_4.gif", R.string.barra_m8_4, "Ejer_8_Notas_4", "Ejer_8_Reps_4", "Ejer_8_Series_4", "Ejer_8_Peso_4");
                wordsList.add(word);
                word = new Word("1mcKbZd7SlA", R.string.barra_m8_5, R.string.musculo_8, "barra_m8_5.gif", R.string.barra_m8_5, "Ejer_8_Notas_5", "Ejer_8_Reps_5", "Ejer_8_Series_5", "Ejer_8_Peso_5");
                wordsList.add(word);
                word = new Word("3x9CD2-sm40", R.string.barra_m8_6, R.string.musculo_8, "barra_m8_6.gif", R.string.barra_m8_6, "Ejer_8_Notas_6", "Ejer_8_Reps_6", "Ejer_8_Series_6", "Ejer_8_Peso_6");
                wordsList.add(word);
                word = new Word("ArEkpNtyN3k", R.string.barra_m8_7, R.string.musculo_8, "barra_m8_7.gif", R.string.barra_m8_7, "Ejer_8_Notas_7", "Ejer_8_Reps_7", "Ejer_8_Series_7", "Ejer_8_Peso_7");
                wordsList.add(word);
                word = new Word("ZtCjsJIunA4", R.string.barra_m8_8, R.string.musculo_8, "barra_m8_8.gif", R.string.barra_m8_8, "Ejer_8_Notas_8", "Ejer_8_Reps_8", "Ejer_8_Series_8", "Ejer_8_Peso_8");
                wordsList.add(word);
                word = new Word("psuFzZ1UwhE", R.string.barra_m8_9, R.string.musculo_8, "barra_m8_9.gif", R.string.barra_m8_9, "Ejer_8_Notas_9", "Ejer_8_Reps_9", "Ejer_8_Series_9", "Ejer_8_Peso_9");
                wordsList.add(word);
                word = new Word("rfYorR_LMs4", R.string.barra_m8_10, R.string.musculo_8, "barra_m8_10.gif", R.string.barra_m8_10, "Ejer_8_Notas_10", "Ejer_8_Reps_10", "Ejer_8_Series_10", "Ejer_8_Peso_10");
                wordsList.add(word);
                word = new Word("QW5UR6PI-d0", R.string.barra_m8_11, R.string.musculo_8, "barra_m8_11.gif", R.string.barra_m8_11, "Ejer_8_Notas_11", "Ejer_8_Reps_11", "Ejer_8_Series_11", "Ejer_8_Peso_11");
                wordsList.add(word);
                word = new Word("vxIsSxTHJj0", R.string.barra_m8_12, R.string.musculo_8, "barra_m8_12.gif", R.string.barra_m8_12, "Ejer_8_Notas_12", "Ejer_8_Reps_12", "Ejer_8_Series_12", "Ejer_8_Peso_12");
                wordsList.add(word);
                word = new Word("Y0sDPgDmFqA", R.string.barra_m8_13, R.string.musculo_8, "barra_m8_13.gif", R.string.barra_m8_13, "Ejer_8_Notas_13", "Ejer_8_Reps_13", "Ejer_8_Series_13", "Ejer_8_Peso_13");
                wordsList.add(word);
                word = new Word("bvY1J1KyBLQ", R.string.barra_m8_14, R.string.musculo_8, "barra_m8_14.gif", R.string.barra_m8_14, "Ejer_8_Notas_14", "Ejer_8_Reps_14", "Ejer_8_Series_14", "Ejer_8_Peso_14");
                wordsList.add(word);
                word = new Word("rQ8Frwc9Yb8", R.string.barra_m8_15, R.string.musculo_8, "barra_m8_15.gif", R.string.barra_m8_15, "Ejer_8_Notas_15", "Ejer_8_Reps_15", "Ejer_8_Series_15", "Ejer_8_Peso_15");
                wordsList.add(word);
                word = new Word("oa1nVvMlWwk", R.string.barra_m8_16, R.string.musculo_8, "barra_m8_16.gif", R.string.barra_m8_16, "Ejer_8_Notas_16", "Ejer_8_Reps_16", "Ejer_8_Series_16", "Ejer_8_Peso_16");
                wordsList.add(word);

                // The suffix n in the last four strings continues from 17 instead of restarting,
                // so the 36 entries never share such a string; for example, man_m8_1 gets
                // Ejer_8_Notas_17.
                word = new Word("pepNEunDZx4", R.string.man_m8_1, R.string.musculo_8, "man_m8_1.gif", R.string.man_m8_1, "Ejer_8_Notas_17", "Ejer_8_Reps_17", "Ejer_8_Series_17", "Ejer_8_Peso_17");
                wordsList.add(word);
                word = new Word("uDl94lfcNag", R.string.man_m8_2, R.string.musculo_8, "man_m8_2.gif", R.string.man_m8_2, "Ejer_8_Notas_18", "Ejer_8_Reps_18", "Ejer_8_Series_18", "Ejer_8_Peso_18");
                wordsList.add(word);
                word = new Word("poDD9x2YMEM", R.string.man_m8_3, R.string.musculo_8, "man_m8_3.gif", R.string.man_m8_3, "Ejer_8_Notas_19", "Ejer_8_Reps_19", "Ejer_8_Series_19", "Ejer_8_Peso_19");
                wordsList.add(word);
                word = new Word("uXXHWIrVy2g", R.string.man_m8_4, R.string.musculo_8, "man_m8_4.gif", R.string.man_m8_4, "Ejer_8_Notas_20", "Ejer_8_Reps_20", "Ejer_8_Series_20", "Ejer_8_Peso_20");
                wordsList.add(word);
                word = new Word("LqnD4MgXw-s", R.string.man_m8_5, R.string.musculo_8, "man_m8_5.gif", R.string.man_m8_5, "Ejer_8_Notas_21", "Ejer_8_Reps_21", "Ejer_8_Series_21", "Ejer_8_Peso_21");
                wordsList.add(word);
                word = new Word("J-Bpleeawq8", R.string.man_m8_6, R.string.musculo_8, "man_m8_6.gif", R.string.man_m8_6, "Ejer_8_Notas_22", "Ejer_8_Reps_22", "Ejer_8_Series_22", "Ejer_8_Peso_22");
                wordsList.add(word);
                word = new Word("3zouEtlijSo", R.string.man_m8_7, R.string.musculo_8, "man_m8_7.gif", R.string.man_m8_7, "Ejer_8_Notas_23", "Ejer_8_Reps_23", "Ejer_8_Series_23", "Ejer_8_Peso_23");
                wordsList.add(word);
                word = new Word("kGWLLbB3Wy0", R.string.man_m8_8, R.string.musculo_8, "man_m8_8.gif", R.string.man_m8_8, "Ejer_8_Notas_24", "Ejer_8_Reps_24", "Ejer_8_Series_24", "Ejer_8_Peso_24");
                wordsList.add(word);
                word = new Word("UdscXvRghac", R.string.man_m8_9, R.string.musculo_8, "man_m8_9.gif", R.string.man_m8_9, "Ejer_8_Notas_25", "Ejer_8_Reps_25", "Ejer_8_Series_25", "Ejer_8_Peso_25");
                wordsList.add(word);
                word = new Word("Gxc29CO1BUQ", R.string.man_m8_10, R.string.musculo_8, "man_m8_10.gif", R.string.man_m8_10, "Ejer_8_Notas_26", "Ejer_8_Reps_26", "Ejer_8_Series_26", "Ejer_8_Peso_26");
                wordsList.add(word);
                word = new Word("6PLgKJG7tyA", R.string.man_m8_11, R.string.musculo_8, "man_m8_11.gif", R.string.man_m8_11, "Ejer_8_Notas_27", "Ejer_8_Reps_27", "Ejer_8_Series_27", "Ejer_8_Peso_27");
                wordsList.add(word);
                word = new Word("-rHEknWJv_Y", R.string.man_m8_12, R.string.musculo_8, "man_m8_12.gif", R.string.man_m8_12, "Ejer_8_Notas_28", "Ejer_8_Reps_28", "Ejer_8_Series_28", "Ejer_8_Peso_28");
                wordsList.add(word);
                word = new Word("PvTe4FS6EcA", R.string.man_m8_13, R.string.musculo_8, "man_m8_13.gif", R.string.man_m8_13, "Ejer_8_Notas_29", "Ejer_8_Reps_29", "Ejer_8_Series_29", "Ejer_8_Peso_29");
                wordsList.add(word);
                word = new Word("srnTNb93xU4", R.string.man_m8_14, R.string.musculo_8, "man_m8_14.gif", R.string.man_m8_14, "Ejer_8_Notas_30", "Ejer_8_Reps_30", "Ejer_8_Series_30", "Ejer_8_Peso_30");
                wordsList.add(word);
                word = new Word("ClC3hbqmor0", R.string.man_m8_15, R.string.musculo_8, "man_m8_15.gif", R.string.man_m8_15, "Ejer_8_Notas_31", "Ejer_8_Reps_31", "Ejer_8_Series_31", "Ejer_8_Peso_31");
                wordsList.add(word);
                word = new Word("gAW1o9027cI", R.string.man_m8_16, R.string.musculo_8, "man_m8_16.gif", R.string.man_m8_16, "Ejer_8_Notas_32", "Ejer_8_Reps_32", "Ejer_8_Series_32", "Ejer_8_Peso_32");
                wordsList.add(word);
                word = new Word("VRaZBPQF3HE", R.string.man_m8_17, R.string.musculo_8, "man_m8_17.gif", R.string.man_m8_17, "Ejer_8_Notas_33", "Ejer_8_Reps_33", "Ejer_8_Series_33", "Ejer_8_Peso_33");
                wordsList.add(word);
                word = new Word("pO_yR3gkgpU", R.string.man_m8_18, R.string.musculo_8, "man_m8_18.gif", R.string.man_m8_18, "Ejer_8_Notas_34", "Ejer_8_Reps_34", "Ejer_8_Series_34", "Ejer_8_Peso_34");
                wordsList.add(word);
                word = new Word("O8WsZcUpJv8", R.string.man_m8_19, R.string.musculo_8, "man_m8_19.gif", R.string.man_m8_19, "Ejer_8_Notas_35", "Ejer_8_Reps_35", "Ejer_8_Series_35", "Ejer_8_Peso_35");
                wordsList.add(word);
                // Final entry, at index 35, and it carries suffix 36 in its last four strings.
                word = new Word("nShd_9VIJBw", R.string.man_m8_20, R.string.musculo_8, "man_m8_20.gif", R.string.man_m8_20, "Ejer_8_Notas_36", "Ejer_8_Reps_36", "Ejer_8_Series_36", "Ejer_8_Peso_36");
                wordsList.add(word);
        }

        /**
         * Passed to addTestDevice in both the banner and the interstitial request builders.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        @Override
        public void onResume() {
                super.onResume();

                // Resume ads
                if (mBottomBanner != null) mBottomBanner.resume();
        }

        /**
         * Called only from onCreate and only when the monthly flag is false. The request is built
         * fresh on every call.
         */
        private void setUpBottomBanner() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

                mBottomBanner.loadAd(adRequest);
                // Both callbacks are empty, so loading or closing the banner ad triggers no
                // further action here.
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
        public void onPause() {
                super.onPause();
                // Pauses the banner while the activity is in the background, matching the resume
                // call in onResume.
                if (mBottomBanner != null) mBottomBanner.pause();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // Releases the banner's resources after the activity has been torn down, so no
                // later method may use it.
                if (mBottomBanner != null) mBottomBanner.destroy();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // The monthly flag picks between the main_pro and main menu resources, so the
                // visible action items depend on the stored subscription state.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        getMenuInflater().inflate(R.menu.main_pro, menu);
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getMenuInflater().inflate(R.menu.main_pro, menu);
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                        getMenuInflater().inflate(R.menu.main_pro, menu);
                                }
                        }
                }else {
                        getMenuInflater().inflate(R.menu.main, menu);
                }
                // Returning true is what makes the inflated menu appear.
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

                // Each branch below compares this id with one menu action.
                int id = item.getItemId();
                //noinspection SimplifiableIfStatement
                if (id == R.id.action_share) {

                        // Sends a fixed plain-text link through ACTION_SEND, so any app that
                        // accepts text can receive it.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        // The chooser makes the system show an app picker even when the user has
                        // set a default app; the method returns true to mark the item handled.
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                        return true;
                }
                if (id == R.id.action_versiongold) {

                        // There is no return here, so control passes through the remaining checks
                        // and ends at the superclass call, whose value is returned.
                        startActivity(new Intent(this, SubsActivity.class));

                }
                if (id == R.id.otrasapps) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Opens a fixed web address with ACTION_VIEW, handled by whatever app can
                        // view it; this branch also falls through to the superclass call.
                        i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                        startActivity(i);

                }

                if (item.getItemId() == android.R.id.home) {
                        Log.i("ActionBar", "Atrás!");
                        // Ends this activity so the user goes back to the previous screen, instead
                        // of relying on a parent activity declared elsewhere.
                        finish();
                        return true;
                }

                // Any id not handled above, including the two fall-through branches, gets the
                // default behaviour from AppCompatActivity.
                return super.onOptionsItemSelected(item);
        }

        // Request a new interstitial ad
        private void requestNewInterstitial() {
                // A new request object is built on each call, with the same test device added as
                // for the banner.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
                // Called from onCreate and from onAdClosed, so the interstitial has a new ad
                // loading after each close.
                mInterstitialAd.loadAd(adRequest);
        }

}
