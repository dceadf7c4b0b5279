/*
 * Shows one routine as a single-column list of three stretch entries, with a header image, title,
 * exercise count and a bottom ad banner that subscribers do not see. onCreate checks the "MyPrfDB"
 * subscription flags, builds the toolbar and list, then fills wordsList, whose indices are the
 * positions itemClicked receives. Tapping an entry stores its fields in the "spWords" preferences
 * and starts DetailRAct. The menu choice follows the same flags, and the banner's pause, resume
 * and destroy calls follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R;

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

public class R1M4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;

    /**
     * Registered with addTestDevice whenever setUpBottomBanner builds an ad request.
     */
    final static public String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bound to the "spWords" file in onCreate and written by itemClicked.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on each tap, so every click starts from a clean editor.
     */
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;

    private AdView mBottomBanner;

    private Context mContext;

    TextView t_level, t_nEjercicios;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Going through the application context means every reader
     * shares one "MyPrfDB" file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false for a missing key, which makes a fresh install behave as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit waits for the write to finish, and its success flag is not passed back.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Set by hand to match the three entries added in prepareWordsList, so it must change
        // whenever entries are added or removed.
        t_nEjercicios.setText("3");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // With the monthly flag set, the banner is hidden and never requested, and the inner
        // checks set the same GONE state. Without it, setUpBottomBanner requests an ad.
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
        // The header image is set after the banner is set up, and it uses the same drawable as the
        // seven-entry routine.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Works because setSupportActionBar has just installed the layout's toolbar, and it
        // enables the up arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas1);

        mSharedPreferences = getSharedPreferences("spWords",0);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The adapter receives wordsList before any entry exists, and this activity becomes its
        // click listener two lines down.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column of items.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after the adapter is attached. The order of the adds fixes which entry each
        // tapped position maps to.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Positions outside 0 to 2 throw IndexOutOfBoundsException, because the list is indexed
        // without a bounds check.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a= word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);

        // The synchronous commit stores the values before DetailRAct opens, replacing those from
        // any previous tap.
        mEditor.commit();

        // No extras are attached, and the application object is the intent's context.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList() {

        // These entries pass the same string resource in both resource slots where the seven-entry
        // routine passes separate ones. Each uses "15" beside R.string.hint_secs and "4" beside
        // R.string.hint_series.
        Word word = new Word("eN2tcXLjP0w",R.string.est_01,R.string.est_01,"est_01.gif",R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("zKWQrkvFf54",R.string.est_02,R.string.est_02,"est_02.gif",R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("V5vSCrZca9A",R.string.est_12,R.string.est_12,"est_12.gif",R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The monthly flag alone picks main_pro or main, and returning true displays the menu.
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

    /**
     * Share and home end the method with true. The subscription and other-apps branches continue
     * through the later checks to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Offers the store link as plain text through a chooser titled "Share with".
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {

            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        // Hands the developer page link to the system with ACTION_VIEW.
        if (id == R.id.otrasapps) {

            Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
            sharingIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(sharingIntent);
        }

        // The up arrow enabled in onCreate leads here and acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only onCreate calls this, and only when the monthly flag is unset. The listener's callbacks
     * do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hidden banner of a subscriber is still paused and resumed here.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * The ad view is destroyed together with the activity and is not touched afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
