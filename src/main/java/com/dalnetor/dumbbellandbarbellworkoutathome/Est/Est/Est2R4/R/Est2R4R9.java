/*
 * Shows one fixed stretching routine of six exercises as a one-column list, with a header holding
 * level text, the exercise count and an image. In onCreate a subscription check against "MyPrfDB"
 * first either hides the bottom banner or requests an ad. The toolbar and RecyclerView are set up
 * next, and the list is filled last. A tap on a row saves that exercise's values in the "spWords"
 * preferences and starts DetailRAct with a bare Intent. The menu choice also follows the monthly
 * flag, and the banner is driven by the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R;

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

public class Est2R4R9 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;

    private Context mContext;

    /**
     * Given to addTestDevice in setUpBottomBanner, which marks that device as a test device for ad
     * requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Rows shown by the adapter; itemClicked reads from it by position, so adding or reordering
     * entries changes which exercise a tap opens.
     */
    private List<Word> wordsList;
    /**
     * Exercise hand-off store "spWords", kept apart from the "MyPrfDB" store used for subscription
     * flags.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AdView mBottomBanner;

    private Toolbar mToolBar;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    //-----------To get PreferenceEditor object---------------
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Passing 0 means MODE_PRIVATE and matches the mode used in getPreferenceObject.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }


    /**
     * Returns false for any id never stored, which sends onCreate down the branch that loads an
     * ad.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return  getPreferenceObject().getBoolean(productId, false);
    }


    /**
     * Writes synchronously with commit; this is the key read back by
     * getSubscribeItemValueFromPref.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * The content view must be set before the views are looked up, and the banner reference is
     * needed before the subscription check acts on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_4);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Fixed text that has to match the six entries prepareWordsList adds; it is not computed
        // from the list.
        t_nEjercicios.setText("6");

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_4);

        //--------AD Set Up------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // ocultar publicidad
        // check subscribe item status from SharedPreference.
        boolean MonthlyMembership = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag counts here. When it is true the banner ends up GONE regardless of
        // the nested checks, and when it is false the ad is requested without looking at the
        // biyearly or yearly flags.
        if(MonthlyMembership){
            mBottomBanner.setVisibility(View.GONE);
            boolean BiyearlyMembership = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(BiyearlyMembership){
                mBottomBanner.setVisibility(View.GONE);
                boolean YearlyMembership = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(YearlyMembership) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //setToolBar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is used, or
        // that call returns null.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Botón <-
        getSupportActionBar().setTitle(R.string.estiramientos9);


        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // Takes the still-empty wordsList, which prepareWordsList fills later in this method.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1  ));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // No change notice is sent after filling, so the six rows appear because this runs within
        // onCreate, before the first layout.
        prepareWordsList();
    }

    /**
     * The position from the adapter must be a valid index into wordsList, or get throws.
     */
    @Override
    public void itemClicked(View view, int position) {
        Word selectedItem = wordsList.get(position);

        int titulo = selectedItem.getTitulo();
        int cantidad = selectedItem.getCantidad();
        int series = selectedItem.getSeries();
        String cantidad_a = selectedItem.getCantidad_a();
        String series_a = selectedItem.getSeries_a();
        String gif = selectedItem.getGif();
        String video = selectedItem.getVideo();
        int texto = selectedItem.getTexto();

        // Each tap replaces the values stored under these eight keys.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit makes sure the values are saved before the detail screen is
        // launched.
        mEditor.commit();

        // The Intent has no extras; the selected exercise is passed on only through "spWords".
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Six entries, each holding a video id, string resources, a gif file name and the texts "20"
     * and "2"; their order sets the on-screen order and the tap positions.
     */
    private void prepareWordsList() {

        // Adding all the Words in a word list array
        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

    }

    //ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // mostrar las versiones

        // Check subscribe item status from SharedPreference.
        boolean MonthlyMembership = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // A true monthly flag selects main_pro; otherwise main is inflated.
        if (MonthlyMembership) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            boolean BiyearlyMembership = getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId);
            if (BiyearlyMembership) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                boolean YearlyMembership = getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId);
                if (YearlyMembership) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }
    /**
     * Only share and home return true directly. The gold-version and other-apps branches fall
     * through to the super call after starting their activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }

        // version gold
        if(id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if(id == R.id.otrasapps){
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        //atrás ActionBar
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //El banner
    private void setUpBottomBanner() {
        //New AdRequest object for the AdView
        AdRequest adBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Load the AdView with the AdRequest
        mBottomBanner.loadAd(adBannerRequest);
        //Set Listener for the AdView
        mBottomBanner.setAdListener((new AdListener() {

            // Empty callback bodies: loading or closing an ad does nothing further here.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        }));
    }
    //anuncios

    @Override
    protected void onResume() {
        // Runs even when the banner is hidden, since the reference is always set in onCreate.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused after super.onPause.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
