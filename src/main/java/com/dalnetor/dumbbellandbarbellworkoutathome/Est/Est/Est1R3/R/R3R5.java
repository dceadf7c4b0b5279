/*
 * Shows a fixed stretching routine as a single-column list under a header, a toolbar and an ad
 * banner. It uses the same screen flow as its sibling routine screen but has its own exercise set.
 * onCreate reads subscription flags from "MyPrfDB" to decide whether the banner loads an ad, and
 * the options menu follows the same flags. A tapped row is written field by field into the
 * "spWords" preferences before DetailRAct is opened, and the banner follows the activity
 * lifecycle.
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
 * Acts as the adapter's click listener, so taps are delivered to itemClicked as positions into
 * wordsList.
 */
public class R3R5 extends AppCompatActivity  implements AdapterEstiramientos.ClickListener {
    TextView t_level;
    TextView t_nEjercicios;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    /**
     * Filled by prepareWordsList in display order; its indices are the adapter positions.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * This is the "spWords" file, kept apart from the subscription flags in "MyPrfDB".
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private AdView mBottomBanner;
    /**
     * Marked as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Each call creates a new editor, and nothing is stored unless that editor is committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * A missing key reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemToPurchase) {
        return getPreferenceObject().getBoolean(ItemToPurchase, false);
    }
    /**
     * commit stores the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String ItemPurchased, boolean Value) {
        getPreferenceEditObject().putBoolean(ItemPurchased, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find their views.
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_3);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This count is fixed text and is not derived from the size of wordsList.
        t_nEjercicios.setText("7");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_3);


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag matters here. If it is true, the banner is hidden and no ad is
        // requested, and the nested checks only repeat that hide. If it is false,
        // setUpBottomBanner loads an ad.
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

        // Must precede getSupportActionBar, which otherwise returns null.
        setSupportActionBar(mToolBar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.rutinas5);






        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }




    @Override
    public void itemClicked(View view, int position) {



        // position must be a valid index into wordsList, or get throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series= word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The same eight keys are overwritten on each tap, so only the latest exercise is stored.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // Because commit is synchronous, the values are stored before DetailRAct starts; the
        // intent carries no extras.
        mEditor.commit();


        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);









    }


    /**
     * Entries are added in display order, including two identical est_34 rows. Each one pairs
     * hint_secs with "12" and hint_series with "2" or "3", and uses a gif named after its string
     * resource.
     */
    private void prepareWordsList() {


        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif",  R.string.hint_secs, "12",  R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif",  R.string.hint_secs, "12",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif",  R.string.hint_secs, "12",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif",  R.string.hint_secs, "12",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("odv9Dx2dkv0", R.string.est_16, R.string.est_16, "est_16.gif",  R.string.hint_secs, "12",  R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("6jDmgQ3JGwE", R.string.est_29, R.string.est_29, "est_29.gif",  R.string.hint_secs, "12",  R.string.hint_series, "2");
        wordsList.add(word);

    }
    /**
     * The choice rests on the monthly flag: main_pro if true, main if false. The nested checks
     * inflate main_pro again when the other flags are true as well.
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

        return true;



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement

        if (id == R.id.action_share) {

            // Shares the store link as plain text via a chooser and returns true to consume the
            // click.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));

            return true;
        }
        // This and the next branch do not return, so execution continues through the remaining
        // checks to super.
        if (id == R.id.action_versiongold) {
            Intent openSubsActivity = new Intent(R3R5.this, SubsActivity.class);
            startActivity(openSubsActivity);


        }

        if (id == R.id.otrasapps) {
            Intent urlmensual = new Intent(Intent.ACTION_VIEW);
            urlmensual.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(urlmensual);


        }

        // The Up button enabled in onCreate reports android.R.id.home, and it is treated like
        // Back.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when the monthly flag is false, requesting an ad with DEVICE_ID marked as a test
     * device.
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
        // The banner is assigned in onCreate even when hidden, so the lifecycle calls reach it
        // whether or not an ad was loaded.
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
