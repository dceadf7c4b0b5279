/*
 * Shows one stretching routine: a header with level text, exercise count and image, a
 * single-column list of six exercises, and a bottom ad banner that is hidden when the stored
 * monthly subscription flag is true. onCreate builds the views and RecyclerView and then fills
 * wordsList; when a row is tapped the adapter calls itemClicked, which stores that exercise in the
 * "spWords" preferences and starts DetailRAct. The "MyPrfDB" subscription flags are read in
 * onCreate and again in onCreateOptionsMenu, so banner visibility and the menu variant follow the
 * same monthly flag. The banner receives the activity's resume, pause and destroy callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R;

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

public class Est3R4R9 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Backing list given to the adapter; itemClicked indexes it by row position, so both must keep
     * the same order.
     */
    private List<Word> wordsList;
    /**
     * Set in onCreate to the private "spWords" file; itemClicked writes through it and needs it
     * set first.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    private Context mContext;
    TextView t_level, t_nEjercicios;
    private AdView mBottomBanner;
    /**
     * Passed as a test device when setUpBottomBanner builds its ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    // Get a handle to the shared preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the subscription flags sit in "MyPrfDB", a file apart from
        // "spWords".
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    // Get a handle to a SharedPreferences editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    // Retrieve the boolean value using SharedPreferences
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        // Missing keys read as false, so with no saved purchase every flag counts as not
        // subscribed and ads are requested.
        return pref.getBoolean(subscribeId, false);
    }
    // saving the boolean value using SharedPreferences
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously; its boolean result is ignored.
        editor.putBoolean(subscribeId, value).commit();
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before the lookups below, which find their views in this layout.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_4);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed header count; it agrees with the six entries in prepareWordsList and must be
        // updated by hand when that list changes.
        t_nEjercicios.setText("6");

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_4);

        // ************************** FULL VERSION **********************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The outcome depends on the monthly flag alone: true sets GONE, false loads an ad.
        // Biyearly and yearly are checked only under a true monthly flag and set the same state,
        // so monthly false with biyearly true still shows an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Works only after setSupportActionBar above has installed the toolbar; the up arrow is
        // handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter holds the same wordsList instance that prepareWordsList fills as the last
        // step of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 makes the grid a single column of rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    @Override
    public void itemClicked(View v, int position) {
        // position is supplied by the adapter; a value outside 0..size-1 makes get throw
        // IndexOutOfBoundsException.
        Word _wordItem = wordsList.get(position);

        int titulo = _wordItem.getTitulo();
        int cantidad = _wordItem.getCantidad();
        int series = _wordItem.getSeries();
        String cantidad_a = _wordItem.getCantidad_a();
        String series_a = _wordItem.getSeries_a();
        String gif = _wordItem.getGif();
        String video = _wordItem.getVideo();
        int texto = _wordItem.getTexto();

        // Each tap takes a new editor; the eight keys below replace what the previous tap stored.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() returns only after writing, so the data is stored before DetailRAct is
        // launched; the Intent below has no extras, so this class hands the selection over only
        // through these keys.
        mEditor.commit();


        Intent goToDetail = new Intent(getApplication(), DetailRAct.class);
        startActivity(goToDetail);
    }


    private void prepareWordsList() {

        // Six entries in display order, all sharing the muscle resource and the "20" and "2"
        // strings, each with a gif file named after its title resource.
        Word word = new Word("0aRbOMZD0CM", R.string.est_69, R.string.musculo_12, "est_69.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("NUz54yGW9to", R.string.est_75, R.string.musculo_12, "est_75.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("9NuI7mUyGW8", R.string.est_76, R.string.musculo_12, "est_76.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("bEepjANFN-Y", R.string.est_77, R.string.musculo_12, "est_77.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("wQ3E0rmfBlg", R.string.est_78, R.string.musculo_12, "est_78.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("TJdRiQf5Ql4", R.string.est_79, R.string.musculo_12, "est_79.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Follows the banner rule: monthly true inflates main_pro, otherwise main; the biyearly
        // and yearly checks run only when monthly is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true lets the menu be displayed.
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Shares the store listing as plain text via a chooser and consumes the event.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Neither this branch nor the next returns, so after launching its screen control falls
        // through to the home check and then to the superclass.
        if (id == R.id.action_versiongold) {
            Intent i1 = new Intent(this, SubsActivity.class);
            startActivity(i1);
        }

        if (id == R.id.otrasapps){
            String url = "https://play.google.com/store/apps/dev?id=6714107968326890021";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        }

        // The up arrow acts like back and returns to whatever screen opened this one.
        if(item.getItemId()==android.R.id.home){// ActionBar up button id
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Only built when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Attached after loadAd, with empty callbacks, so load results have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded.
            }

            @Override
            public void onAdClosed() {
                // Called when the ad is closed.
            }

        });
    }

    // Resume resumes the banner
    @Override protected void onResume() {
        super.onResume();
        // Null checks cover a layout lacking the banner view; a banner hidden by the subscription
        // branch still receives resume, pause and destroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    // Pause pauses the banner
    @Override protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    // Destroy destroys the banner
    @Override protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
