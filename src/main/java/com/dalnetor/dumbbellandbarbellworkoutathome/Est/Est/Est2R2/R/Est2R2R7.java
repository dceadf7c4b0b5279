/*
 * Shows a stretching routine of four exercises as a single-column list and opens DetailRAct for
 * the exercise that is tapped. onCreate checks the "MyPrfDB" subscription flags to either hide the
 * bottom ad banner or request an ad, then configures the toolbar and a RecyclerView with an
 * AdapterEstiramientos over wordsList, and fills that list through prepareWordsList. itemClicked
 * is the adapter's tap callback: it copies the chosen Word into the "spWords" preferences and only
 * then starts DetailRAct, which gets no Intent extras. The menu contents and the banner lifecycle
 * calls follow the same flags and the activity callbacks.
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

public class Est2R2R7 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    /**
     * Used only as the test device id in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level, t_nEjercicios;


    //Shar Pref
    private SharedPreferences mSharedPreferences;
    /**
     * Taken fresh from mSharedPreferences on each tap in itemClicked, so it depends on onCreate
     * having opened "spWords" first.
     */
    private SharedPreferences.Editor mEditor;

    //AdMob
    private AdView mBottomBanner;



    //Toolbar
    private Toolbar mToolBar;

    private Context mContext;
    /**
     * Mode 0 equals Context.MODE_PRIVATE, and this "MyPrfDB" file holds only subscription flags,
     * kept apart from the "spWords" selection file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    //In-App Purchase
    public boolean getSubscribeItemValueFromPref(String key) {
        // An unsaved key reads as false, which the code treats as the free version.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is readable as soon as this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    //RecyclerViewAdapter
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The list indexed by itemClicked's position argument; prepareWordsList is its only writer.
     */
    private List<Word> wordsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        //title & number of exercises
        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // A literal count that must match the four rows added in prepareWordsList, since nothing
        // computes it from wordsList.
        t_nEjercicios.setText("4"); //number of exercises
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_2);

        //Google-Ad:imgBANNER  - check in-app purchase value
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this branch: true hides the banner without requesting an
        // ad, and the nested biyearly and yearly checks repeat the same GONE setting. False loads
        // an ad whatever the other flags are.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                 mBottomBanner.setVisibility(View.GONE);           //in-app: month
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                 mBottomBanner.setVisibility(View.GONE);          // in-app: biyear
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                     mBottomBanner.setVisibility(View.GONE);           // in-app: year
                }
            }
        } else {
            setUpBottomBanner();
        }


        //toolbar
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos7);


        //Creation of shared preferences mSharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        // RECYCLER ITEMs
        wordsList = new ArrayList<Word>();
        mRecyclerView = findViewById(R.id.reciclador);
        // create an Object for Adapter
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        //Recycler methods
        mRecyclerView.setHasFixedSize(true);                //for optimization
        // Routes each row tap from the adapter to itemClicked below.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // use a grid layout manager
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        // The manager was built with a span count of 1, so the grid shows a single column.
        mRecyclerView.setLayoutManager(mLayoutManager);
        // wordsList is still empty when attached, and its four items are added right after with no
        // change notification in this code.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //prepare the images data
        prepareWordsList();
    }


    /**
     * position indexes wordsList directly, so it ranges from 0 to 3 here. Example: position 3
     * stores titulo and cantidad as R.string.est_42 and gif "est_42.gif", with cantidad_a "20" and
     * series_a "2", then opens DetailRAct.
     */
    @Override
    public void itemClicked(View view, int position) {
        //Activity detailR start
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each tap overwrites the same eight keys, so only the latest selection survives.
        mEditor = mSharedPreferences.edit();

        // titulo, cantidad, series and texto are stored as resource ids, not as resolved text.
        mEditor.putInt("titulo", titulo);       //create identifier String "titulo" with associated value var "titulo"
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit finishes writing before startActivity runs, which matters because these
        // preferences are the only data passed to DetailRAct.
        mEditor.commit();                   //confirm mEditor values

        startActivity(new Intent(getApplication(), DetailRAct.class)); //open the exercise detail

    }


    //Agregar palabra a Recyclerview
    private void prepareWordsList() {

                // The eight locals are reassigned for each row before the Word is created, and
                // rows appear in the order they are added.
                int titulo, cantidad, series, texto;
                String gif, video, cantidad_a, series_a;

        /** Primera Palabra*/
        titulo = R.string.est_02;               //Menu OK
        // Both the title and the detail title use the same string resource in every row here.
        cantidad = R.string.est_02;             //Detail Title OK
        gif = "est_02.gif";             //Pin Gif to Detail Activity
        cantidad_a = "20";              //Número de ejercicios / reps
        series = R.string.hint_secs;            //Tipo detalle (Seg, Km, Repetiones, Sesiones
        series_a = "2";                 //Numero asociado
        video = "zKWQrkvFf54";             //id del Video
        texto = R.string.hint_series;

        //Adding words to ArrayList
        Word p1 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        // The Word constructor takes video, titulo, cantidad, gif, series, cantidad_a, texto,
        // series_a, not the assignment order above; same-typed arguments could be swapped without
        // a compile error.
        wordsList.add(p1);

        /** Segunda Palabra*/
        titulo = R.string.est_06;
        cantidad = R.string.est_06;
        gif = "est_06.gif";
        cantidad_a = "20";
        series = R.string.hint_secs;
        series_a = "2";
        video = "tY2H-5ohi9Q";
        texto = R.string.hint_series;

        //Adding words to ArrayList
        Word p2 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        wordsList.add(p2);

        /** Tercera Palabra*/
        titulo = R.string.est_23;
        cantidad = R.string.est_23;
        gif = "est_23.gif";
        cantidad_a = "20";
        series = R.string.hint_secs;
        series_a = "2";
        video = "iM2L31xZQzk";
        texto = R.string.hint_series;

        //Adding words to ArrayList
        Word p3 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        wordsList.add(p3);

        /** Cuarta Palabra*/
        titulo = R.string.est_42;
        cantidad = R.string.est_42;
        gif = "est_42.gif";
        cantidad_a = "20";
        series = R.string.hint_secs;
        series_a = "2";
        video = "-5gda_AtYeU";
        texto = R.string.hint_series;

        //Adding words to ArrayList
        Word p4 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        // Fourth and last row, which matches the "4" written into t_nEjercicios.
        wordsList.add(p4);

    }


