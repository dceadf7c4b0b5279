/*
 * Shows a fixed routine of seven exercises as a single-column list, under a header with the muscle
 * group, the exercise count and an image. onCreate reads subscription flags from the "MyPrfDB"
 * preferences to decide whether the bottom ad banner loads. It then builds the list and registers
 * this activity as the adapter's click listener. A tap copies the chosen Word's fields into the
 * "spWords" preferences and then opens DetailRAct, so those writes come first. The options menu,
 * picked by the same flags, offers sharing, the subscription screen, a store page and back
 * navigation.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing AdapterRutina.ClickListener lets the list adapter report taps back through
 * itemClicked.
 */
public class R10M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;
    AdapterRutina mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID           = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the boolean subscription flags keyed by SubsActivity's ids, kept apart from the
     * "spWords" file that carries the selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a device with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded, not taken from the list size; it matches the seven entries added in
        // prepareWordsList and must be edited by hand when that list changes.
        t_nEjercicios.setText("7");

        ImageView i_image= (ImageView) findViewById(R.id.image);
        i_image.setImageResource(R.drawable.rutina_7);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. When it is true, the banner is hidden and no ad
        // request is made. When it is false, an ad loads whatever the biyearly and yearly flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.rutinas10);


        // This second file, also private, passes the tapped exercise to the detail screen.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is given wordsList itself, which prepareWordsList fills only after the
        // adapter is attached.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the routine out in one column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);


        prepareWordsList();

    }


    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList, so the order in prepareWordsList is the on-screen order. An
        // index outside 0 to 6 would throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The detail screen reads the selected exercise from these preferences
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously, so the values are stored before DetailRAct is started and
        // reads them.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Adds the routine in display order. Each Word gets two strings, a title resource, the muscle
     * resource, a gif file name, then hint_reps with "15" and hint_series with the series value.
     */
    private void prepareWordsList() {


        // This entry and the next use the same exercise and differ only in the last argument, "2"
        // here and "1" below.
        Word word = new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_5, "barra_m3_17.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        Word word0 = new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_5, "barra_m3_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word0);


        Word word1 = new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.musculo_5, "man_m3_9.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.musculo_5, "man_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word2);

        Word word3 = new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.musculo_5, "man_m3_14.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.musculo_5, "barra_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word4);

        Word word5 = new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word5);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sends the store link as plain text through a chooser titled "Share with", and
            // consumes the event.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Opens the subscription screen. With no return here, control goes on to the later checks
        // and ends in super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);

        }

        // Opens the store page in whatever app handles ACTION_VIEW for that URI.
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intent);


        }


        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes
        // this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }


        return super.onOptionsItemSelected(item);

    }

    private void setUpBottomBanner() {
        // Naming the test device marks requests from that device as test requests.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so load and close events change nothing.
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

        // Passing the lifecycle on to the AdView pauses and resumes its work with the activity.
        // This runs even when a subscriber's banner is hidden, because the view still exists.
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

        // Releases the banner's resources as the activity is torn down.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
