/*
 * Shows one stretching routine screen. onCreate sets the header level text, the exercise count "9"
 * and a picture, then fills a single-column RecyclerView through AdapterEstiramientos with nine
 * fixed Word entries. The adapter reports taps back through itemClicked, which copies the tapped
 * entry's fields into the "spWords" preferences and opens DetailRAct. A bottom AdView is requested
 * only when the "MyPrfDB" preferences do not hold a true monthly subscription flag, and the same
 * flag picks the pro or normal options menu. The banner is paused, resumed and destroyed along
 * with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Est2R5R6 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Filled by prepareWordsList in onCreate; itemClicked indexes it with the adapter position, so
     * its order is the order shown on screen.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;

    /**
     * Points at the "spWords" file, which is separate from the "MyPrfDB" file that holds the
     * subscription flags.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Context mContext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 equals Context.MODE_PRIVATE; going through the application context means every screen
     * reading "MyPrfDB" this way sees the same stored flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
        return editor;
    }

    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed and gets the banner and the normal menu.
     */
    public boolean getSubscribeItemValueFromPref(String Month) {
        SharedPreferences pref = getPreferenceObject();
        boolean productBought = pref.getBoolean(Month, false);
        return productBought;

    }

    /**
     * commit writes the value to disk before returning, unlike apply, which writes in the
     * background.
     */
    public void saveSubscribeItemValueToPref(String Month, boolean bought) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Month, bought).commit();
    }

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The literal must match the nine entries added in prepareWordsList; it is not derived
        // from the list size.
        t_nEjercicios.setText("9");

        ImageView image;
        image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_5);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is requested even if the
        // biyearly or yearly flag is true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        //ACTION BAR
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar act = getSupportActionBar();
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, which is
        // why it can be used without a null check here.
        act.setDisplayHomeAsUpEnabled(true);
        act.setTitle(R.string.estiramientos6);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // wordsList is still empty at this point; its entries are added by prepareWordsList at the
        // end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        // Registers this activity so taps in the list arrive at itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the items out as one vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    /**
     * position must be a valid index into wordsList, otherwise get throws
     * IndexOutOfBoundsException. The eight fields are stored under fixed keys in "spWords",
     * overwriting what the previous tap stored, and commit finishes writing them before DetailRAct
     * is started.
     */
    public void itemClicked(View view, int position) {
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
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));


    }

    /**
     * Adds nine entries in display order. Each entry passes the same string resource for both of
     * its first two int arguments, and passes "20" after R.string.hint_secs and "2" after
     * R.string.hint_series. Adding or removing an entry also requires changing the count set in
     * onCreate.
     */
    private void prepareWordsList() {

        Word word = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("gN1D94Ef8ME", R.string.est_43, R.string.est_43, "est_43.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With the monthly flag true, main_pro is inflated. It is inflated again for the biyearly
        // flag, and once more for the yearly flag, each time only when the enclosing flag is also
        // true. With the monthly flag false, the plain main menu is used. Returning true lets the
        // menu be shown.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Builds a plain-text ACTION_SEND intent carrying the app's store page address and
            // wraps it in a chooser titled "Share with"; returning true marks the item as handled.
            Intent sendIntent = new Intent();
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next start an activity but do not return, so control falls through
        // to the remaining checks and ends in super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and is handled
        // like the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Called from onCreate only when the monthly flag is false. The request registers DEVICE_ID as
     * a test device. The listener's callbacks are empty, so load and close events trigger nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is assigned from findViewById in onCreate; the null check skips the call
        // if the layout has no view with that id.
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
        // destroy releases the AdView's resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
