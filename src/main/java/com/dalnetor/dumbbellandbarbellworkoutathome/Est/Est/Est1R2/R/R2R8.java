/*
 * Shows one stretching routine as a single-column list of seven exercises and opens a detail
 * screen for the one that is tapped. onCreate binds the header views and decides from the
 * subscription flags in the "MyPrfDB" preferences whether to load the bottom ad banner. It then
 * sets up the toolbar and the RecyclerView and fills wordsList, the list object handed to the
 * adapter. A tap arrives through itemClicked, which copies the chosen Word into the "spWords"
 * preferences before starting DetailRAct, so the data travels through preferences and the Intent
 * carries no extras.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R;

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

public class R2R8 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private Context mContext;
    /**
     * Backing list for the adapter; an item's position in the grid is its index here, and
     * itemClicked relies on that.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level;
    TextView t_nEjercicios;
    private AdView mBottomBanner;


    /**
     * Mode 0 is MODE_PRIVATE, so these flags are visible only to this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return  pref.edit();
    }

    /**
     * Reads with a default of false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        boolean subsValue = getPreferenceObject().getBoolean(item,false);
        return subsValue;
    }

    /**
     * commit() writes synchronously, so a later read in the same process sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("7");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_2);


        // Initiate Bottom Banner; hidden for subscribers
        mBottomBanner   = (AdView)this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether ads load; the biyearly and yearly checks below run
        // only once it is true, and each of them just hides the banner again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
            setUpBottomBanner();
        }
        else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.rutinas8);

        // A separate preferences file from "MyPrfDB", used only to hand the selected exercise to
        // the detail screen.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets wordsList while it is still empty and prepareWordsList adds the entries
        // afterwards; this works because the rows are laid out only after onCreate returns.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid behave as a vertical single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter, and get() throws IndexOutOfBoundsException if it lies
        // outside 0..6.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The same eight keys are overwritten on every tap, so only the last selection is kept.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto",texto);
        // commit() is synchronous, so the values are on disk before DetailRAct starts.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // The order of the add calls sets the display order and the indices used by itemClicked;
        // the amount strings such as "15-10" and "2" are stored as text, not parsed.
        Word nEntrada = new Word("DtLXSt0iyjA", R.string.est_50,R.string.est_50, "est_50.gif",R.string.hint_secs, "15-10",R.string.hint_series, "2");
        wordsList.add(nEntrada);
        Word nEntrada1 = new Word("ab16DE8igYM", R.string.est_56,R.string.est_56, "est_56.gif",R.string.hint_secs, "15-10",R.string.hint_series, "2");
        wordsList.add(nEntrada1);
        Word nEntrada2 = new Word("v72avoBpAAE", R.string.est_57,R.string.est_57, "est_57.gif",R.string.hint_secs, "15-10",R.string.hint_series, "2");
        wordsList.add(nEntrada2);
        Word nEntrada3 = new Word("DpvzSmVCPJ4", R.string.est_60,R.string.est_60,"est_60.gif",R.string.hint_secs, "15-10",R.string.hint_series, "2");
        wordsList.add(nEntrada3);
        Word nEntrada4 = new Word("6yqLkZbxQzc", R.string.est_47,R.string.est_47, "est_47.gif",R.string.hint_secs, "15",R.string.hint_series, "2");
        wordsList.add(nEntrada4);
        Word nEntrada5 = new Word("4G_cnf3oEUk", R.string.est_49,R.string.est_49,"est_49.gif",R.string.hint_secs, "15",R.string.hint_series, "2");
        wordsList.add(nEntrada5);
        Word nEntrada6 = new Word("8XToAM3I8YE", R.string.est_59,R.string.est_59,"est_59.gif",R.string.hint_secs, "15",R.string.hint_series, "2");
        wordsList.add(nEntrada6);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The free menu is used whenever the monthly flag is false; any true monthly flag switches
        // to main_pro.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
            // Use free version as it has ads
            getMenuInflater().inflate(R.menu.main, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share and home branches return early; the other matched items fall through to
        // the later checks and end at the superclass call.
        if (item.getItemId() == R.id.action_share) {

            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            shareintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
            startActivity(Intent.createChooser(shareintent, "Share with"));
            return true;
        }

        if (item.getItemId() == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (item.getItemId() == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW with an https URI lets the system pick a browser or store app to handle
            // it.
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }

        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /****************** Bottom Banner  *************************/
    private void setUpBottomBanner() {

        // Called only from onCreate when the monthly flag is false, so a subscriber's AdView is
        // never loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing here.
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
        // The null check covers a layout that has no view with the banner's id; the AdView is
        // resumed, paused and destroyed in step with the activity.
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
        // Releases the AdView's resources after the activity itself has been torn down.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
