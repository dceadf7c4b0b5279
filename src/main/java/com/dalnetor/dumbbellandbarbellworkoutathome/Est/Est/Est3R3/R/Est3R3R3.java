/*
 * Shows another stretching routine screen: the header gets the routine title, the exercise count
 * "4" and an image, and a single-column RecyclerView lists four exercises through
 * AdapterEstiramientos. A tap stores the chosen Word's fields under fixed keys in the "spWords"
 * preferences and opens DetailRAct to show them. Purchase flags read from "MyPrfDB" choose between
 * showing a banner ad and hiding it, and between the two menus. The AdView is paused, resumed and
 * destroyed together with the activity. The adapter is created before prepareWordsList adds the
 * entries.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R;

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

/**
 * The adapter calls back into itemClicked through the ClickListener interface, after
 * setListener(this) registers this activity.
 */
public class Est3R3R3 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    TextView t_level,t_nEjercicios;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    private List<Word> wordsList;
    private AdView mBottomBanner;
    /**
     * Registered through addTestDevice on every banner request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens "MyPrfDB" with mode 0 (MODE_PRIVATE); getPreferenceEditObject edits the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A missing key defaults to false, so a device with no stored subscription flag gets ads and
     * the non-pro menu.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {

        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit() blocks until the value is written and returns a success flag, which this method
     * ignores.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {

        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_3);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The value "4" is typed in by hand and must be kept in step with the four Word entries
        // built in prepareWordsList.
        t_nEjercicios.setText("4");

        ImageView i = (ImageView) findViewById(R.id.image);
        i.setImageResource(R.drawable.est3_rutina_3);

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner depends on the monthly flag: when it is true the banner is hidden and nothing
        // is loaded; when it is false an ad request is sent.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        // setSupportActionBar has to run before the getSupportActionBar() calls, or they get null.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Add Back Button On Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos3); // Sets Activity Tittile

        // Uses a separate "spWords" file; it carries the selected exercise over to DetailRAct.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<Word>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The list is still empty when the adapter receives it; its entries are added in
        // prepareWordsList at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // A position that is out of range throws IndexOutOfBoundsException, so wordsList order and
        // the adapter's positions must stay aligned.
        Word selectedWord = wordsList.get(position);

        int titulo = (selectedWord.getTitulo());
        int cantidad = selectedWord.getCantidad();
        int series = (selectedWord.getSeries());
        String cantidad_a = selectedWord.getCantidad_a();
        String series_a = (selectedWord.getSeries_a());
        String gif = selectedWord.getGif();
        String video = (selectedWord.getVideo());
        int texto = (selectedWord.getTexto());


        // All eight keys are rewritten on every tap, and commit() writes them synchronously, so
        // DetailRAct starts after the write.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {
        // All four entries pair R.string.hint_secs with "20" and R.string.hint_series with "2";
        // the order of the add calls sets the positions that itemClicked receives.
        Word word = new Word("THWOmmaZbug", R.string.est_45,R.string.musculo_7,"est_45.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("yuGOh58qSu0", R.string.est_46,R.string.musculo_7,"est_46.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("5zN8G0CuqrY", R.string.est_58,R.string.musculo_7,"est_58.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("9NIxbrYrH_M", R.string.est_64,R.string.musculo_7,"est_64.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);
    }

    /**
     * Only the monthly flag picks the menu: main_pro when it is true, main otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu item) {

        /**--------------------- SUBSCRIPTION PLANS -------------------------*/
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        {
            getMenuInflater().inflate(R.menu.main_pro, item);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            {
                getMenuInflater().inflate(R.menu.main_pro, item);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                {
                    getMenuInflater().inflate(R.menu.main_pro, item);
                }
            }
        }
        else
        {
            getMenuInflater().inflate(R.menu.main, item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The share action returns true right after the chooser starts, so none of the later
        // checks run.
        if (id == R.id.action_share) {
            Intent shareApp = new Intent(Intent.ACTION_SEND);
            shareApp.setType("text/plain");
            shareApp.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ "com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareApp, "Share with"));
            return true;
        } else if (id == R.id.action_versiongold) {
            Intent Price = new Intent(this, SubsActivity.class);
            startActivity(Price);
        }

        if (id == R.id.otrasapps) {
            Intent otros = new Intent(Intent.ACTION_VIEW);
            otros.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(otros);
        }

        // The Up arrow enabled in onCreate arrives as android.R.id.home and is handed to
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void setUpBottomBanner()
    {
        // The request carries the test device id, and it is loaded only when the monthly flag is
        // false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so a loaded or closed ad triggers nothing.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null guard covers any call that comes before onCreate assigns the banner; a hidden
        // banner that never loaded still gets these calls.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
