/*
 * Lists the ten exercises of one stretching routine and hands a tapped exercise to the detail
 * screen; subscription flags decide between an ad banner and the pro menu. onCreate builds the
 * layout and reads the flags in the "MyPrfDB" preferences. It then wires the RecyclerView to an
 * AdapterEstiramientos that calls back into itemClicked, and fills wordsList last. itemClicked
 * copies the chosen Word into the "spWords" preferences before it starts DetailRAct, so the
 * hand-off goes through storage rather than Intent extras. The lifecycle callbacks forward resume,
 * pause and destroy to the AdView whenever the layout supplied one.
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

public class R8M3  extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner; nothing else in this class
     * reads it.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Serves as the adapter's data and as the lookup table for itemClicked, so a click position
     * indexes straight into it in the order prepareWordsList adds entries.
     */
    private List<Word>wordsList;
    private SharedPreferences.Editor mEditor;
    /**
     * Set in onCreate before the adapter listener is registered, so itemClicked always finds it
     * non-null.
     */
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;

    AdapterEstiramientos mRecyclerAdapter;
    TextView t_level, t_nEjercicios;

    /**
     * Both helpers open "MyPrfDB" through the application context with mode 0, the value of
     * Context.MODE_PRIVATE, so any code in the app that opens the same name sees the same flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }


    /**
     * Returns false for a key that was never written, so a fresh install counts as not subscribed
     * and gets the banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String entitlementId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(entitlementId, false);
    }

    /**
     * commit writes synchronously and returns only once the value is stored, so a read straight
     * after sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String entitlementId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(entitlementId, value);
        editor.commit();
    }


    /**
     * Order matters here: views are looked up only after setContentView, mBottomBanner must be
     * found before the subscription check uses it, and prepareWordsList runs last, filling the
     * same list object already handed to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level =(TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios =(TextView)findViewById(R.id.t_nEjercicios);
        // The count is fixed text; it matches the ten Word entries, word through word9, that
        // prepareWordsList adds, so changing that list means changing this string as well.
        t_nEjercicios.setText("10");
        ImageView imageView =(ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag picks the branch. With it set, the banner is hidden and the nested
        // biyearly and yearly checks set the same GONE state again. With it unset, the else branch
        // loads the banner even when a biyearly or yearly flag is true.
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
        getSupportActionBar().setTitle(R.string.rutinas8);

        // A store separate from "MyPrfDB", written by itemClicked just before DetailRAct is
        // started.
        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);//QUE LA LISTA NO SE REAJUSTE AL ESCUCHAR LOS CAMBIOS EN EL ADAPTER
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }


    /**
     * The position comes from the adapter and is used directly as an index into wordsList; any
     * value outside 0 to 9 would throw IndexOutOfBoundsException.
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

        // Each click overwrites the same eight keys, so only the most recently tapped exercise is
        // kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto); 


        // commit finishes the write before startActivity runs, so all eight values are stored by
        // the time DetailRAct is launched; apply would only queue the write in the background.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds ten entries in the order they appear on screen. Each gif file is named after its own
     * title resource, as with est_12 and "est_12.gif". All pass "15" next to R.string.hint_secs;
     * the first three pass "2" next to R.string.hint_series and the rest "1".
     */
    private void prepareWordsList(){
        Word word = new Word("V5vSCrZca9A", R.string.est_12, R.string.Desc_est_12,"est_12.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);
        Word word1 = new Word("eDT5JzUUG2M", R.string.est_22, R.string.Desc_est_22,"est_22.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word1);
        Word word2 = new Word("iM2L31xZQzk", R.string.est_23, R.string.Desc_est_23,"est_23.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word2);
        Word word3 = new Word("CpBV6pFicXs", R.string.est_44, R.string.Desc_est_44,"est_44.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word3);
        Word word4 = new Word("6yqLkZbxQzc", R.string.est_47, R.string.Desc_est_47,"est_47.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word4);
        Word word5 = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.Desc_est_48,"est_48.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word5);
        Word word6 = new Word("5zN8G0CuqrY", R.string.est_58, R.string.Desc_est_58,"est_58.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word6);
        Word word7 = new Word("bEepjANFN-Y", R.string.est_77, R.string.Desc_est_77,"est_77.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word7);
        Word word8 = new Word("wQ3E0rmfBlg", R.string.est_78, R.string.Desc_est_78,"est_78.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word8);
        Word word9 = new Word("TJdRiQf5Ql4", R.string.est_79, R.string.Desc_est_79,"est_79.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word9);

    }







    /**
     * Returning true lets the inflated menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With the monthly flag set, main_pro is inflated, and each further nested flag that is
        // true inflates main_pro again into the same Menu; without it the plain main menu is used.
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
     * The share branch returns true straight away. The subscription and other-apps branches start
     * their activity and then fall through the remaining checks to the superclass call.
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

        // Reached through the up arrow enabled in onCreate; onBackPressed then leaves this screen.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        // Items not matched above end here, as do the two branches that start an activity without
        // returning.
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
            // Both callbacks are empty, so ad load and close events change nothing on this screen.
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * mBottomBanner stays non-null even when it was hidden for a subscriber, so resume, pause and
     * destroy are forwarded in that case too; the null checks only matter if the layout lacks the
     * view.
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
     * Called once super.onDestroy has run, this lets the AdView release its resources as the
     * screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
