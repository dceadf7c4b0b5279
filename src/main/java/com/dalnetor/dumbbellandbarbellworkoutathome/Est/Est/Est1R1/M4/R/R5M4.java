/*
 * Shows a one-column list of three stretching exercises under the rutinas5 title, using the same
 * layout, banner and menu logic as R4M4 but with a different set of entries. onCreate checks the
 * subscription flags in "MyPrfDB" to decide whether to hide the ad banner or request an ad, then
 * wires the RecyclerView and fills its list. Tapping a row stores that Word's fields in the
 * "spWords" preferences before DetailRAct is launched. Lifecycle callbacks pass on to the banner,
 * and the options menu handles share, subscription, other-apps and up navigation.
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

public class R5M4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Shared between the adapter and itemClicked; the index the adapter reports must point to the
     * same entry in this list.
     */
    private List<Word> wordsList;
    private Context mContext;
    private Toolbar mToolBar;
    private AdView mBottomBanner;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds the "spWords" file opened in onCreate, where each tapped exercise is stored.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;

    /**
     * Mode 0 equals Context.MODE_PRIVATE; the editor helper below opens the same "MyPrfDB" file.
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
     * Missing keys default to false, so without any stored flag the user is handled as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribePref) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribePref, false);
    }

    /**
     * commit() blocks until the value is written, so later reads through
     * getSubscribeItemValueFromPref return it.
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

        // A true monthly flag hides the banner and skips the ad request; a false one leads to
        // setUpBottomBanner.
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
        // Must follow setSupportActionBar, because before that getSupportActionBar() does not
        // return this toolbar; enabling the up arrow routes its taps to android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle(R.string.rutinas5);

        mSharedPreferences = getSharedPreferences( "spWords", Context.MODE_PRIVATE );


        // The adapter is built around this list object, so entries added later by prepareWordsList
        // become its rows.
        wordsList = new ArrayList();
        mRecyclerView = (RecyclerView)findViewById( R.id.reciclador );

        mRecyclerAdapter = new AdapterEstiramientos( getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize( true );

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator( new DefaultItemAnimator() );
        // With a span count of 1 the grid has one column, so it lays out like a vertical list.
        mRecyclerView.setLayoutManager( new GridLayoutManager( this,1) );
        mRecyclerView.setAdapter( mRecyclerAdapter );

        // Fills the list after the adapter is attached, without a change notification; onCreate
        // returns before the first layout, so the three rows are present.
        prepareWordsList();

    }

    /**
     * Receives taps from the adapter through ClickListener; a position that is not a valid index
     * of wordsList throws from get.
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

        // The same eight keys are overwritten on every tap, keeping just the latest exercise; the
        // synchronous commit() completes before startActivity runs.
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
     * Three entries in display order, in line with the "3" set on t_nEjercicios. Unlike R4M4, each
     * Word here uses a separate Desc_ string resource next to its title resource.
     */
    private void prepareWordsList() {

        Word rutina4 = new Word( "DpvzSmVCPJ4", R.string.est_60, R.string.Desc_est_60, "est_60.gif", R.string.hint_secs,"15", R.string.hint_series, "2");
        wordsList.add( rutina4 );

        Word rutina5 = new Word( "UcHjuKvs_WY", R.string.est_62, R.string.Desc_est_62, "est_62.gif", R.string.hint_secs,"15", R.string.hint_series, "3");
        wordsList.add( rutina5 );

        Word rutina6 = new Word( "B2yJa7jkdio", R.string.est_65, R.string.Desc_est_65, "est_65.gif", R.string.hint_secs,"15", R.string.hint_series, "3");
        wordsList.add( rutina6 );

    }

    /**
     * Returns true so the menu is shown: main_pro when the monthly flag is true, main when it is
     * false.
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
     * Only share returns inside the switch. The subscription and other-apps cases break, skip the
     * home check and reach the super call.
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

        // Up-arrow taps from the toolbar behave like pressing back.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected( item);

    }

    /**
     * Called only by onCreate for users whose monthly flag is false; the AdListener overrides are
     * empty.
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

        // Guards against a banner field that onCreate never set; a banner hidden for subscribers
        // is still resumed here.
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
