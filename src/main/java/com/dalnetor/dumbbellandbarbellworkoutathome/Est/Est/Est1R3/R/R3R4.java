/*
 * Shows a fixed stretching routine of eleven exercises as a single-column list, below a header, a
 * toolbar and an ad banner. onCreate reads subscription flags from the "MyPrfDB" preferences to
 * decide whether the banner loads an ad, and onCreateOptionsMenu uses the same flags to choose a
 * menu. Tapping a row copies that exercise's fields into the "spWords" preferences and then opens
 * DetailRAct. The banner's resume, pause and destroy calls follow the activity's own lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R;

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

import androidx.appcompat.app.ActionBar;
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
 * Registers itself as the adapter's click listener, so row taps arrive in itemClicked with the
 * adapter position.
 */
public class R3R4 extends AppCompatActivity  implements AdapterEstiramientos.ClickListener {
    TextView t_level;
    TextView t_nEjercicios;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    /**
     * Filled once by prepareWordsList and indexed by the positions passed to itemClicked, so its
     * order is the on-screen order.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Points at the "spWords" file, which is separate from the "MyPrfDB" file that holds the
     * subscription flags.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private AdView mBottomBanner;
    /**
     * Passed as a test device to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, and each call looks up the same "MyPrfDB" file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Each call returns a new editor, so a change is stored only if the caller commits that same
     * editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as not subscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String ItemToPurchase) {
        return getPreferenceObject().getBoolean(ItemToPurchase, false);
    }
    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String ItemPurchased, boolean Value) {
        getPreferenceEditObject().putBoolean(ItemPurchased, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById call below depends on this layout being set first; before it they
        // return null.
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_3);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This is fixed text that matches the eleven entries added by prepareWordsList, so change
        // both together.
        t_nEjercicios.setText("11");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_3);


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true, the banner is hidden and no
        // ad is ever requested, whatever the other two flags hold, and the nested checks hide the
        // same view again. When it is false, an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //MENSUAL GOLD
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){ // BIANUAL GOLD
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){   // ANUAL GOLD
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        // This must run before getSupportActionBar, which otherwise returns null and makes the
        // next two calls throw.
        setSupportActionBar(mToolBar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.rutinas4);






        // The preferences are opened once here so that itemClicked can write to them on each tap.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the rows out in a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }




    @Override
    public void itemClicked(View view, int position) {



        // position indexes wordsList directly, so it must be below the list size or get throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series= word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each tap overwrites the same eight keys, so only the most recently tapped exercise is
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
        // commit is synchronous, so all eight keys are stored before DetailRAct is started; the
        // intent itself carries no extras.
        mEditor.commit();


        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);









    }


    /**
     * Adds the exercises in display order. Each entry repeats one exercise string resource twice,
     * uses a gif named after that resource, pairs hint_secs with "15" and hint_series with "1" or
     * "2". Adding or removing an entry also changes the count shown in onCreate.
     */
    private void prepareWordsList() {


        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif",  R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("DZ3IEME3gsA", R.string.est_03, R.string.est_03, "est_03.gif",  R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif",  R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif",  R.string.hint_secs, "15",  R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif",  R.string.hint_secs, "15",  R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("feMf5Sx7Ljo", R.string.est_28, R.string.est_28, "est_28.gif",  R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif",  R.string.hint_secs, "15",  R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("GvLas8jRofU", R.string.est_40, R.string.est_40, "est_40.gif",  R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif",  R.string.hint_secs, "15",  R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("uyuu4ur-XpY", R.string.est_08, R.string.est_08, "est_08.gif",  R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("CpBV6pFicXs", R.string.est_44, R.string.est_44, "est_44.gif",  R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);


    }
    /**
     * The menu depends only on the monthly flag: main_pro when it is true, main otherwise. When
     * the other flags are also true, main_pro is inflated again into the same menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);

        }

        // Returning true lets the inflated menu be shown.
        return true;



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement

        if (id == R.id.action_share) {

            // Sends the store link as plain text through a chooser, then returns true so the click
            // is consumed.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));

            return true;
        }
        // This branch and the next one start an activity without returning, so control falls
        // through to the later checks and ends at super.
        if (id == R.id.action_versiongold) {
            Intent openSubsActivity = new Intent(R3R4.this, SubsActivity.class);
            startActivity(openSubsActivity);


        }

        if (id == R.id.otrasapps) {
            Intent urlmensual = new Intent(Intent.ACTION_VIEW);
            urlmensual.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(urlmensual);


        }

        // android.R.id.home comes from the Up button enabled in onCreate, and it is handled like
        // the Back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only when the monthly flag is false. It builds a request that marks DEVICE_ID as a
     * test device and loads it into the banner view.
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

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so these forwards also
        // reach a banner that never loaded an ad.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
