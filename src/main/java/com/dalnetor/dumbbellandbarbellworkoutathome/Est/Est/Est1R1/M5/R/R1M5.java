/*
 * Shows the first stretching routine as a single-column list of two exercises, with a header, an
 * image, a toolbar and a bottom ad banner. onCreate sets the header, lets saved subscription flags
 * hide or load the banner, then wires the adapter with this activity as click listener and fills
 * the list. A tap copies the selected exercise into the "spWords" preferences and starts the
 * detail screen, which has no other source for the selection. The same flags choose the menu
 * resource, and the lifecycle callbacks resume, pause and destroy the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R;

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

public class R1M5 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    private Toolbar mToolBar;
    /**
     * Backing list handed to the adapter; itemClicked positions are indexes into it.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Preferences "spWords", opened in onCreate and rewritten on each tap.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    //Ejercicios
    TextView t_level; //Titulo nivel
    TextView t_nEjercicios;
    /**
     * Looked up in onCreate and kept even when hidden, so onResume, onPause and onDestroy still
     * act on it.
     */
    private AdView mBottomBanner; //Banner inferior

    /**
     * Handed to addTestDevice in setUpBottomBanner to mark requests from that device as test
     * requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags are kept in "MyPrfDB" with mode 0, the value of Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Gives false for a key that was never stored, so without a saved subscription ads and the
     * basic menu are used.
     */
    public boolean getSubscribeItemValueFromPref(String skucode)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skucode, false);
    }

    /**
     * Stores under the key read by getSubscribeItemValueFromPref; commit blocks until the write is
     * done.
     */
    public void saveSubscribeItemValueToPref(String skucode, boolean value)
    {
        SharedPreferences.Editor pref = getPreferenceEditObject();
        pref.putBoolean(skucode, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        //Genera la vista de los Ejercicios
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_6);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed text that must match the two entries added in prepareWordsList.
        t_nEjercicios.setText("2");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides: false loads the banner even if the yearly flag is true,
        // and true hides it, with the nested checks only repeating the hide.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView imageView = (ImageView) findViewById( R.id.image );
        imageView.setImageResource(R.drawable.est1_rutina_1);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected;
        // getSupportActionBar relies on the toolbar set on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas1);

        //En esta aplicación se utilizan SharedPreferences para manejar algunas preferencias de usuario
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE); //En esta instrucción se define el nombre de los sharedPreference y el modo de acceso, privado
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter shares the list object that prepareWordsList fills at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true); //Indica que el tamaño del RecyclerView no cambia con su contenido
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); //El DefaultItemAnimator es el que se utiliza cuando no se setea otro
        // One span turns the grid into a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter but within onCreate, before the list is first laid out.
        prepareWordsList();
    } //Fin del onCreate

    @Override
    public void itemClicked(View view, int position) {
        // With two entries only positions 0 and 1 exist; any other position makes get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);//Se consulta el objeto word que hace parte de la posición de la lista que esta intentando seleccionarse  - DETAIL
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The keys are the same on every tap, so only the most recent selection is kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo); //Aquí se está seccionando el objeto word y esas parte guardadas son las que se utilizaran en el Detalle
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // commit is synchronous, so the detail activity started next finds the stored values.
        mEditor.commit();

        // No extras are put on the intent; the committed keys are the only carrier of the
        // selection.
        Intent intento2 = new Intent(getApplication(), DetailRAct.class);
        startActivity(intento2);
    } //Fin itemClicked


    private void prepareWordsList() {
        //Puede realizarse el llamado del add para cada uno de los objetos word y por cada uno se creara una posición en la lista.

        Word word = new Word("UVK4SjvDoQY", R.string.est_07, R.string.Desc_est_07, "est_07.gif",R.string.hint_secs, "15",R.string.hint_series,"3");
        wordsList.add(word);

        Word word1 = new Word("feMf5Sx7Ljo", R.string.est_28, R.string.Desc_est_28, "est_28.gif",R.string.hint_secs, "15",R.string.hint_series,"3");
        wordsList.add(word1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A true monthly flag inflates main_pro and a false one inflates main, regardless of the
        // biyearly and yearly flags; returning true shows the menu.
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            // Plain text goes to a chooser and true marks the click as handled.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next start an activity without returning, so control continues to
        // the home check and finally to super.
        if (id == R.id.action_versiongold) {
            Intent intento = new Intent(this, SubsActivity.class);
            startActivity(intento);
        }

        if (id== R.id.otrasapps) {
            Intent atras = new Intent(Intent.ACTION_VIEW);
            atras.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(atras);
        }

        //ActionBar para ir atrás
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back and consumes the event.
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading; only reached when the
        // monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Set after loadAd with empty callbacks, so ad load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { //Anuncio cargado
            }

            @Override
            public void onAdClosed() { //Anuncio cerrado
            }
        });
    }

    @Override
    protected void onResume() {
        // The banner's resume, pause and destroy calls track the activity lifecycle, whether or
        // not a subscription hid it.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) { mBottomBanner.resume();}
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause();}
    }

    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy();}
    }
} //---------------------------Fin class-----
