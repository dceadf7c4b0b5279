/*
 * Shows a fixed routine of four stretching exercises as one column of rows, with a header label,
 * an exercise count and an image. onCreate sets up the labels, then either hides the bottom banner
 * or loads an ad depending on the stored monthly subscription flag, installs the toolbar, attaches
 * the adapter and fills the list. A tap stores the chosen exercise's fields in the "spWords"
 * preferences and then starts DetailRAct. Menu contents and the banner lifecycle follow the same
 * flags and activity callbacks.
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
 * Registered with the adapter through setListener(this), so taps arrive in itemClicked with the
 * row index.
 */
public class R1M3 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    //Lista
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Passed to the adapter while empty; prepareWordsList adds the four entries and itemClicked
     * looks them up by position.
     */
    private List<Word> wordsList;
    /**
     * Private "spWords" file that itemClicked fills before opening DetailRAct.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    //textview
    TextView t_level, t_nEjercicios;
    //CONTEXTO
    private Context mContext;


    //Ad
    private AdView mBottomBanner;
    /**
     * Marks this device as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups below, since they find their views in this layout.
        setContentView(R.layout.activity_rutinas_ejercicios);
        //Objeto texto
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Literal count that has to match the four entries in prepareWordsList.
        t_nEjercicios.setText("4");
        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The outcome rests on monthlyId alone. True hides the banner without requesting an ad.
        // False, including an absent key, calls setUpBottomBanner. The inner checks only hide it
        // again.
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

        // The image is set after the banner logic here, which makes no difference since both views
        // come from the layout set above.
        ImageView imageView=(ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_1);

        //Objeto de la toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        // Up navigation enabled here is handled as android.R.id.home in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.rutinas1);





        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        //Instancia
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is built over the same wordsList reference that prepareWordsList fills
        // later.
        mRecyclerAdapter = new AdapterEstiramientos(this.getApplicationContext(), wordsList);
        // Span count 1 gives one exercise per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called last, after the adapter is attached and the listener is set.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must be 0..3 for this four-entry list; anything else makes get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // Synchronous commit stores all eight keys before the next activity starts, replacing
        // whatever the previous tap wrote.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Adds four entries in display order, each with an opaque string code, a title resource and
     * its matching Desc_ resource, a gif file name, the seconds hint with "15", and the series
     * hint with "4".
     */
    private void prepareWordsList() {

        Word word = new Word("eN2tcXLjP0w",R.string.est_01,R.string.Desc_est_01,"est_01.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
        wordsList.add(word);
        Word word2 = new Word("zKWQrkvFf54",R.string.est_02,R.string.Desc_est_02,"est_02.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
        wordsList.add(word2);
        Word word3 = new Word("uyuu4ur-XpY",R.string.est_08,R.string.Desc_est_08,"est_08.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
        wordsList.add(word3);
        Word word4 = new Word("Kktue1_MVGs",R.string.est_09,R.string.Desc_est_09,"est_09.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
        wordsList.add(word4);


    }
    /**
     * Reads the subscription flags from the private "MyPrfDB" file (mode 0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }


    /**
     * An unknown key yields false, so the screen treats the user as unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * Stores one flag and commits at once, before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();

    }
    /**
     * monthlyId true inflates main_pro, and inflates it again into the same menu for each further
     * flag that is set. False inflates main. Returning true displays the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }
    /**
     * Only share and home return true directly; gold-version and other-apps start their screens
     * and then reach super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }

        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Loads one ad request flagged with DEVICE_ID as a test device; the attached listener ignores
     * both load and close events.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set the adListener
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
     * Forwards resume to the banner when the field is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards pause to the banner after the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Destroys the banner when the activity ends so its resources are freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



    }