/**
 * Only the monthly flag chooses main_pro over main, and when biyearly or yearly is also true,
 * main_pro is inflated into the same menu again.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {

    //boolean "monthlyId"
    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {        //in-app: month
        getMenuInflater().inflate(R.menu.main_pro, menu);
        //boolean "biyearlyId"
        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {        //in-app: biyear
            getMenuInflater().inflate(R.menu.main_pro, menu);
            //boolean "yealyId"
            if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {        //in-app: year
                getMenuInflater().inflate(R.menu.main_pro, menu);
            }
        }
    } else {            //Free version
        getMenuInflater().inflate(R.menu.main, menu);
    }
    return true;
}

    /**
     * Share and home return true as handled, while the subscription and other-apps items start
     * their screen and continue to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Shares a fixed store link for this app's package as plain text through a chooser.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class ));
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);
        }

        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //Google-Ad
    private void setUpBottomBanner() {
        //DEVICE_ID used for ad testing
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Runs only for the free version, since the subscribed branch of onCreate never calls
        // setUpBottomBanner.
        mBottomBanner.loadAd(adRequest);
        // Empty callbacks, so ad events have no other effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * resume, pause and destroy keep the banner in step with the activity lifecycle, each guarded
     * against a null reference.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ( mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ( mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed after the superclass teardown and is not used after that.
        super.onDestroy();
        if ( mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
