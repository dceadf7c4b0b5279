package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R;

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
 * Registers itself as the adapter's click listener, so each row tap is delivered to itemClicked
 * with the row's position.
 */
public class Est2R5R5 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * The count view is filled with literal text in onCreate rather than from the list size, so
     * the number and the entries in prepareWordsList must be changed together.
     */
    TextView t_level, t_nEjercicios;
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Backing list for the adapter, filled once by prepareWordsList; its order is both the
     * on-screen order and the index space itemClicked reads from.
     */
    private List<Word> wordsList;
    /**
     * Opened on the "spWords" file in onCreate, before any row can be clicked, and used only for
     * handing the selected exercise on.
     */
    private SharedPreferences mSharedPreferences;

    private Context mContext;

    //Suscriptions
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, and the application context is used, so every activity that
        // reads "MyPrfDB" sees the same subscription flags.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPrfDB",0);
        return  sharedPreferences.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so until a flag is saved the user is treated as
        // unsubscribed: the ad is loaded and the free menu is shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // Saved with commit(), which blocks until the value is written, so a read made right
        // afterwards sees it.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        //levantar rutina
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);

        //nº ejercicios
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Literal count matching the five entries that prepareWordsList adds.
        t_nEjercicios.setText("5");

        //imagen rutina
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_5);

        // SHOW Banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag by itself selects the branch. When it is true the banner is hidden and
        // no request is made. When it is false an ad is requested, even if the biyearly or yearly
        // flag is set. The inner checks only repeat the same GONE.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //ToolBar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The support action bar exists only after setSupportActionBar has run on the line above,
        // so these two calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos5);

        mSharedPreferences = getSharedPreferences("spWords", 0);

        //List<Word>
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The list is handed to the adapter while it is still empty. It is filled by the
        // prepareWordsList call at the end of onCreate, and no change-notification call follows.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid lay rows out as one column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View itemView, int position) {
        // Relies on the adapter's positions lining up one-to-one with wordsList. A position
        // outside the list would throw IndexOutOfBoundsException.
        Word wordObj = wordsList.get(position);

        int titulo = wordObj.getTitulo();
        int cantidad = wordObj.getCantidad();
        int series = wordObj.getSeries();
        String cantidad_a = wordObj.getCantidad_a();
        String series_a = wordObj.getSeries_a();
        String gif = wordObj.getGif();
        String video = wordObj.getVideo();
        int texto = wordObj.getTexto();

        // A new editor is taken on each click. All eight values are staged together and then
        // committed in a single write.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The write is synchronous, so the values are stored before DetailRAct starts. The Intent
        // carries no extras, so these keys are the only data passed from here. Each tap replaces
        // whatever the previous tap stored.
        mEditor.commit();

        Intent mIntent = new Intent(getApplication(), DetailRAct.class);
        startActivity(mIntent);
    }

    private void prepareWordsList() {

        // Each entry takes a string, the same string resource twice, a gif file name, hint_secs
        // paired with "20" and hint_series paired with "2". Adding, removing or reordering entries
        // here shifts the positions that itemClicked maps back to.
        Word wordObj1 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20" , R.string. hint_series,"2");
        wordsList.add(wordObj1);

        Word wordObj2 = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20" , R.string. hint_series,"2");
        wordsList.add(wordObj2);

        Word wordObj3 = new Word("UVK4SjvDoQY", R.string.est_07, R.string.est_07, "est_07.gif", R.string.hint_secs, "20" , R.string. hint_series,"2");
        wordsList.add(wordObj3);

        Word wordObj37 = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.est_48, "est_48.gif", R.string.hint_secs, "20" , R.string. hint_series,"2");
        wordsList.add(wordObj37);

        Word wordObj40 = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20" , R.string. hint_series,"2");
        wordsList.add(wordObj40);
    }

    // Creates Three Dots Menu On ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Follows the banner logic: only the monthly flag decides between main_pro and main.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the inflated menu display.
        return true;
    }

    //Actions Menus
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends the app's store listing address as plain text through a system chooser, then
        // consumes the event.
        if (id == R.id.action_share) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        // This branch and the next launch their activities but do not return. Control continues
        // through the remaining checks and ends in the super call.
        if (id == R.id.action_versiongold) {
            Intent intent2 = new Intent(this, SubsActivity.class);
            startActivity(intent2);
        }

        if (id == R.id.otrasapps) {
            Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent3);
        }

        // Handles the up arrow enabled in onCreate, which arrives as android.R.id.home, as a back
        // press.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Bottom Bannerad
    private void setUpBottomBanner() {
        // Reached only from onCreate when the monthly flag is false. The request marks DEVICE_ID
        // as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });

    }

    //Android Life Cycle for Admob ads
    @Override
    protected void onResume() {
        super.onResume();
        // The banner reference is set in onCreate and is null only if the layout lacks
        // av_bottom_banner. The lifecycle calls reach the view even when it was hidden and never
        // loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ad view along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad view once the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
