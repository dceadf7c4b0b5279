/*
 * Shows the first stretching routine for the same muscle group: header text, count and image, a
 * one-column list of four exercises, and a bottom banner that loads unless the "MyPrfDB" monthly
 * flag is true. Row taps store the chosen exercise in the "spWords" preferences and launch
 * DetailRAct. The same monthly flag switches the options menu to main_pro. The banner follows the
 * activity lifecycle through resume, pause and destroy.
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

/**
 * onCreate hands this activity to the adapter with setListener, making itemClicked the tap
 * handler.
 */
public class R1M2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    private Context mContext;
    /**
     * Marks that device as a test device for every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Each helper reopens "MyPrfDB" from the application context instead of caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Falls back to false when the id has no stored value, so missing data means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String subsID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsID, false);
    }

    /**
     * Synchronous write whose success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value).commit();
    }

    TextView t_level,t_nEjercicios;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text that equals the number of entries prepareWordsList adds.
        t_nEjercicios.setText("4");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner branch depends only on the monthly flag. False loads an ad regardless of the
        // biyearly and yearly flags. True hides the view, and the inner checks repeat that.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView i_image = findViewById(R.id.image);
        i_image.setImageResource(R.drawable.est1_rutina_1);

        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Valid only because setSupportActionBar ran on the previous line. The home arrow enabled
        // here is answered in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas1);

        // Exercise data for the detail screen is written here, not in "MyPrfDB".
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        RecyclerView.LayoutManager mLayoutManager;

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // One span gives a single-column list.
        mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Entries are added after setAdapter, with no notify call in this method.
        prepareWordsList();
    }

    /**
     * Looks up the row in wordsList by position, which must be 0 to 3. Every tap rewrites the same
     * keys, so earlier selections are replaced.
     */
    public void itemClicked(View view, int position) {

        Word selectedWord = wordsList.get(position);
        int titulo = selectedWord.getTitulo();
        int cantidad      = selectedWord.getCantidad();
        int series      = selectedWord.getSeries();
        String cantidad_a     = selectedWord.getCantidad_a();
        String series_a     = selectedWord.getSeries_a();
        String gif     = selectedWord.getGif();
        String video     = selectedWord.getVideo();
        int texto     = selectedWord.getTexto();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit stores the fields before the detail activity is launched.
        mEditor.commit();

        // The Intent carries no extras; DetailRAct gets the exercise only through "spWords".
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);

    }

    /**
     * Builds four entries, each with a video id, title and description resources, a gif name, the
     * seconds hint with "15", and the series hint with "4". Their order sets both display order
     * and the positions used in itemClicked.
     */
    private void prepareWordsList() {
        Word word = new Word("DZ3IEME3gsA", R.string.est_03, R.string.Desc_est_03, "est_03.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.Desc_est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.Desc_est_05, "est_05.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("UVK4SjvDoQY", R.string.est_07, R.string.Desc_est_07, "est_07.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // main_pro replaces main whenever the monthly flag is true. The nested checks inflate
        // main_pro once more for each further flag that is also true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // true means the menu is displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Shares the store link as plain text via a chooser and returns at once.
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String appPackageUri = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            shareIntent.putExtra(Intent.EXTRA_TEXT, appPackageUri);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        // Neither this branch nor the next returns, so execution continues to the home check and
        // then to super.onOptionsItemSelected.
        if(id == R.id.action_versiongold){
            startActivity(new Intent(this,SubsActivity.class));
        }
        if(id == R.id.otrasapps){
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(mIntent);
        }
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The suppressed warning covers the deprecated addTestDevice call.
     */
    @SuppressWarnings("deprecation")
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loading has started, and its two callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate from findViewById; the null check covers a layout
        // that lacks it. A hidden banner is still resumed.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is forwarded after the framework call, hidden banner included.
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed together with the activity.
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
