/*
 * Shows one stretching routine as a single-column list of three exercises, with a bottom ad banner
 * unless a saved subscription flag says otherwise. onCreate builds the header, banner, toolbar and
 * list, then fills the list through prepareWordsList. A tap reaches itemClicked through the
 * AdapterEstiramientos.ClickListener callback. The tapped exercise is copied field by field into
 * the "spWords" preferences before DetailRAct starts, so preferences, not Intent extras, carry the
 * selection. Subscription flags come from a separate "MyPrfDB" file and decide both the banner and
 * which menu is inflated, while the lifecycle overrides pass pause, resume and destroy on to the
 * banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R;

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

public class R2M2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level;
    TextView t_nEjercicios;

    private Context mContext;
    private Toolbar mToolBar;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Both preference helpers open the same "MyPrfDB" file with mode 0, which is the value of
     * MODE_PRIVATE. This is a different file from the "spWords" one used for the exercise
     * selection.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so with no stored purchase the user is treated
     * as unsubscribed and gets the ad and the basic menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        // TextView
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is fixed text and matches the three entries added in prepareWordsList. It has
        // to be changed by hand if that list grows or shrinks.
        t_nEjercicios.setText("3");

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is GONE whatever
        // the biyearly and yearly flags hold, and setUpBottomBanner is never called, so no ad
        // request is made. When it is false, the banner loads.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //***********************************************
        //*************** Toolbar  **********************
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar installed on the line above, so
        // setSupportActionBar must run first or this call meets null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas2);

        // Exercise selections are written to this file, which is kept in a field for itemClicked.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets the same list object that prepareWordsList fills at the end of
        // onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 turns the grid into a plain one-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // The position indexes wordsList in the order prepareWordsList added entries. For example,
        // position 1 is the second Word built there.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // The same eight keys are overwritten on every tap, so the file holds only the latest
        // selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() blocks until the write is done, so the values are stored before the detail
        // screen is launched.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    /**
     * Three Word entries are built from string resources, a gif file name and the fixed texts "15"
     * and "4". Their order sets the click positions.
     */
    private void prepareWordsList(){

        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.Desc_est_14,"est_14.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word);
        Word word1 = new Word("feMf5Sx7Ljo", R.string.est_28, R.string.Desc_est_28,"est_28.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word1);
        Word word2 = new Word("6jDmgQ3JGwE", R.string.est_29, R.string.Desc_est_29,"est_29.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word2);


    }
    // Method to inflate the options menu when the user opens the menu for the first time
    public boolean onCreateOptionsMenu(Menu menu) {
        // A true monthly flag picks the main_pro menu, otherwise main is used. Returning true
        // makes the menu appear.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

    public boolean onOptionsItemSelected(MenuItem item) {
        // Share returns at once. The gold and other-apps items start their screens and then fall
        // through to the home check and the superclass result. Home logs and goes back.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is a store link for this app's own package, offered through a
            // chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,"Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(i);
        }

        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    private void setUpBottomBanner() {
        // The request marks the DEVICE_ID constant as a test device before loading. The attached
        // listener's callbacks do nothing.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottomBanner);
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
        // Resume and pause are forwarded even for subscribers, whose banner is GONE but still
        // exists.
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
            // Releases the banner's resources once the activity is finished.
            mBottomBanner.destroy();
        }
    }
}
