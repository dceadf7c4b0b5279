/*
 * Shows one exercise routine as a one-column list of five entries, with a header, a toolbar and a
 * bottom ad banner that can be hidden. onCreate reads purchase flags from the "MyPrfDB"
 * preferences to hide the banner or load an ad, then fills the list and attaches an
 * AdapterEstiramientos that reports taps back through itemClicked. A tap copies the chosen Word's
 * fields into the "spWords" preferences and then opens DetailRAct, so the handoff goes through
 * shared storage rather than Intent extras. The same flags choose the options menu, and the
 * lifecycle callbacks pass resume, pause and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R;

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

public class R3R1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /////////// BOTTOM BANNER
    private AdView mBottomBanner;

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private Toolbar mToolBar;

    /**
     * Handle to the "spWords" store that itemClicked writes the selected exercise into; opened in
     * onCreate, so a click before onCreate would fail.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    /**
     * Replaced with a fresh editor on each click rather than reused.
     */
    private SharedPreferences.Editor mEditor;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Entries in display order; the position passed to itemClicked is used directly as an index
     * into this list.
     */
    private List<Word> wordsList;

    TextView t_level;
    TextView t_nEjercicios;

    /////////// BOTTOM BANNER

    //To access the preference object
    private SharedPreferences getPreferenceObject()

    {

        // Mode 0 is Context.MODE_PRIVATE; the application context is used so every activity
        // reading "MyPrfDB" sees the same file.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);

    }

    //To access the edit preference object
    private SharedPreferences.Editor getPreferenceEditObject()

    {

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPrfDB", 0); // 0 - for private mode
        return sharedPreferences.edit();

    }

    //Check if the item is purchased or not

    public boolean getSubscribeItemValueFromPref(String ItemId)

    {

        // A flag that was never written reads as false, so a fresh install counts as not
        // subscribed and gets the banner and the plain menu.
        return getPreferenceObject().getBoolean(ItemId, false);

    }

    public void saveSubscribeItemValueToPref(String ItemId, boolean value)

    {

        // commit() writes synchronously and returns whether the write succeeded; that result is
        // discarded here.
        getPreferenceEditObject().putBoolean(ItemId, value).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_3);


        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a literal, not taken from wordsList.size(); it agrees with the five entries
        // added in prepareWordsList and has to be changed by hand if that list changes.
        t_nEjercicios.setText("5");


        //BOTTOM BANNER INICIO
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is set to GONE,
        // and the nested biyearly and yearly checks set that same state again. When it is false,
        // an ad is requested whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else {

        setUpBottomBanner();

        }
        //BOTTOM BANNER FIN

      ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est1_rutina_3);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before getSupportActionBar(), which returns null until a toolbar has been
        // installed as the action bar.
        setSupportActionBar(mToolBar);


        // Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.rutinas1);

        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        // Registers this activity as the ClickListener, so taps on rows come back to itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached; the list is filled inside onCreate, before the first
        // layout pass draws any rows.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // Throws IndexOutOfBoundsException if the adapter reports a position outside the five
        // entries.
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
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit stores every key before DetailRAct starts. Each click overwrites
        // all eight keys, so only the latest selection is kept.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    private void prepareWordsList(){
        // Each Word gets a string identifier, the same title resource twice, a gif file name, a
        // seconds hint with "15" and a series hint with "3"; the two later entries use "2" for the
        // series value.
        Word word = new Word("zKWQrkvFf54",R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "15",  R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("qov1p-z9yMs",R.string.est_10, R.string.est_10, "est_10.gif", R.string.hint_secs, "15",  R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("PHLJ1BD58q0",R.string.est_34, R.string.est_34, "est_34.gif", R.string.hint_secs, "15",  R.string.hint_series, "3");
        wordsList.add(word);


        // Same identifier, title and gif as the entry before it, with a different series value;
        // both appear as separate rows.
        word = new Word("PHLJ1BD58q0",R.string.est_34, R.string.est_34, "est_34.gif", R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("6jDmgQ3JGwE",R.string.est_29, R.string.est_29, "est_29.gif", R.string.hint_secs, "15",  R.string.hint_series, "2");
        wordsList.add(word);



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subscribers (monthly flag true) get the main_pro menu; everyone else gets main.
        // Returning true makes the menu visible.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else {

        getMenuInflater().inflate(R.menu.main, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Sends a plain-text link through the system chooser and consumes the event.
        if (id == R.id.action_share) {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://apps.example/store/apps/details?id=app.example.workout");
            startActivity(Intent.createChooser(sharingIntent,"Share with"));

            return true;
        }

        // This branch and the next start an activity but do not return; the id then fails the home
        // check and falls through to the superclass call.
        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://apps.example/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);

        }

        // The toolbar's up arrow behaves like the back button; it finishes this screen the same
        // way.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //BOTTOM BANNER
    private void setUpBottomBanner(){
        // Built on every call; the listener below is attached after loadAd and has empty
        // callbacks, so load results change nothing on screen.
        AdRequest mRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() { }
        }); }
    @Override
    protected void onResume() {
        super.onResume();
        // Null-guarded because the field is set only in onCreate, by findViewById, which can
        // return null.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            // Releases the banner's resources; it is not used again once the activity has been
            // destroyed.
            mBottomBanner.destroy();
        }
    }
    //BOTTOM BANNER


}
