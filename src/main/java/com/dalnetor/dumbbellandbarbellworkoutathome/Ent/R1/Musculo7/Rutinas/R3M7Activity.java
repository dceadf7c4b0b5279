/*
 * Shows a fixed routine of four exercises as a single-column list, under a header with the muscle
 * name, the exercise count and an image. When a row is tapped, its fields are committed to the
 * "spWords" preference file and then DetailRAct is started. The monthly flag in the "MyPrfDB"
 * preference file decides whether the bottom banner is hidden and the main_pro menu is used, or
 * whether an ad is requested and the main menu is used. The banner's pause, resume and destroy
 * calls follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas;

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

public class R3M7Activity extends AppCompatActivity implements
        AdapterRutina.ClickListener {

    /**
     * Added as a test device to each banner request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preference file holding the subscription flags; both preference helpers below open it by
     * this name.
     */
    public static final String PREF_FILE = "MyPrfDB";
    TextView t_level, t_nEjercicios;
    private Toolbar mToolBar;// Declaring the Toolbar Object
    /**
     * Points at "spWords" after onCreate; itemClicked stores the tapped exercise in it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    /**
     * Filled only by prepareWordsList; itemClicked looks up the tapped row by its position in this
     * list.
     */
    private List<Word> wordsList;

    private Context mContext;

    /**
     * Assigned in onCreate; the lifecycle methods check it for null before calling into it.
     */
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; using the application context and a fixed name gives every
     * caller the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that is absent yields false, so a user with no stored flag gets ads and the main menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit blocks until the write finishes; the returned success flag is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
	    /******************* INFORMACIÓN *************************************/
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_8);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A literal, not wordsList.size(); prepareWordsList adds 4 entries, so the two have to be
        // kept in step.
        t_nEjercicios.setText("4");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_2);
        // Ads //////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and calling setUpBottomBanner;
        // the nested biyearly and yearly checks run only when it is already true.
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
        // Ahora, sólo puede rellenarse el Toolbar después de haber llamado a
        // setSupportActionBar. Por tanto, si deseamos, por ejemplo, añadir texto:
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas3);
        // Opened privately by name; each tap writes the same keys, so only the most recent tapped
        // exercise is kept.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        // The adapter built next receives wordsList while it is still empty; prepareWordsList adds
        // the rows at the end of onCreate, before the first draw.
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // RECYCLER-View //////////////////////////////////////
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Routes the adapter's row clicks to itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives a single-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // ADAPTER ///////////////////////////////////////////
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(android.view.View view, int position) {
        // The click position indexes wordsList directly; anything outside 0 to 3 throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int TituloDA = word.getTitulo();
        int cantidadDA = word.getCantidad();
        int SeriesDA = word.getSeries();
        String cantidadDA_a = word.getCantidad_a();
        String SeriesDA_a = word.getSeries_a();
        String gifDA = word.getGif();
        String videoDA = word.getVideo();
        int textoDA = word.getTexto();
        // A new editor per click; the puts below replace whatever an earlier tap stored under the
        // same keys.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", TituloDA);
        mEditor.putInt("cantidad", cantidadDA);
        mEditor.putInt("series", SeriesDA);
        mEditor.putString("cantidad_a", cantidadDA_a);
        mEditor.putString("series_a", SeriesDA_a);
        mEditor.putString("gif", gifDA);
        mEditor.putString("video", videoDA);
        mEditor.putInt("texto", textoDA);
        // commit finishes writing before the next line starts the detail screen, so the stored
        // values are already in place.
        mEditor.commit();
        // An explicit intent to DetailRAct, using the application object as its context.
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Adds four entries in the order they are displayed, which is also the order of the positions
     * itemClicked receives. Each entry takes a string, string resources, a gif file name and the
     * texts "15" and "3", and all of them share musculo_8 with the t_level header.
     */
    private void prepareWordsList() {
        Word word = new Word("PvTe4FS6EcA", R.string.man_m8_13, R.string.musculo_8, "man_m8_13.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("srnTNb93xU4", R.string.man_m8_14, R.string.musculo_8, "man_m8_14.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("rQ8Frwc9Yb8", R.string.barra_m8_15, R.string.musculo_8, "barra_m8_15.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("oa1nVvMlWwk", R.string.barra_m8_16, R.string.musculo_8, "barra_m8_16.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A true monthly flag inflates main_pro, otherwise main is inflated; returning true lets
        // the menu be displayed.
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

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The share branch returns immediately, after opening a chooser for a plain-text send
        // intent.
        if (id == R.id.action_share) {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            return true;
        }
        // This branch and the otrasapps branch do not return, so control reaches the home check
        // and finally super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);
        }
        // The up arrow enabled in onCreate is delivered as android.R.id.home; finish closes the
        // activity and returns to the previous one on the back stack.
        if (item.getItemId() == android.R.id.home) { // Al ser el home un elemento
            Log.i("ActionBar", "Atrás!");// del menú, tratamos su selección
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * loadAd is called before the listener is set; both overridden callbacks are empty, so ad
     * events trigger nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The call is forwarded even when the banner is hidden, since hiding it leaves the field
        // set.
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
        // destroy releases the banner when the activity is torn down.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
