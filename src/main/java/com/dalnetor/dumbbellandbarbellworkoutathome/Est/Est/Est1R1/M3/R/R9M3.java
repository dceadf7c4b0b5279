/*
 * Shows a nine-exercise stretching routine as a single-column list and opens the detail screen for
 * the exercise the user taps. onCreate inflates the shared routine layout, then checks the
 * "MyPrfDB" flags to either hide the ad banner or load it. It then connects AdapterEstiramientos
 * to this activity as click listener and finally fills wordsList. A tap writes the selected Word's
 * values into "spWords" and starts DetailRAct, so the two screens share data through preferences
 * rather than Intent extras. The AdView follows this screen's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R;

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

public class R9M3 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * Used only as the test device passed to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Holds the entries in the order prepareWordsList adds them; itemClicked reads it with the
     * adapter's position, so its order must match what the list shows.
     */
    private List<Word>wordsList;
    private SharedPreferences.Editor mEditor;
    /**
     * Assigned in onCreate before the click listener is set, which keeps itemClicked from seeing
     * it null.
     */
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;

    AdapterEstiramientos mRecyclerAdapter;
    TextView t_level, t_nEjercicios;

    /**
     * Opens "MyPrfDB" with mode 0, the same as Context.MODE_PRIVATE, through the application
     * context, so the flags do not depend on which activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }


    /**
     * A key that was never saved reads as false, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String entitlementId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(entitlementId, false);
    }

    /**
     * Writes through commit, which stores the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String entitlementId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(entitlementId, value);
        editor.commit();
    }


    /**
     * Views are looked up after setContentView, the banner must be found before the flag check,
     * and prepareWordsList comes last, adding to the list object the adapter already holds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level =(TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios =(TextView)findViewById(R.id.t_nEjercicios);
        // Fixed text that agrees with the nine entries, word through word8, built in
        // prepareWordsList; the two must be kept in step by hand.
        t_nEjercicios.setText("9");
        ImageView imageView =(ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone chooses the branch. If it is true the banner is set to GONE, and
        // the inner biyearly and yearly checks only repeat that. If it is false the banner is
        // loaded, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Banner:
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        // Kept apart from the subscription flags in "MyPrfDB"; only itemClicked writes to it here,
        // just before DetailRAct starts.
        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);//QUE LA LISTA NO SE REAJUSTE AL ESCUCHAR LOS CAMBIOS EN EL ADAPTER
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives a single column, so each exercise fills its own row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }


    /**
     * The adapter's position is used as an index into wordsList unchecked; positions 0 to 8 are
     * valid, and anything else throws IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(android.view.View view, int position) {

        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The same eight keys are rewritten on every tap, so "spWords" only ever holds the last
        // exercise chosen.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);


        // The synchronous commit completes before the Intent is sent, so the stored values are
        // already in place when DetailRAct is launched.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds nine entries in display order: est_18 through est_25 in sequence, then est_41. Each gif
     * name repeats its title resource name, and every entry passes "15" with R.string.hint_secs
     * and "1" with R.string.hint_series.
     */
    private void prepareWordsList(){
        Word word = new Word("pkzm1ktbjrc", R.string.est_18, R.string.Desc_est_18,"est_18.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word);
        Word word1 = new Word("8iXx4yTqSSU", R.string.est_19, R.string.Desc_est_19,"est_19.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word1);
        Word word2 = new Word("l_7_rmnNufQ", R.string.est_20, R.string.Desc_est_20,"est_20.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word2);
        Word word3 = new Word("nUxyg0ewsiE", R.string.est_21, R.string.Desc_est_21,"est_21.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word3);
        Word word4 = new Word("eDT5JzUUG2M", R.string.est_22, R.string.Desc_est_22,"est_22.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word4);
        Word word5 = new Word("iM2L31xZQzk", R.string.est_23, R.string.Desc_est_23,"est_23.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word5);
        Word word6 = new Word("lVppBtRRcnA", R.string.est_24, R.string.Desc_est_24,"est_24.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word6);
        Word word7 = new Word("wuLLSJ11SNY", R.string.est_25, R.string.Desc_est_25,"est_25.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word7);
        Word word8 = new Word("sp28oU5Iiac", R.string.est_41, R.string.Desc_est_41,"est_41.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word8);

    }







    /**
     * Returning true tells the activity to show the menu built here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A true monthly flag inflates main_pro, and each nested flag that is also true inflates
        // main_pro once more into the same Menu; otherwise the main menu is inflated.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }


    /**
     * Only the share and home branches return early. The subscription and other-apps branches
     * launch their screen and fall through to the later checks and the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://store.example/apps/details?id=app.example.workout");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {

            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);

        }

        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://store.example/apps/dev?id=0000000000000000000"));
            startActivity(intent);

        }

        // This id comes from the up arrow turned on in onCreate; onBackPressed returns the user to
        // the previous screen.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        // Everything not consumed above reaches the superclass, including the two branches that
        // started an activity.
        return super.onOptionsItemSelected(item);
    }



    //Bottom Banner
    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {

        // Create an ad request for a test device. To get an ad request for an actual device, comment
        // out the .addTestDevice(...) line.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the bottom banner.
        mBottomBanner.setAdListener(new AdListener() {
            // Neither callback does anything, so the banner's load and close events have no effect
            // here.
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * A subscriber's banner is hidden but still non-null, so these lifecycle calls reach the
     * AdView either way; the null check only guards a layout without the view.
     */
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
            mBottomBanner.pause();
        }
    }


    /**
     * Runs after super.onDestroy and frees the AdView when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
