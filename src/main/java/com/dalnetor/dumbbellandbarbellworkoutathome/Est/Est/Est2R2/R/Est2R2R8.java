/*
 * Shows one routine screen: a header with a level string, an exercise count and an image, a
 * one-column list of seven Word entries, an optional bottom ad banner, and an options menu.
 * onCreate reads a subscription flag from the "MyPrfDB" preferences file and uses it to either
 * hide the banner or load an ad; onCreateOptionsMenu reads the same flag to pick the menu
 * resource. A row tap reaches itemClicked through the adapter's listener. itemClicked copies that
 * entry's fields into the "spWords" preferences file and then opens DetailRAct. The pause, resume
 * and destroy callbacks are forwarded to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R;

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

public class Est2R2R8 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * t_nEjercicios is given the literal "7" in onCreate, typed separately from the seven entries
     * prepareWordsList adds, so the text and the list must be changed together.
     */
    TextView t_level, t_nEjercicios;
    private Toolbar mToolBar;
    private AdView mBottomBanner;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to the adapter in onCreate and indexed directly by itemClicked, so a position outside
     * 0 to size-1 throws IndexOutOfBoundsException.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Registered as a test device on every AdRequest built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, kept apart from the
     * "spWords" file used for the tapped entry.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Each call opens a fresh editor on the same "MyPrfDB" file, so every save is its own
     * transaction.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as not subscribed
     * and gets the banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; that result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("7");

        ImageView myImageView;
        myImageView = findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.est2_rutina_2);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner view and no ad request is made; a false one goes to
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user is subscribed according to pref, so hide the banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // getSupportActionBar() returns the toolbar only because setSupportActionBar was called
        // just above; reordering these lines would leave it null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos8);


        // Opened once here and reused by itemClicked on every tap.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);


        wordsList = new ArrayList<>();


        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets the still-empty list object; prepareWordsList fills that same object at
        // the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        // Registers this activity so that row taps arrive in itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    /**
     * Called by the adapter with the tapped row's index; for example, position 2 selects the third
     * entry added in prepareWordsList, and its eight fields are copied into "spWords".
     */
    public void itemClicked(View view, int position) {
        Word auxWord = wordsList.get(position);
        int auxWordT = auxWord.getTitulo();
        int auxWordC = auxWord.getCantidad();
        int auxWordS = auxWord.getSeries();
        String auxWordC_a = auxWord.getCantidad_a();
        String auxWordS_a = auxWord.getSeries_a();
        String auxWordGif = auxWord.getGif();
        String auxWordVideo = auxWord.getVideo();
        int auxWordTexto = auxWord.getTexto();


        // A new editor is taken per tap, and the fixed keys overwrite whatever the previous tap
        // stored.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", auxWordT);
        mEditor.putInt("cantidad", auxWordC);
        mEditor.putInt("series", auxWordS);
        mEditor.putString("cantidad_a", auxWordC_a);
        mEditor.putString("series_a", auxWordS_a);
        mEditor.putString("gif", auxWordGif);
        mEditor.putString("video", auxWordVideo);
        mEditor.putInt("texto", auxWordTexto);


        // commit() finishes the write before the next line runs. The Intent below carries no
        // extras, so these keys are the only place this screen hands the selection on.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Adds entries in display order, so row position n is the nth add counting from 0. Each entry
     * passes its title resource twice and the same "20" and "2" strings next to R.string.hint_secs
     * and R.string.hint_series.
     */
    private void prepareWordsList() {


        //1
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02,"est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        //2
        Word word2 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word2);
        //3
        Word word3 = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word3);
        //4
        Word word4 = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word4);
        //5
        Word word5 = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word5);
        //6
        Word word6 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word6);
        //7
        Word word7 = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word7);

    }


    /**
     * Picks main_pro when the monthly flag is true and main otherwise, the same test that decides
     * the banner; returning true lets the menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user is subscribed according to pref, so show the pro menu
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

    /**
     * Only the share and home branches return true directly. The gold-version and other-apps
     * branches start their activity and then fall through to the later checks and the super call,
     * whose result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_share) {
            // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app that
            // accepts shared text.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {
            // ACTION_VIEW on a web address; startActivity throws ActivityNotFoundException if no
            // installed app can handle it.
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(viewIntent);

        }

        // android.R.id.home is the Up arrow enabled in onCreate, and here it behaves like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /*MOSTRAR BANNER INFERIOR*/
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device whose ID matches DEVICE_ID as test
        // requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // findViewById returns null when the layout has no such id, hence the checks; the banner
        // is resumed and paused even while hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AdView's resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
