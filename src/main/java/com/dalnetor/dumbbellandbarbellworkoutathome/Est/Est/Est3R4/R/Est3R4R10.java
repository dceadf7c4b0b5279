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

import androidx.appcompat.app.ActionBar;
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

public class Est3R4R10 extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * Given to AdRequest.Builder.addTestDevice in setUpBottomBanner, so that device is served test
     * ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 equals Context.MODE_PRIVATE. This helper and the editor helper below open the same
     * "MyPrfDB" file that holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Gives false when the key was never written. A user with no stored flag is therefore treated
     * as not subscribed and gets the banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeID){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeID, false);
    }
    /**
     * commit() writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String subscribeID, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeID, value);
        editor.commit();
    }

    //TODO ToolBar
    private Toolbar mToolBar;

    /**
     * Header views, filled once in onCreate with the routine name and a fixed count text.
     */
    TextView t_level, t_nEjercicios;

    // TODO trasladar objectos texto e img a Activity Repes SharedPreferences
    private SharedPreferences mSharedPreferences;
    /**
     * A fresh editor is taken on each tap in itemClicked. The field only holds it between those
     * calls.
     */
    private SharedPreferences.Editor mEditor;

    // TODO onClick Listener R View
    @Override
    public void itemClicked(View view, int position) {
        // position is the adapter index, which follows the insertion order in prepareWordsList.
        // For example, position 4 is the Word built with R.string.est_78.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The eight values go into the "spWords" file under fixed keys and overwrite the previous
        // tap's values, so only the latest selection survives.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The write completes before the next lines start DetailRAct. The intent carries no
        // extras, so the choice reaches the new screen only through these stored keys.
        mEditor.commit();

        Intent m3R4 = new Intent(getApplication(), DetailRAct.class);
        startActivity(m3R4);
    }

    private Context mContext;

    // TODO RecyclerView
    private RecyclerView mRecyclerView;
    /**
     * Filled by prepareWordsList and read by position in itemClicked, so both depend on the same
     * order.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;

    //TODO 3BottomBanner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide t_level, t_nEjercicios, image, av_bottom_banner, toolbar and
        // reciclador, which are all looked up by id below.
        setContentView(R.layout.activity_rutinas_ejercicios);

        // TODO nº Ejercicios
        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_4);
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios); // IN t_nEjercicios
        // The count is literal text and is not computed from wordsList.size().
        t_nEjercicios.setText("6"); // SET t_nEjercicios

        ImageView mImaRu = (ImageView)findViewById(R.id.image);
        mImaRu.setImageResource(R.drawable.est3_rutina_4);

        //TODO BannerAd
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. If it is true, the banner is hidden, and the
        // nested biyearly and yearly checks just set GONE again. If it is false, an ad is
        // requested whatever the other two flags hold.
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

        // TODO ToolBar from here
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, whose click returns as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // OBLIGATORIO
        actionBar.setTitle(R.string.estiramientos10); // NOMBRE del to/ListWords

        // TO trasladar objectos R lisDatos
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // TODO RecyclerView
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Tells RecyclerView that adapter content changes don't alter the view's own size, which
        // avoids a full relayout on item changes.
        mRecyclerView.setHasFixedSize(true);

        // TODO onClick Listener R
        mRecyclerAdapter.setListener(this);

        // TODO AQUI DIBUJAMOS
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column, which makes the grid a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after setAdapter but still inside onCreate, so the rows exist before the first
        // layout pass.
        prepareWordsList();
    }

    private void prepareWordsList(){

        // Five Words are added in display order, and that order fixes the index itemClicked
        // receives. Adding, removing or reordering calls here changes the routine, while the
        // header count set in onCreate stays as written.
        Word word = new Word("nbjVR-l42RY", R.string.est_15, R.string.musculo_12, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("4G_cnf3oEUk", R.string.est_49, R.string.musculo_12, "est_49.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("R4repvKqAmw", R.string.est_61, R.string.musculo_12, "est_61.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("lYd94d2m5gI", R.string.est_66, R.string.musculo_12, "est_66.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("wQ3E0rmfBlg", R.string.est_78, R.string.musculo_12, "est_78.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    //TODO Load Menu
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same rule as the banner: a true monthly flag selects main_pro, otherwise main
        // is used. Each further true nested flag inflates main_pro again into the same menu.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true lets the menu be displayed.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sends the store link as plain text through a chooser and returns true to consume the
        // event.
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }
        // This branch and the next launch an activity without returning. Control then continues to
        // the home check and finally to super.onOptionsItemSelected.
        if(id == R.id.action_versiongold) {
            Intent subsIntent = new Intent(this, SubsActivity.class);
            startActivity(subsIntent);
        }
        if(id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(i);
        }
        // Handles the up arrow enabled in onCreate by acting as the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //TODO 4BottomBanner From here
    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad view is null only if findViewById found no av_bottom_banner. It is resumed even
        // when hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ad view while the activity is in the background. This happens also when no ad
        // was requested.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
