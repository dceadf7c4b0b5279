/*
 * Displays a second stretching routine with the same layout, header text and picture as its
 * sibling screen, but with the title estiramientos7 and four exercises. onCreate wires a
 * one-column RecyclerView to AdapterEstiramientos and fills its list. A tap goes to itemClicked,
 * which saves the chosen exercise to the "spWords" preferences before starting DetailRAct. The
 * monthly flag in "MyPrfDB" decides both whether the bottom AdView is loaded and which options
 * menu is inflated. The lifecycle callbacks forward pause, resume and destroy to the banner.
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

public class Est2R5R7 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Index order equals on-screen order; itemClicked relies on this to map an adapter position
     * back to its Word.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;

    /**
     * Bound in onCreate to the private "spWords" file, which holds the last tapped exercise rather
     * than subscription state.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Context mContext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context gives one shared "MyPrfDB" instance
     * across screens.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
        return editor;
    }

    /**
     * A key that was never written yields the default false, so the user is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Month) {
        SharedPreferences pref = getPreferenceObject();
        boolean productBought = pref.getBoolean(Month, false);
        return productBought;

    }

    /**
     * commit is synchronous: the flag is on disk once this method returns.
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
        // Hard-coded to match the four entries built in prepareWordsList; it does not follow the
        // list size.
        t_nEjercicios.setText("4");

        ImageView image;
        image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_5);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The outcome depends only on the monthly flag: true hides the banner regardless of the
        // biyearly and yearly flags, and false loads an ad even if either of those is true.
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
        // Safe to call without a null check because setSupportActionBar has just installed the
        // layout's toolbar.
        act.setDisplayHomeAsUpEnabled(true);
        act.setTitle(R.string.estiramientos7);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The adapter is created before any entries exist; prepareWordsList adds them as the last
        // step of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        // Lets the adapter call back into itemClicked on a tap.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    /**
     * position has to be within wordsList or get throws IndexOutOfBoundsException. The eight
     * values overwrite the same fixed keys in "spWords" on every tap, and commit completes before
     * DetailRAct is launched.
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
     * Builds the four entries in display order, each with one string resource repeated in its
     * first two int arguments, "20" after R.string.hint_secs and "2" after R.string.hint_series.
     * Changing the count here means editing the literal in onCreate as well.
     */
    private void prepareWordsList() {

        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A true monthly flag inflates main_pro, then again when the biyearly flag is also true,
        // and a third time when the yearly flag is true as well; a false monthly flag inflates
        // main. Returning true shows the menu.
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
            // Sends the app's store page address as plain text through an ACTION_SEND chooser,
            // then returns true so no other handler runs.
            Intent sendIntent = new Intent();
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Neither this branch nor the next returns, so after starting its activity control
        // continues down to super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate is reported as android.R.id.home and is mapped to
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Only reached when the monthly flag is false. DEVICE_ID is added as a test device on the
     * request, and the listener's two callbacks do nothing.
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
        // Guards against a layout without av_bottom_banner, in which case findViewById left the
        // field null.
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
        // Frees the AdView when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
