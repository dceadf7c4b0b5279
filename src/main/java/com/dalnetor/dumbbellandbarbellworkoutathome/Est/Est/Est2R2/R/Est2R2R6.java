/*
 * Shows one stretching routine as a single-column list of nine exercises and opens a detail screen
 * when one is tapped. onCreate reads subscription flags from the "MyPrfDB" preferences to decide
 * whether to hide the bottom ad banner or load an ad. It then sets up the toolbar, attaches an
 * AdapterEstiramientos to the RecyclerView and fills wordsList through prepareWordsList. The
 * adapter reports taps back through itemClicked, which copies the chosen Word's fields into the
 * "spWords" preferences before starting DetailRAct, so those preferences carry the selection
 * between the two screens. The options menu follows the same subscription flags, and the banner's
 * pause, resume and destroy calls follow the activity lifecycle.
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

public class Est2R2R6 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    /**
     * Passed to the ad request builder through addTestDevice in setUpBottomBanner; this class uses
     * it nowhere else.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Header views for the routine name and the exercise count; both are filled once in onCreate
     * and not touched again.
     */
    TextView t_level, t_nEjercicios;


    //Shar Pref
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is taken from mSharedPreferences on each tap in itemClicked, so it can only be
     * used after onCreate has opened that preferences file.
     */
    private SharedPreferences.Editor mEditor;

    //AdMob
    private AdView mBottomBanner;



    //Toolbar
    private Toolbar mToolBar;

    private Context mContext;
    /**
     * Subscription flags live in the "MyPrfDB" file, opened with mode 0, which equals
     * Context.MODE_PRIVATE; this file is separate from "spWords", which holds the selected
     * exercise.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    /**
     * Returns a fresh editor on each call, and its changes only take effect once the caller
     * commits them, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    //In-App Purchase
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a fresh install is treated as the free
        // version.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    //RecyclerViewAdapter
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The same list object the adapter is built with, and the one itemClicked indexes by adapter
     * position; only prepareWordsList adds to it.
     */
    private List<Word> wordsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide t_level, t_nEjercicios, image, av_bottom_banner, toolbar and
        // reciclador; each is looked up below and used without a null check, except the banner in
        // the lifecycle methods.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //title & number of exercises
        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // A literal count that is not derived from wordsList, so it has to be kept equal to the
        // nine items added in prepareWordsList by hand.
        t_nEjercicios.setText("9"); //number of exercises
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_2);

        //Google-Ad:imgBANNER  - check in-app purchase value
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch. When it is true the banner is set to GONE and
        // no ad is requested, and the biyearly and yearly checks nested inside set the same state
        // again. When it is false an ad is loaded whatever the other two flags hold.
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
        // getSupportActionBar returns the toolbar just passed to setSupportActionBar, and the up
        // arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos6);


        //Creation of shared preferences mSharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        // RECYCLER ITEMs
        wordsList = new ArrayList<Word>();
        // The adapter built next receives this activity's wordsList object and the application
        // context, not the activity itself.
        mRecyclerView = findViewById(R.id.reciclador);
        // create an Object for Adapter
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        //Recycler methods
        mRecyclerView.setHasFixedSize(true);                //for optimization
        // Registers this activity as the adapter's tap callback, which routes every row click to
        // itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // use a grid layout manager
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        // The grid manager above is built with a span count of 1, which lays the rows out as a
        // single column.
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is attached while wordsList is still empty; the nine items are added by
        // prepareWordsList right after, and this code sends no change notification.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //prepare the images data
        prepareWordsList();
    }


    /**
     * Adapter callback whose position indexes wordsList directly, so here it ranges from 0 to 8.
     * Example: a tap on position 0 stores titulo and cantidad as R.string.est_33, gif
     * "est_33.gif", cantidad_a "20", series as R.string.hint_secs, series_a "2" and texto as
     * R.string.hint_series, then opens DetailRAct.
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

        // The eight keys written below overwrite whatever the previous tap stored, so only the
        // most recent selection is kept.
        mEditor = mSharedPreferences.edit();

        // The ints stored here are resource ids, not text, so whoever reads them must resolve them
        // against the app's resources.
        mEditor.putInt("titulo", titulo);       //create identifier String "titulo" with associated value var "titulo"
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so all eight values are written before DetailRAct starts; the
        // Intent below carries no extras, which leaves these preferences as the only data handed
        // over.
        mEditor.commit();                   //confirm mEditor values

        startActivity(new Intent(getApplication(), DetailRAct.class)); //open the exercise detail

    }


    //Agregar palabra a Recyclerview
    private void prepareWordsList() {

                // Builds the rows in display order, and each row reuses these same eight locals,
                // which are reassigned before each Word is created.
                int titulo, cantidad, series, texto;
                String gif, video, cantidad_a, series_a;

                /** Primera Palabra*/
                titulo = R.string.est_33;               //Menu OK
                // For every row in this list the menu title and the detail title are the same
                // string resource.
                cantidad = R.string.est_33;             //Detail Title OK
                gif = "est_33.gif";             //Pin Gif to Detail Activity
                cantidad_a = "20";              //Número de ejercicios / reps
                series = R.string.hint_secs;            //Tipo detalle (Seg, Km, Repetiones, Sesiones
                series_a = "2";                 //Numero asociado
                video = "57qjmNOJnOk";             //id del Video
                texto = R.string.hint_series;

                //Adding words to ArrayList
                Word p1 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
                // The Word constructor takes video, titulo, cantidad, gif, series, cantidad_a,
                // texto, series_a, an order that differs from the assignments above; two arguments
                // of the same type could be swapped without a compile error.
                wordsList.add(p1);

                /** Segunda Palabra*/
                titulo = R.string.est_15;
                cantidad = R.string.est_15;
                gif = "est_15.gif";
                cantidad_a = "20";
                series = R.string.hint_secs;
                series_a = "2";
                video = "nbjVR-l42RY";
                texto = R.string.hint_series;


                //Adding words to ArrayList
                Word p2 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
                wordsList.add(p2);

                /** Tercera Palabra*/
                titulo = R.string.est_05;
                cantidad = R.string.est_05;
                gif = "est_05.gif";
                cantidad_a = "20";
                series = R.string.hint_secs;
                series_a = "2";
                video = "ovXTARl9d9w";
                texto = R.string.hint_series;

                //Adding words to ArrayList
                Word p3 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
                wordsList.add(p3);

                /** Cuarta Palabra*/
                titulo = R.string.est_06;
                cantidad = R.string.est_06;
                gif = "est_06.gif";
                cantidad_a = "20";
                series = R.string.hint_secs;
                series_a = "2";
                video = "tY2H-5ohi9Q";
                texto = R.string.hint_series;

                //Adding words to ArrayList
                Word p4 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
                wordsList.add(p4);

                /** Quinta Palabra*/
                titulo = R.string.est_14;
                cantidad = R.string.est_14;
                gif = "est_14.gif";
                cantidad_a = "20";
                series = R.string.hint_secs;
                series_a = "2";
                video = "xW8eKwn_tbY";
                texto = R.string.hint_series;


                //Adding words to ArrayList
                Word p5 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
                wordsList.add(p5);

        /** Sexta Palabra*/
        titulo = R.string.est_21;
        cantidad = R.string.est_21;
        gif = "est_21.gif";
        cantidad_a = "20";
        series = R.string.hint_secs;
        series_a = "2";
        video = "nUxyg0ewsiE";
        texto = R.string.hint_series;

        //Adding words to ArrayList
        Word p6 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        wordsList.add(p6);

        /** Séptima Palabra*/
        titulo = R.string.est_23;
        cantidad = R.string.est_23;
        gif = "est_23.gif";
        cantidad_a = "20";
        series = R.string.hint_secs;
        series_a = "2";
        video = "iM2L31xZQzk";
        texto = R.string.hint_series;

        //Adding words to ArrayList
        Word p7 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        wordsList.add(p7);

        /** Octava Palabra*/
        titulo = R.string.est_37;
        cantidad = R.string.est_37;
        gif = "est_37.gif";
        cantidad_a = "20";
        series = R.string.hint_secs;
        series_a = "2";
        video = "LtVAGRJB0F8";
        texto = R.string.hint_series;


        //Adding words to ArrayList
        Word p8 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        wordsList.add(p8);

        /** Novena Palabra*/
        titulo = R.string.est_43;
        cantidad = R.string.est_43;
        gif = "est_43.gif";
        cantidad_a = "20";
        series = R.string.hint_secs;
        series_a = "2";
        video = "gN1D94Ef8ME";
        texto = R.string.hint_series;

        //Adding words to ArrayList
        Word p9 = new Word(video, titulo, cantidad, gif,  series, cantidad_a, texto, series_a);
        // This ninth row is the last one, and the list length must stay in step with the "9"
        // written into t_nEjercicios.
        wordsList.add(p9);
    }


/**
 * Uses the same nesting as the banner check: only the monthly flag chooses main_pro over main, and
 * when biyearly or yearly is also true, main_pro is inflated into the same menu again.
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
    // Returning true makes the inflated menu show.
    return true;
}

    /**
     * Share and home return true to mark the item as handled. The subscription and other-apps
     * items start their screen and then still reach the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The shared text is a fixed store listing link for this app's package, and the
            // chooser lets the user pick the target app.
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

        // The up arrow enabled in onCreate acts like the back button here.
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
        // Reached only from the free-version branch of onCreate, so when the banner is hidden no
        // ad is ever requested.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing else on screen.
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
     * The banner is forwarded resume, pause and destroy so it follows the activity lifecycle; each
     * call is guarded against a null banner reference.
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
        // destroy releases the banner after the superclass teardown, and nothing in this class
        // touches it afterwards.
        super.onDestroy();
        if ( mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
