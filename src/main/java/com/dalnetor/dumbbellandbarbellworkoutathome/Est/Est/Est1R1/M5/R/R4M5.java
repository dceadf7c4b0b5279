/*
 * Shows a fixed list of two stretching entries in a one-column RecyclerView, with a level label, a
 * header image and a toolbar titled from R.string.rutinas4. onCreate builds the views and reads
 * the "MyPrfDB" subscription flags to decide whether to load a bottom AdMob banner. It then fills
 * the list through prepareWordsList. Tapping a row reaches itemClicked through
 * AdapterEstiramientos.ClickListener, which copies that Word's fields into the "spWords"
 * preferences and then opens DetailRAct. The same flags choose the options menu, and the banner
 * follows the activity's resume, pause and destroy callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R;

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

public class R4M5 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * Handed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Context mContext;
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;

    /**
     * Both labels are set once in onCreate; t_nEjercicios gets the literal "2", which matches the
     * two entries prepareWordsList adds, so the two must change together.
     */
    TextView t_level;
    TextView t_nEjercicios;

    // 1: Add a preference
    private SharedPreferences mSharedPreferences;

    // 2: Declare an editor to change the preference
    private SharedPreferences.Editor mEditor;

    /**
     * Opens the "MyPrfDB" file in mode 0 (private) through the application context, so every
     * activity using this name reads the same flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A flag that was never written reads as false, so a missing subscription key counts as not
     * subscribed and leads to the banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored, so a read right
     * after sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean boolValue) {
        getPreferenceEditObject().putBoolean(pref_name, boolValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_6);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("2");

        ImageView image = findViewById(R.id.image);
        image .setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // biyearly and yearly checks can only hide it again. When it is false the ad is requested
        // whatever the other two flags say. mBottomBanner is looked up before this branch because
        // setUpBottomBanner and the lifecycle methods use it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        // Toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just
        // before; the up arrow enabled here comes back as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);


        // 5: pass the Shared Preference Name to the initializer
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // Recycler Adapter Setup
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        // GridView
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(R4M5.this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Set Adapter
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // This runs last, after the adapter is attached to the RecyclerView.
        prepareWordsList();
    }

    /**
     * The adapter calls this with the tapped row's index, which indexes wordsList directly, so
     * positions follow the order in which prepareWordsList adds entries.
     */
    @Override
    public void itemClicked(View view, int position) {
        // When a user clicks on a given Word,
        // collect the data associated with it
        Word currentWord = wordsList.get(position);
        int tituloA = currentWord.getTitulo();
        int cantidadA = currentWord.getCantidad();
        int seriesA   = currentWord.getSeries();
        String cantidadAA = currentWord.getCantidad_a();
        String seriesAA  = currentWord.getSeries_a();
        String gifA  = currentWord.getGif();
        String videoA  = currentWord.getVideo();
        int textoA  = currentWord.getTexto();

        // Set the values of that word in the 'spWords' Shared Preference Object
        mEditor = mSharedPreferences.edit();

        // Store each field of the word in the Shared-Preference
        mEditor.putInt("titulo", tituloA);
        mEditor.putInt("cantidad", cantidadA);
        mEditor.putInt("series", seriesA);
        mEditor.putString("cantidad_a", cantidadAA);
        mEditor.putString("series_a", seriesAA);
        mEditor.putString("gif", gifA);
        mEditor.putString("video", videoA);
        mEditor.putInt("texto", textoA);
        // commit blocks until the values are stored, so they are written before DetailRAct is
        // started on the next line. The Intent carries no extras, so the preference file is the
        // only way the tapped entry is passed on.
        mEditor.commit();
        startActivity(new Intent(getApplication(),DetailRAct.class));
    }

    /**
     * Each Word gets a string, a title and a description string resource, a GIF file name, a time
     * hint with "15" and a series hint with "3". Both entries here use these same amounts.
     */
    private void prepareWordsList() {
        Word word = new Word("MtL6d-DBt28", R.string.est_36, R.string.Desc_est_36, "est_36.gif", R.string.hint_secs, "15",  R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.Desc_est_37, "est_37.gif", R.string.hint_secs, "15",  R.string.hint_series, "3");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows the same monthly flag as the banner: main_pro when the flag is set,
        // inflated once more for each nested flag that is also set, and main when it is not.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else
        {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Share returns at once. The gold-version and other-apps branches start their activity
        // without returning, so control goes on to the home check and finally to super.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Sending plain text through a chooser lets the user pick any app that accepts
            // ACTION_SEND.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {

            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(intent);
        }
        // The toolbar's up arrow is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Ad work */
    private AdView mBottomBanner;
    /**
     * This is called only from onCreate when the monthly flag is false. Both listener callbacks
     * are empty, so load and close events do nothing here.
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
    /* Ad work ends here */

    @Override
    protected void onResume() {
        // Forwarding resume, pause and destroy lets the AdView start and stop its work with the
        // activity; the null checks cover a layout where no banner view is found.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
