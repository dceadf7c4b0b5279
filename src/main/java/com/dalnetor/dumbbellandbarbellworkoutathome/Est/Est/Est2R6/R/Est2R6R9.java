/*
 * Shows a fixed routine of six exercises in a one-column list. Each entry is a Word that
 * prepareWordsList adds to the list handed to AdapterEstiramientos. A row tap reaches itemClicked,
 * which stores that Word's fields in the "spWords" preferences and starts DetailRAct. Subscription
 * flags read from "MyPrfDB" choose whether the bottom ad is loaded and which options menu is
 * inflated. The banner is resumed, paused and destroyed along with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R;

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

/**
 * Registered with the adapter in onCreate so that row taps call itemClicked.
 */
public class Est2R6R9 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Used only by addTestDevice in setUpBottomBanner, so that this device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level;
    TextView t_nEjercicios;
    //BANNERS:
    private AdView mBottomBanner;

    //ACTIONBAR
    private Toolbar mToolBar;

    private Context mContext;

    /**
     * The "spWords" file, opened in onCreate, where itemClicked stores the selected exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    AdapterEstiramientos mRecyclerAdapter;

    private RecyclerView mRecyclerView;
    /**
     * Filled only at the end of onCreate; itemClicked looks up the tapped entry by its position.
     */
    private List<Word> wordsList;

    /**
     * Reads "MyPrfDB" in MODE_PRIVATE (0), a separate file from "spWords", where the subscription
     * booleans are kept under the SubsActivity IDs.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    /**
     * Each call creates its own Editor, so a put is persisted only by the commit chained onto that
     * same call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
        return edit;
    }
    /**
     * Defaults to false, so an ID that was never saved reads as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String email) {
        return getPreferenceObject().getBoolean(email, false);
    }
    /**
     * Synchronous commit; the flag is on disk by the time this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean mail) {
        getPreferenceEditObject().putBoolean(key, mail).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        // Sets the layout first, because every findViewById below depends on it.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_6);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hand-written count that matches the six entries added in prepareWordsList.
        t_nEjercicios.setText("6");
        ImageView t_header = (ImageView) findViewById(R.id.image);
        t_header.setImageResource(R.drawable.est2_rutina_6);


        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone selects the branch: true hides the banner, and the nested
        // biyearly and yearly checks repeat that hide. False loads the ad regardless of the other
        // two flags.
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

        //BARRA SUPERIOR:
        mToolBar=findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Works only after setSupportActionBar above; the up arrow it enables comes back as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);
        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);
        wordsList = new ArrayList<>();

        //CONFIGUREACION DEL CARDVIEW
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With one span, the grid becomes a single column of cards.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after setAdapter with no notify call; it appends to the list object the adapter
        // was constructed with.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position must fall in 0..5 here, or get throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int word_titulo = word.getTitulo();
        int word_cantidad = word.getCantidad();
        int word_series = word.getSeries();
        String word_cantidad_a = word.getCantidad_a();
        String word_series_a = word.getSeries_a();
        String word_GIF = word.getGif();
        String word_video = word.getVideo();
        int word_explication = word.getTexto();

        // The same eight keys are rewritten on every tap, so only the last chosen exercise is
        // kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",word_titulo);
        mEditor.putInt("cantidad",word_cantidad);
        mEditor.putInt("series",word_series);
        mEditor.putString("cantidad_a",word_cantidad_a);
        mEditor.putString("series_a",word_series_a);
        mEditor.putString("gif",word_GIF);
        mEditor.putString("video",word_video);
        mEditor.putInt("texto",word_explication);
        // The write is complete before the next screen starts, and the Intent carries no extras,
        // so these stored keys are all this method passes on.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList() {
        // All six entries use hint_secs with "20" and hint_series with "2"; they differ only in
        // the first string, the est_ resource passed twice, and the GIF file name.
        Word word1 = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20",  R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20",  R.string.hint_series, "2");
        wordsList.add(word2);

        Word word3 = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20",  R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs, "20",  R.string.hint_series, "2");
        wordsList.add(word4);

        Word word5 = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20",  R.string.hint_series, "2");
        wordsList.add(word5);

        Word word6 = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20",  R.string.hint_series, "2");
        wordsList.add(word6);

    }


    //ACTION BAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the monthly flag is set, main_pro is inflated once, plus once more for each nested
        // flag that is also true; when it is not set, main is inflated.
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
        int idP = item.getItemId();
        // Share opens a chooser for a plain-text message and returns true straight away.
        if (idP == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,"Share with"));
            return true;
        }
        // This branch and the one below do not return; after starting their activity they continue
        // to the home check and then to super.
        if (idP == R.id.action_versiongold) {
            Intent intent  = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }
        if ((idP == R.id.otrasapps)) {
            // The system resolves the handler for ACTION_VIEW; startActivity throws
            // ActivityNotFoundException when no app matches.
            Intent otrasApps = new Intent(Intent.ACTION_VIEW);
            otrasApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(otrasApps);
        }

        //ATRAS:
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Reached only when the monthly flag is false; the empty AdListener is attached after the
        // request has been sent.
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

        // mBottomBanner is null only if the layout has no av_bottom_banner; hidden banners still
        // receive resume and pause.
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
        // Frees the AdView when the activity is destroyed; it runs after super.onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
