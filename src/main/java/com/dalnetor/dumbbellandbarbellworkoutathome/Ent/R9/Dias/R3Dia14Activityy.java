/*
 * Shows another workout day as a single-column list of four exercises, and both the banner ad and
 * the toolbar menu depend on stored subscription flags. In onCreate the header text and image are
 * set, three boolean flags in "MyPrfDB" decide whether the banner is hidden or an ad is requested,
 * and a RecyclerView is linked to AdapterRutina with this activity receiving the clicks. Tapping
 * an item stores that Word's fields in the "spWords" preferences under fixed keys and then
 * launches DetailRAct with no Intent extras. The pause, resume and destroy callbacks are passed on
 * to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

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
 * Acts as the adapter's click listener; onCreate registers it through setListener(this), and taps
 * arrive in itemClicked.
 */
public class R3Dia14Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Holds the exercises in display order, so an adapter position is an index into this list.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    /**
     * Points at the "spWords" file, which is kept apart from the subscription flags in PREF_FILE.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    TextView t_level;
    TextView t_nEjercicios;
    private AdView mBottomBanner;
    private Context mContext;
    /**
     * Name of the file that stores the subscription flags, opened in private mode because the mode
     * argument is 0.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject(){
        return this.getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=this.getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device that has never saved a flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }
    /**
     * Stores one flag with a synchronous commit, which blocks the calling thread until the write
     * finishes.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("7");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_9);

        //AdMob Begin
        mBottomBanner=findViewById(R.id.av_bottom_banner);
        // If any of the monthly, biyearly or yearly flags is true, the banner is hidden and
        // setUpBottomBanner is never called.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //AdMob End


        //Toolbar Begin
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow turned on here is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia14);
        //Toolbar End

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // Built on the same list that prepareWordsList fills later, at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // With four entries, a position can be 0 to 3; for example, tapping position 1 opens the
        // man_m6_10 entry.
        Word word = wordsList.get(position);

        int titulo=word.getTitulo();
        int cantidad=word.getCantidad();
        int series=word.getSeries();
        String cantidad_a=word.getCantidad_a();
        String series_a=word.getSeries_a();
        String gif=word.getGif();
        String video=word.getVideo();
        int texto=word.getTexto();

        // Each tap writes all eight keys again, replacing whatever the previous tap stored.
        mEditor = mSharedPreferences.edit();

        //manda los datos al siguiente activity
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit finishes before DetailRAct is started just below.
        mEditor.commit();


        // No extras are attached, so the exercise data travels only through the spWords
        // preferences.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList() {

        // The first Word passes "5" next to the series hint, while the other three pass "4"; all
        // four pass "12" next to the reps hint.
        Word word = new Word("AHwg8nLmpSs", R.string.man_m6_9, R.string.man_m6_9, "man_m6_9.gif", R.string.hint_reps,
                "12", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("pBXi5pcnPpE", R.string.man_m6_10, R.string.man_m6_10, "man_m6_10.gif", R.string.hint_reps,
                "12", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("ggwkkwhyINc", R.string.man_m6_11, R.string.man_m6_11, "man_m6_11.gif", R.string.hint_reps,
                "12", R.string.hint_series, "4");
        wordsList.add(word);



        word = new Word("HodQZ5XIU5Y", R.string.man_m6_12, R.string.man_m6_12, "man_m6_12.gif", R.string.hint_reps,
                "12", R.string.hint_series, "4");
        wordsList.add(word);

    }

    /**
     * Inflates main_pro for subscribers and main otherwise, using the same three flags as
     * onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hide menu items
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if(id==R.id.action_share){
            // Opens a chooser that shares the store link as plain text.
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.setType("text/plain");
            intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intentShare, "Share with"));

            return true;
        }

        // Opens SubsActivity; there is no return here, so the checks below still run before the
        // call to super.
        if(id==R.id.action_versiongold){
            Intent intent=new Intent(this,SubsActivity.class);
            startActivity(intent);

        }

        if(id==R.id.otrasapps){
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The toolbar's up arrow; finish removes this activity and shows the previous one.
        if (item.getItemId()==android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setUpBottomBanner() {

        // Built only for users without any subscription flag.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // The request completes asynchronously, and the listener set afterwards is attached to the
        // same view.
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
    protected void onResume(){
        super.onResume();
        // The field stays null only when the layout lacks av_bottom_banner.
        if (mBottomBanner!= null) {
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
        if (mBottomBanner!= null) {
            // Called even when the banner was hidden and never loaded, which is why the only guard
            // is the null check.
            mBottomBanner.destroy();
        }
    }

}
