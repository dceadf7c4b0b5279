/*
 * Shows a second stretching routine as a single-column list of five exercises. Tapping an exercise
 * stores it in the "spWords" preferences file and then opens DetailRAct. onCreate sets the header,
 * hides or loads the ad banner depending on the monthly subscription flag in "MyPrfDB", prepares
 * the toolbar, and attaches wordsList to the RecyclerView before prepareWordsList fills it. Taps
 * come back from AdapterEstiramientos as positions into that list. The options menu is chosen from
 * the same flags, and the lifecycle callbacks pass resume, pause and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R;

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
 * As a ClickListener, it receives taps from the adapter as positions that index wordsList
 * directly.
 */
public class Est2R6R5 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Order of entries is the order of the add calls in prepareWordsList; itemClicked assumes
     * adapter positions match this list.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private Context mContext;
    TextView t_level, t_nEjercicios;
    /**
     * Points at the "spWords" file once onCreate runs; itemClicked writes the tapped exercise
     * there.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterEstiramientos mRecyclerAdapter;

    //Preferencias de usuario
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; going through the application context means every caller
        // opens the same "MyPrfDB" file.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    //Objeto editor to enable to modify the pref
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call creates a new editor, so changes only persist if that same editor is committed
        // or applied.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    //Obtener booleano desde suscripciones
    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key returns false, so a user with no saved flag is treated as a non-subscriber
        // by onCreate and onCreateOptionsMenu.
        return getPreferenceObject().getBoolean(item, false);
    }

    //Guardar booleano desde suscripciones
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit is synchronous and returns after writing, so any later read sees the saved value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //---------------------------------------------------------------------------------------
    //test devide publicidad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //objeto de banera
    private AdView mBottomBanner;

    //---------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_6);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Header count written as a literal; it has to match the five entries added in
        // prepareWordsList.
        t_nEjercicios.setText("5");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_6);

        //Banner de publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch. If true, the banner is set GONE regardless of
        // the nested checks. If false, setUpBottomBanner loads an ad even when the biyearly or
        // yearly flag is stored as true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is used,
        // otherwise it returns null and the next calls throw a NullPointerException.
        setSupportActionBar(mToolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos5);

        //Setting Shared Preferences
        mSharedPreferences = getSharedPreferences("spWords", 0);

        // Starts empty and is passed to the adapter at once; entries arrive only when
        // prepareWordsList runs after setAdapter.
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Declares that item changes do not resize the RecyclerView itself, which lets it avoid
        // relayout of its own bounds.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 makes the grid a single column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Est2R6R5.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    //---------------------------------------------------------------------------------------
    @Override
    public void itemClicked(View view, int i) {
        // The index comes from the adapter, and List.get throws IndexOutOfBoundsException for a
        // position outside wordsList.
        Word vo = wordsList.get(i);
        //Enviar datos del objeto
        int mTitulo;
        mTitulo = vo.getTitulo();

        int mCantidad;
        mCantidad = vo.getCantidad();

        int mSeries;
        mSeries = vo.getSeries();

        String mCantidad_a;
        mCantidad_a = vo.getCantidad_a();

        String mSeries_a;
        mSeries_a = vo.getSeries_a();

        String mGif;
        mGif = vo.getGif();

        String mVideo;
        mVideo = vo.getVideo();

        int mTexto;
        mTexto = vo.getTexto();

        //Recoger datos del array posicion i
        mEditor = mSharedPreferences.edit();
        // The same eight keys are rewritten on every tap, so only the latest exercise chosen is
        // kept.
        mEditor.putInt("titulo", mTitulo);
        mEditor.putInt("cantidad", mCantidad);
        mEditor.putInt("series", mSeries);
        mEditor.putString("cantidad_a", mCantidad_a);
        mEditor.putString("series_a", mSeries_a);
        mEditor.putString("gif", mGif);
        mEditor.putString("video", mVideo);
        mEditor.putInt("texto", mTexto);
        // commit finishes the write before startActivity is called, so the stored values belong to
        // this tap by the time DetailRAct is launched.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {
        Word word;

        // Every entry uses one string resource for both resource arguments, "20" beside hint_secs
        // and "2" beside hint_series. Its gif name matches the resource name, for example est_04
        // with "est_04.gif".
        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04,
                "est_04.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06,
                "est_06.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("UVK4SjvDoQY", R.string.est_07, R.string.est_07,
                "est_07.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.est_48,
                "est_48.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56,
                "est_56.gif" , R.string.hint_secs, "20",
                R.string.hint_series, "2");
        wordsList.add(word);

    }

    //---------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Activacion menu pro/no pro
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // A true monthly flag inflates main_pro; a false one inflates main, and the nested
            // flags are then never checked.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    //---------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sharing wraps a plain-text ACTION_SEND intent in a chooser and returns true to mark the
        // item handled.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        //suscribe
        if (id == R.id.action_versiongold) {
            // No return follows, so execution continues to the home check and ends in
            // super.onOptionsItemSelected.
            startActivity(new Intent(Est2R6R5.this, SubsActivity.class));
        }

        //otras apps
        if (id == R.id.otrasapps) {
            // An ACTION_VIEW intent with a web URI is resolved by the system to an app able to
            // open it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }

        // The home id is the Up arrow switched on in onCreate; it triggers the same handling as
        // the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //---------------------------------------------------------------------------------------
    //Publicidad Banner Listener
    private void setUpBottomBanner() {
        // Runs only when onCreate found the monthly flag false; the request registers DEVICE_ID as
        // a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Attached after loadAd with two empty callbacks, so ad loading and closing have no effect
        // on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    //---------------------------------------------------------------------------------------
    //Publicidad
    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed whenever the layout supplied it, even while it is GONE for
        // subscribers.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called after super.onPause so the banner stops its ad work while the screen is in the
        // background.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy ends the AdView's work when the activity goes away; mBottomBanner is not used
        // after this point.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
