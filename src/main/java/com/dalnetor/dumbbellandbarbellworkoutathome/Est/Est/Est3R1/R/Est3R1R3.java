/*
 * Presents a second stretching routine as a one-column exercise list with a header, a toolbar and,
 * for non-subscribers, a bottom ad banner. onCreate checks the subscription flags stored in
 * "MyPrfDB", configures the toolbar, binds AdapterEstiramientos to wordsList and then appends six
 * hard-coded Word entries. When a row is tapped, itemClicked stores that Word's fields under fixed
 * keys in "spWords" and starts DetailRAct, which therefore depends on that shared file rather than
 * on intent extras. The options menu and the lifecycle callbacks handle sharing, the subscription
 * screen, the store page, up navigation and the banner's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R;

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
 * Acts as the adapter's ClickListener once onCreate calls setListener(this).
 */
public class Est3R1R3 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    //Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Shared by reference with mRecyclerAdapter; itemClicked reads it by adapter position, so the
     * insertion order is the display order.
     */
    private List<Word> wordsList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Assigned in onCreate before any click can arrive, then used by itemClicked to build an
     * editor.
     */
    private SharedPreferences mSharedPreferences;
    private android.content.SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;

    //Subs, Gets y Sets
    private SharedPreferences getPreferenceObject() {
        // Reads the app-wide "MyPrfDB" file that holds the subscription flags, opened in mode 0,
        // which equals MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the default state is unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // This write is synchronous through commit, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each view id used below must come from this layout, or the calls on the null lookup
        // result fail.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_1);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This fixed count matches the six entries that prepareWordsList adds.
        t_nEjercicios.setText("6");

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_1);

        //Add Banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if true the banner is set GONE and no ad is requested,
        // and the inner checks repeat that state. If false the banner is loaded regardless of the
        // biyearly and yearly flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            //Add Banner
            setUpBottomBanner();
        }

        // Configure to Toolbar Action Bar
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The action bar exists because the toolbar was installed on the previous line. The up
        // arrow reports android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos3);


        // A separate preferences file used only to pass the chosen exercise on to DetailRAct.
        mSharedPreferences = getSharedPreferences ("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The list starts empty here and is filled by prepareWordsList, the last step of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The adapter position is used as a direct index into wordsList.
        Word word = wordsList.get(position);

        int at_titulo = word.getTitulo();
        int at_cantidad = word.getCantidad();
        int at_series = word.getSeries();

        String at_cantidad_a = word.getCantidad_a();
        String at_series_a = word.getSeries_a();

        String at_gif = word.getGif();
        String at_video = word.getVideo();
        int at_texto = word.getTexto();

        // The same keys are overwritten on every tap, so spWords keeps only the last selection.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", at_titulo);
        mEditor.putInt("cantidad", at_cantidad);
        mEditor.putInt("series", at_series);

        mEditor.putString("cantidad_a", at_cantidad_a);
        mEditor.putString("series_a", at_series_a);

        mEditor.putString("gif", at_gif);
        mEditor.putString("video", at_video);
        mEditor.putInt("texto", at_texto);
        // commit finishes the write before the next line starts DetailRAct.
        mEditor.commit();

        // No extras are added, so the receiving screen gets the selection only through spWords.
        Intent startIntent = new Intent(getApplication(), DetailRAct.class);
        startActivity(startIntent);
    }

    /**
     * Adds six entries in display order. Only the first string, the title resource and the gif
     * name vary; the muscle and hint resources and the values "20" and "1" repeat.
     */
    private void prepareWordsList() {
        Word word = new Word("THWOmmaZbug",R.string.est_45, R.string.musculo_2,"est_45.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("yuGOh58qSu0",R.string.est_46, R.string.musculo_2,"est_46.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("mAmGvYBPGTQ",R.string.est_48, R.string.musculo_2,"est_48.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("1IJZq3W32Dw",R.string.est_52, R.string.musculo_2,"est_52.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("yId9RrCS2aM",R.string.est_55, R.string.musculo_2,"est_55.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("5zN8G0CuqrY",R.string.est_58, R.string.musculo_2 ,"est_58.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);
    }


    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The monthly flag alone decides between main_pro and main.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Inflate the menu; this adds items to the action bar if it is present.
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }

        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);

        }
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Share and home return true here; the other handled ids fall through to the superclass
        // call.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            // createChooser shows an app picker each time instead of using a default target.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Without a return, execution goes on through the later checks and ends at
        // super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent startIntent = new Intent(this, SubsActivity.class);
            startActivity(startIntent);
        }
        if (id == R.id.otrasapps) {
            Intent startIntent = new Intent(Intent.ACTION_VIEW);
            startIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(startIntent);
        }
        // The up arrow is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Bottom AdView
    private void setUpBottomBanner(){
        // Add test devices
        final AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Because DEVICE_ID is registered as a test device in the request, that device receives
        // test ads.
        mBottomBanner.loadAd(adRequestBottom);
        // The listener is set after loadAd, and both overridden callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing
            }

            @Override
            public void onAdClosed() {
                // Do nothing
            }
        });
    }

    // Resume AdView, if there is one.
    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a layout without av_bottom_banner. For subscribers the hidden,
        // never-loaded banner is still resumed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }

    }

    // Pause AdView, if there is one.
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The AdView is paused along with the activity.
            mBottomBanner.pause();
        }
    }

    // Destroy AdView, if there is one.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The AdView is destroyed after super.onDestroy to release its resources.
            mBottomBanner.destroy();
        }
    }
}
