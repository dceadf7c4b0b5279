/*
 * Shows a screen listing three stretching exercises in a one-column RecyclerView, with a header, a
 * toolbar and an optional bottom ad banner. onCreate reads subscription flags from the "MyPrfDB"
 * preferences to decide whether to hide the banner or load an ad, then builds the list and
 * registers this activity as the adapter's click listener. A click copies the chosen Word's fields
 * into the "spWords" preferences and then opens DetailRAct. The options menu uses the same
 * subscription flags to choose between the main_pro and main menus, and the lifecycle callbacks
 * pass resume, pause and destroy on to the banner.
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

public class R4M4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner and used nowhere else in this
     * class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the adapter's rows; itemClicked indexes it by adapter position, so its order must
     * match what the adapter shows.
     */
    private List<Word> wordsList;
    private Context mContext;
    private Toolbar mToolBar;
    private AdView mBottomBanner;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Opened on the "spWords" file in onCreate; itemClicked writes the chosen exercise into it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;

    /**
     * Mode 0 is Context.MODE_PRIVATE; getPreferenceEditObject opens the same "MyPrfDB" file, so
     * reads here see writes made through it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a fresh install counts as not subscribed and
     * gets the ad banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String subscribePref) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribePref, false);
    }

    /**
     * commit() writes synchronously, so a later getSubscribeItemValueFromPref call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String subscribePref, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribePref, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_rutinas_ejercicios );

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("3");
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        // When the monthly flag is true the banner is set to GONE and no ad request is made; when
        // it is false, setUpBottomBanner loads an ad.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        }


        mToolBar = (Toolbar)findViewById( R.id.toolbar );
        setSupportActionBar( mToolBar );
        // getSupportActionBar() returns the toolbar only after setSupportActionBar, so these calls
        // must stay below it; the up arrow sends android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle(R.string.rutinas4);

        mSharedPreferences = getSharedPreferences( "spWords", Context.MODE_PRIVATE );


        // Created before the adapter so that the adapter receives this same list object, which
        // prepareWordsList fills afterwards.
        wordsList = new ArrayList();
        mRecyclerView = (RecyclerView)findViewById( R.id.reciclador );

        mRecyclerAdapter = new AdapterEstiramientos( getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize( true );

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator( new DefaultItemAnimator() );
        // A span count of 1 makes the grid a single column.
        mRecyclerView.setLayoutManager( new GridLayoutManager( this,1) );
        mRecyclerView.setAdapter( mRecyclerAdapter );

        // Runs after setAdapter and sends no change notification; the entries are still in place
        // before the first layout pass, which happens after onCreate returns.
        prepareWordsList();

    }

    /**
     * Called through AdapterEstiramientos.ClickListener; a position outside wordsList makes get
     * throw IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();

        // Each click overwrites the same eight keys, so the store holds only the last exercise
        // chosen; commit() finishes writing before DetailRAct is started below.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        mEditor.commit();

        startActivity( new Intent( getApplication(), DetailRAct.class ) );

    }


    /**
     * Adds three exercises in display order, matching the "3" shown in t_nEjercicios. Each Word
     * gets a video id, string resources, a gif file name, the string "15" and a per-exercise "3"
     * or "2".
     */
    private void prepareWordsList() {

        Word rutina1 = new Word( "eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif", R.string.hint_secs,"15", R.string.hint_series, "3");
        wordsList.add( rutina1 );

        Word rutina2 = new Word( "lVppBtRRcnA", R.string.est_24, R.string.est_24, "est_24.gif", R.string.hint_secs,"15", R.string.hint_series, "2");
        wordsList.add( rutina2 );

        Word rutina3 = new Word( "wuLLSJ11SNY", R.string.est_25, R.string.est_25, "est_25.gif", R.string.hint_secs,"15", R.string.hint_series, "2");
        wordsList.add( rutina3 );

    }

    /**
     * Returning true makes the menu visible: main_pro is inflated when the monthly flag is set,
     * and main otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }

            }

        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;

    }

    /**
     * Share returns right away. The subscription and other-apps cases break out of the switch,
     * fail the home check and end in the super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                return true;

            case R.id.action_versiongold:
                startActivity( new Intent( this, SubsActivity.class ) );
                break;
            case R.id.otrasapps:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(intent);
                break;
        }

        // Handles the toolbar up arrow enabled in onCreate by acting like the back button.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected( item);

    }

    /**
     * Reached only from onCreate when the monthly flag is false; the listener's two callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener( new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

        } );

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers a banner that onCreate never assigned; the call is still made when
        // the banner was hidden and no ad was requested.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
