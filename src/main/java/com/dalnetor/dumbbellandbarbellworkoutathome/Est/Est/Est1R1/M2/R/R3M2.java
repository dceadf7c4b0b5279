/*
 * Lists the three exercises of a stretching routine in one column and, for users without the
 * monthly subscription flag, loads a bottom ad banner. onCreate sets up the header, banner,
 * toolbar and list in that order, and prepareWordsList fills the list last. When the adapter
 * reports a tap through the ClickListener callback, itemClicked writes that exercise's fields to
 * the "spWords" preferences and opens DetailRAct. The detail screen receives nothing else.
 * Subscription flags live in the separate "MyPrfDB" file and choose between the ad and no ad and
 * between the two menus, while the lifecycle overrides keep the banner in step with the activity.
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

public class R3M2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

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
     * Both helpers open "MyPrfDB" with mode 0, the same value as MODE_PRIVATE. This file is kept
     * apart from "spWords".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, which makes a fresh install count as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * The synchronous commit() means the flag is on disk when this call returns.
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
        // The text "3" is fixed and agrees with the three entries prepareWordsList adds. Edit both
        // together.
        t_nEjercicios.setText("3");

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The outcome rests on the monthly flag alone. If it is true, the banner is hidden no
        // matter what the other two flags say, and no ad is requested. If it is false,
        // setUpBottomBanner loads an ad.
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
        // This call relies on the toolbar having just been set as the action bar. Without that,
        // getSupportActionBar() would return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas3);

        // The preferences handle is kept in a field because itemClicked writes the selection here.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter is handed the same list object that prepareWordsList fills at the end of
        // onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // With a span count of 1, each row spans the full width, so the grid acts as a simple
        // list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // The position maps to the insertion order in prepareWordsList. For example, 0 is the
        // first entry and 2 the third.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // Each tap overwrites all eight keys, so only the most recent exercise is stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() finishes writing before startActivity runs, so the stored values are in place
        // when the detail screen opens.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    /**
     * Builds three Word entries from string resources, a gif file name and the fixed texts "15"
     * and "4". The order of the add calls decides what each click position refers to.
     */
    private void prepareWordsList(){

        Word word = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30,"est_30.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word);
        Word word1 = new Word("57qjmNOJnOk", R.string.est_33, R.string.Desc_est_33,"est_33.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word1);
        Word word2 = new Word("PHLJ1BD58q0", R.string.est_34, R.string.Desc_est_34,"est_34.gif", R.string.hint_secs,"15", R.string.hint_series,"4");
        wordsList.add(word2);


    }
    // Method to inflate the options menu when the user opens the menu for the first time
    public boolean onCreateOptionsMenu(Menu menu) {
        // The main_pro menu is used when the monthly flag is true and main otherwise. Returning
        // true lets the menu be displayed.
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
        // Only share and home return true straight away. The gold and other-apps branches launch
        // their activity and then continue to the superclass call, whose result is returned.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is this app's store link, offered through a chooser titled "Share
            // with".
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
        // The request lists the DEVICE_ID constant as a test device. The listener attached after
        // loadAd has empty callbacks.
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
        // The banner is paused and resumed with the activity even when it is GONE for subscribers.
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
            // Frees the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
