/*
 * Lists the exercises of one routine day as single-column cards and hands the tapped exercise to
 * DetailRAct. onCreate sets the header text and image, shows or skips the bottom ad banner
 * depending on the stored monthly subscription flag, attaches the adapter with this activity as
 * listener, and fills wordsList last. itemClicked copies the chosen Word's fields into the
 * "spWords" preferences, commits them, then opens the detail activity. The menu choice and the
 * banner's lifecycle calls follow the same flags and activity callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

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

public class R2Dia3Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    private RecyclerView mRecyclerView;
    private Context mContext;
    AdapterRutina mRecyclerAdapter;
    /**
     * Backing list for the adapter; itemClicked reads from it by adapter position, so order here
     * equals display order.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private AdView mBottomBanner;

    TextView t_level, t_nEjercicios;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Marks the listed device as a test device for the ad requests built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the subscription flags only; exercise data goes to the separate "spWords" file.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a fresh install is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemName) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subsItemName, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subsItemName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        //Código para textview
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina8);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Literal count matching the four entries added in prepareWordsList; it is not computed
        // from the list.
        t_nEjercicios.setText("4");//Introducir el nº de ejercicios

        //Añadir imagen
        ImageView i = findViewById(R.id.image);
        i.setImageResource(R.drawable.rutina_8);
        //FIN Código para text views / imagen


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; with monthly false the ad loads
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }else {

            setUpBottomBanner();
        }


        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar exists only after setSupportActionBar above, which is why that call comes
        // first.
        getSupportActionBar().setTitle(R.string.dia3);


        mSharedPreferences = getSharedPreferences("spWords",0);
        wordsList =new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // Built over wordsList while it is still empty, since the entries are added at the end of
        // onCreate.
        mRecyclerAdapter = new com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina(getApplicationContext(),wordsList);



        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        //3. set item animator to DefaultAnimator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives a plain vertical list of full-width cards.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        // 5. set adapter
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // An out-of-range position throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo= word.getTitulo();
        int cantidad= word.getCantidad();
        int series= word.getSeries();
        String cantidad_a= word.getCantidad_a();
        String series_a= word.getSeries_a();
        String gif= word.getGif();
        String video= word.getVideo();
        int texto= word.getTexto();


        // Each tap replaces all eight keys, so the detail screen reads only the latest selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Synchronous commit so the values are stored before DetailRAct is launched.
        mEditor.commit();






        Intent intent = new Intent(getApplication(),DetailRAct.class);
        startActivity(intent);

    }

    private void prepareWordsList() {
        // Four entries, each with a video identifier, one string resource used twice, a gif file
        // name, and the value strings "15" and "4".
        Word word = new Word("_aokq5sk1fw", R.string.barra_m3_5, R.string.barra_m3_5, "barra_m3_5.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("NIODZmelDQI",R.string.barra_m3_6, R.string.barra_m3_6, "barra_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.barra_m3_21, "barra_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("KAyAw02knWM", R.string.barra_m3_22, R.string.barra_m3_22, "barra_m3_22.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Chooses main_pro for monthly subscribers and main otherwise; the nested checks inflate
        // main_pro again into the same menu.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            getMenuInflater().inflate(R.menu.main_pro, menu);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    getMenuInflater().inflate(R.menu.main_pro, menu);

                }

            }

        }else {

            getMenuInflater().inflate(R.menu.main, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The share branch returns true so the event is not passed on.
        if (item.getItemId() == R.id.action_share) {

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // Without a return here, execution continues through the later checks to the superclass
        // handler.
        if (item.getItemId()== R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (item.getItemId()== R.id.otrasapps) {

            Intent goMain = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(goMain);
        }

        // The home (up) button finishes this activity instead of navigating to a fixed parent.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner(){
        // Only unsubscribed users reach this; the empty listener means load failures and closes
        // are ignored.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null check in case the banner was never found; the lifecycle calls run even when the
        // banner is hidden.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }
}
