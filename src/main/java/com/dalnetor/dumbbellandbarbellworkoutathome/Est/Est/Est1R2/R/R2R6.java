/*
 * Shows one fixed stretching routine of four exercises as a single-column list, under a header
 * with the level, the exercise count and an image. onCreate reads subscription flags from the
 * MyPrfDB preferences to decide whether to request a bottom banner ad. It then sets up the toolbar
 * and adapter and fills the list. A tap on a row arrives in itemClicked, which copies that
 * exercise's fields into the spWords preferences and opens DetailRAct with an Intent that carries
 * no extras. The options menu is also chosen by the subscription flags, and the banner follows the
 * activity's resume, pause and destroy calls.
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
 * Implements the adapter's ClickListener, so row taps from AdapterEstiramientos are delivered to
 * itemClicked with the tapped position.
 */
public class R2R6 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    // Create an instance variable for a RecyclerView.
    private RecyclerView mRecyclerView;
    /**
     * itemClicked looks up the tapped position in this list, so its order must match the rows the
     * adapter shows.
     */
    private List<Word> wordsList;
    private Context mContext;
    private Toolbar mToolBar;

    AdapterEstiramientos mRecyclerAdapter;

    /**
     * Points at the spWords file, which is separate from the MyPrfDB file that holds the
     * subscription flags.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level;
    TextView t_nEjercicios;

    /**
     * Passed to addTestDevice on the ad request built in setUpBottomBanner.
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
        // Mode 0 equals Context.MODE_PRIVATE. Because the application context is used, every
        // caller reads the same MyPrfDB file.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Return SharedPreferences.Editor instance
     *
     * @return
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Returns a fresh editor on each call. Changes stay pending until the caller commits or
        // applies them.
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
        // A flag that was never saved reads as false, so a new install counts as not subscribed.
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
        // commit writes synchronously on the calling thread, and its boolean success result is
        // ignored here.
        editor.putBoolean(itemSKU, value).commit();
    }
    //----------------------------------------------------PREFERENCES-------------------------------------------------//


        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // Every findViewById below depends on ids in this layout, so the layout must be set
            // first.
            setContentView(R.layout.activity_rutinas_ejercicios);


            // Routine header: level, number of exercises and image.
            t_level = findViewById(R.id.t_level);
            t_level.setText(R.string.est1_rutina_2);
            t_nEjercicios = findViewById(R.id.t_nEjercicios);
            // This hard-coded count matches the four entries added by prepareWordsList, so both
            // must change together.
            t_nEjercicios.setText("4");
            ImageView i_image = findViewById(R.id.image);
            i_image.setImageResource(R.drawable.est1_rutina_2);

            mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides the banner. When it is true the banner is hidden and
            // no ad is requested; when it is false an ad is loaded. The biyearly and yearly flags
            // are read only inside the true branch and set the same GONE state.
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
            // Relies on the toolbar having just been installed as the action bar on the previous
            // line.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.rutinas6);

            // SharedPreferences holds the values to send to the next intent.
            mSharedPreferences = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            // list of exercises of the routine
            wordsList = new ArrayList<>();

            // Initialize references to views
            mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

            // Initialize the adapter and set it to the RecyclerView
            mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
            mRecyclerView.setHasFixedSize(true);
            // Registers this activity so that taps handled by the adapter call itemClicked.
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
        // Positions 0 to 3 map to the four entries in add order. Any other position makes List.get
        // throw IndexOutOfBoundsException.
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

            // Each entry pairs hint_secs with "15" and hint_series with a series string, here "4",
            // then "3", "4" and "3" for the later entries. The same resource id is passed twice.
            Word word = new Word("feMf5Sx7Ljo",R.string.est_28,R.string.est_28,"est_28.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
            wordsList.add(word);


        Word word2 = new Word("6jDmgQ3JGwE",R.string.est_29,R.string.est_29,"est_29.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word2);


        // The order of the adds sets the row order and the positions that itemClicked resolves.
        Word word3 = new Word("-5gda_AtYeU",R.string.est_42,R.string.est_42,"est_42.gif",R.string.hint_secs,"15",R.string.hint_series,"4");
        wordsList.add(word3);


        Word word4 = new Word("gN1D94Ef8ME",R.string.est_43,R.string.est_43,"est_43.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word4);

    }

//--------------------------------MENU---------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Set Menu
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // When the monthly flag is true the pro menu is inflated, and it is inflated once more
            // for each nested flag that is also true. Otherwise only the main menu is inflated.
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
        // Sends the store listing text through a chooser and returns true to consume the
        // selection.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent,"Share with"));
            return true;
        }
        // Unlike the share and home branches, this one does not return, so control passes through
        // the later checks and ends in the superclass call.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        // Opens the developer page with ACTION_VIEW. This branch also falls through to the
        // superclass call.
        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(browserIntent);
        }
        // Matches the up arrow enabled in onCreate and handles it as a back press.
        if (item.getItemId() == android.R.id.home) {
            // Up button in action bar clicked; go back
            Log.i("ActionBar", "Atrás!");
            this.onBackPressed();
            return true;
        }
        // Ids not handled above, including the two branches that do not return, go to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    //--------------------------------ADMOB BOTTOM BANNER---------------------------------------//
    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false. The request marks DEVICE_ID as a test
        // device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events trigger no action here.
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
        // mBottomBanner is assigned in onCreate, so it is null only if the layout lacks the banner
        // view. resume still runs when the banner was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the AdView together with the activity while the activity is not in the
        // foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AdView when the activity ends, so it must not be used after this.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
