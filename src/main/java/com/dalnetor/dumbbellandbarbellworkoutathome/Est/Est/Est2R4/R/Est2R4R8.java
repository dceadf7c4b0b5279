/*
 * Shows one fixed stretching routine of seven exercises as a single-column list, under a header
 * with level text, an exercise count and an image. onCreate first reads subscription flags from
 * the "MyPrfDB" preferences to decide between hiding the bottom banner and loading an ad. It then
 * sets up the toolbar and the list, and fills the list. Tapping a row copies that exercise's
 * fields into the "spWords" preferences and opens DetailRAct with no extras. The options menu also
 * depends on the monthly flag, and the banner follows the activity's resume, pause and destroy.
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

public class Est2R4R8 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to addTestDevice when the banner request is built, so that device gets test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Backing list for the adapter; itemClicked indexes it by row position, so its order must
     * match what is on screen.
     */
    private List<Word> wordsList;
    /**
     * Opened on "spWords" in onCreate; itemClicked writes the chosen exercise here, separate from
     * the subscription flags in "MyPrfDB".
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AdView mBottomBanner;

    private Toolbar mToolBar;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    TextView t_level,t_nEjercicios;

    private Context mContext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    //-----------To get PreferenceEditor object---------------
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is MODE_PRIVATE, so this edits the same store that getPreferenceObject reads.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }


    /**
     * A missing key reads as false, so a product never saved counts as not subscribed and the
     * banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return  getPreferenceObject().getBoolean(productId, false);
    }


    /**
     * Stores the flag under the product id with a synchronous commit, where
     * getSubscribeItemValueFromPref will read it back.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    /**
     * Order matters here: the layout must be set before any findViewById, and the banner must be
     * found before the subscription check can hide or load it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_4);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Hard-coded count; it must be kept equal to the number of entries added in
        // prepareWordsList, which is seven.
        t_nEjercicios.setText("7");

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_4);

        //--------AD Set Up------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // ocultar publicidad
        // check subscribe item status from SharedPreference.
        boolean MonthlyMembership = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides the outcome: when it is true the banner is GONE whatever
        // the other two flags hold, and when it is false an ad is loaded even if the biyearly or
        // yearly flag is set.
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
        // setSupportActionBar must run first, or getSupportActionBar would return null on the next
        // two lines.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Botón <-
        getSupportActionBar().setTitle(R.string.estiramientos8);


        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is given the same list object that prepareWordsList fills later.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1  ));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled after it is handed to the adapter and no change notice follows, so
        // the rows rely on this fill running inside onCreate, before the list is first laid out.
        prepareWordsList();
    }

    /**
     * Called by the adapter with the tapped row; the position is used as an index into wordsList.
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


        // A new editor is taken on each tap; earlier values under the same keys are overwritten.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously, so the values are stored before DetailRAct is started on
        // the next lines.
        mEditor.commit();

        // The Intent carries no extras, so the "spWords" keys are the only place this method
        // leaves the selection.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Each entry pairs a video id and a gif file name with string resources and the texts "20" and
     * "2". The est_04 exercise appears at both the second and the sixth position.
     */
    private void prepareWordsList() {

        // Adding all the Words in a word list array
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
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
        // With the monthly flag set the main_pro menu is inflated; otherwise the main menu is
        // used.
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
     * Share returns at once. The action_versiongold and otrasapps branches start their activity
     * without returning, so control then goes on to super.onOptionsItemSelected.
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

            // Both callbacks are empty, so load and close events have no effect on this screen.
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
        // The banner is set in onCreate even when it is hidden, so it is resumed here whether or
        // not an ad was loaded.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * super.onPause runs before the banner is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
