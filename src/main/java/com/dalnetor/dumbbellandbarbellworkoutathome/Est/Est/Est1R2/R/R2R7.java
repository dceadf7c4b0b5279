/*
 * Shows one fixed stretching routine of four exercises in a one-column list, with a header for
 * level, count and image. Subscription flags read from the MyPrfDB preferences decide whether a
 * bottom banner ad is requested and which options menu is inflated. After onCreate wires the
 * toolbar, adapter and list, a row tap reaches itemClicked. That method writes the tapped exercise
 * into the spWords preferences and starts DetailRAct with an Intent that has no extras. Share,
 * upgrade, other-apps and back actions are handled in onOptionsItemSelected, and the banner's
 * lifecycle follows the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R;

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
 * Serves as the AdapterEstiramientos ClickListener, receiving each tapped row's position in
 * itemClicked.
 */
public class R2R7 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    // Create an instance variable for a RecyclerView.
    private RecyclerView mRecyclerView;
    /**
     * Rows are resolved by index into this list, so its order has to match what the adapter
     * displays.
     */
    private List<Word> wordsList;
    private Context mContext;
    private Toolbar mToolBar;

    AdapterEstiramientos mRecyclerAdapter;

    /**
     * Uses the spWords file for the hand-off, kept apart from the MyPrfDB subscription file.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level;
    TextView t_nEjercicios;

    /**
     * Added as a test device to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    //----------------------------------------------------PREFERENCES-------------------------------------------------//

    /**
     * Return shared preference
     *
     * @return
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context makes every caller share one
        // MyPrfDB file.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Return SharedPreferences.Editor instance
     *
     * @return
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Creates a new editor on every call. Nothing is saved until the caller commits or applies
        // it.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Get subscription state from shared preference
     *
     * @param itemName
     * @return
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        // An unsaved flag defaults to false, which treats the user as not subscribed.
        return pref.getBoolean(itemName, false);
    }

    /**
     * Save subscription state to shared preference
     *
     * @param itemSKU
     * @param value
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // Saves synchronously with commit, and the boolean success result is discarded.
        editor.putBoolean(itemSKU, value).commit();
    }
    //----------------------------------------------------PREFERENCES-------------------------------------------------//


        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // The header, banner, toolbar and list lookups below all need ids from this layout.
            setContentView(R.layout.activity_rutinas_ejercicios);


            // Routine header: level, number of exercises and image.
            t_level = findViewById(R.id.t_level);
            t_level.setText(R.string.est1_rutina_2);
            t_nEjercicios = findViewById(R.id.t_nEjercicios);
            // Hard-coded to match the four entries prepareWordsList adds; keep the two in step.
            t_nEjercicios.setText("4");
            ImageView i_image = findViewById(R.id.image);
            i_image.setImageResource(R.drawable.est1_rutina_2);

            mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
            // The banner depends only on the monthly flag: true sets it GONE with no ad request,
            // and false loads an ad. The biyearly and yearly checks run only inside the true
            // branch and repeat the same GONE state.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }

            //--------------------------------BARRA DE TITULO---------------------------------------//
            //Set Toolbar
            mToolBar = (Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(mToolBar);
            // Works because the previous line installed the toolbar as the support action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.rutinas7);

            // SharedPreferences holds the values to send to the next intent.
            mSharedPreferences = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            // list of exercises of the routine
            wordsList = new ArrayList<>();

            // Initialize references to views
            mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

            // Initialize the adapter and set it to the RecyclerView
            mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
            mRecyclerView.setHasFixedSize(true);
            // Routes row taps from the adapter back to this activity's itemClicked.
            mRecyclerAdapter.setListener(this);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Single-column grid.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
            // Set the RecyclerView to use the adapter.
            mRecyclerView.setAdapter(mRecyclerAdapter);

            // Pre-populate the model data
            prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions are 0 to 3, matching the add order. Anything else makes List.get throw
        // IndexOutOfBoundsException.
        Word word_click = wordsList.get(position);
        int word_click_titulo = word_click.getTitulo();
        int word_click_cantidad = word_click.getCantidad();
        int word_click_series = word_click.getSeries();
        String word_click_cantidad_a = word_click.getCantidad_a();
        String word_click_series_a = word_click.getSeries_a();
        String word_click_gif = word_click.getGif();
        String word_click_video = word_click.getVideo();
        int word_click_texto = word_click.getTexto();

        // Get the SharedPreferences editor.
        mEditor = mSharedPreferences.edit();
        // Save the clicked exercise for the detail screen
        mEditor.putInt("titulo", word_click_titulo);
        mEditor.putInt("cantidad", word_click_cantidad);
        mEditor.putInt("series", word_click_series);
        mEditor.putString("cantidad_a", word_click_cantidad_a);
        mEditor.putString("series_a", word_click_series_a);
        mEditor.putString("gif", word_click_gif);
        mEditor.putString("video", word_click_video);
        mEditor.putInt("texto", word_click_texto);
        // Apply changes
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds the exercises of this routine
     * */
    private void prepareWordsList() {

            // Each entry pairs hint_secs with "15" and hint_series with a series string: "4", "3",
            // "4" and "3" in add order. The same resource id appears twice per entry.
            Word word = new Word("feMf5Sx7Ljo",R.string.est_28,R.string.est_28,"est_28.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
            wordsList.add(word);


        Word word2 = new Word("6jDmgQ3JGwE",R.string.est_29,R.string.est_29,"est_29.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word2);


        // The third and fourth entries use est_15 and est_16. The add order fixes their rows at
        // positions 2 and 3.
        Word word3 = new Word("nbjVR-l42RY",R.string.est_15,R.string.est_15,"est_15.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
        wordsList.add(word3);


        Word word4 = new Word("odv9Dx2dkv0",R.string.est_16,R.string.est_16,"est_16.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word4);

    }

//--------------------------------MENU---------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Set Menu
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // A true monthly flag inflates the pro menu, and each nested flag that is also true
            // inflates it again. Any other case inflates the main menu.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else{
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Shares the store listing text via a chooser and returns true so no further handling
        // runs.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent,"Share with"));
            return true;
        }
        // This branch has no return, so after starting SubsActivity control continues through the
        // remaining checks to the superclass call.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        // Launches an ACTION_VIEW Intent for the developer page, then also falls through to the
        // superclass call.
        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(browserIntent);
        }
        // The up arrow enabled in onCreate arrives with this id and is treated as a back press.
        if (item.getItemId() == android.R.id.home) {
            // Up button in action bar clicked; go back
            Log.i("ActionBar", "Atrás!");
            this.onBackPressed();
            return true;
        }
        // Ids not handled above, and the two branches without a return, fall back to the default
        // behaviour.
        return super.onOptionsItemSelected(item);
    }

    //--------------------------------ADMOB BOTTOM BANNER---------------------------------------//
    private void setUpBottomBanner() {
        // Runs only when the monthly flag is false, and registers DEVICE_ID as a test device on
        // the request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // The listener is set after loadAd, and its two empty callbacks mean ad events cause no
        // action here.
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
        // The null check matters only if the layout has no banner view. For subscribers the hidden
        // banner is still resumed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the AdView whenever the activity leaves the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the AdView with the activity, after which it must not be used.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
