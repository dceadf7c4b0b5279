package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * A stretching routine's level screen: ten rows, written as the existing ones (Est1R3Act, Est2R4Act,
 * R1ActM2). Row N opens the N-th list screen and its round check box keeps whether that list is
 * done, in "spWords" under key + N. A subclass gives only its data through the constructor.
 */
public abstract class EstMenuActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] BUTTONS = {R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5,
            R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9, R.id.Button10};

    private static final int[] CHECK_BOXES = {R.id.circle_check_box, R.id.circle_check_box_2, R.id.circle_check_box_3,
            R.id.circle_check_box_4, R.id.circle_check_box_5, R.id.circle_check_box_6, R.id.circle_check_box_7,
            R.id.circle_check_box_8, R.id.circle_check_box_9, R.id.circle_check_box_10};

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    LinearLayout[] buttons = new LinearLayout[10];
    CircleCheckBox[] checkBoxes = new CircleCheckBox[10];

    TextView t_musculo, t_nEjercicios, t_Titulo;

    private Toolbar mToolBar;
    private AdView mBottomBanner;

    private final int layout;
    private final int titulo;
    private final int musculo;
    private final int image;
    private final int imageMusculo;
    private final String key;
    private final Class<?>[] rutinas;

    /**
     * layout is activity_rutinas_1_detalle (est1 routines and muscles) or activity_est1_detalle (est2
     * and est3); titulo the toolbar title and t_Titulo; musculo the t_musculo text, or 0 to show the
     * count there as the level screens do; image and imageMusculo the two header drawables; key the
     * prefix of the done keys; rutinas the ten list screens.
     */
    protected EstMenuActivity(int layout, int titulo, int musculo, int image, int imageMusculo, String key,
                              Class<?>[] rutinas) {
        this.layout = layout;
        this.titulo = titulo;
        this.musculo = musculo;
        this.image = image;
        this.imageMusculo = imageMusculo;
        this.key = key;
        this.rutinas = rutinas;
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(itemSku, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner.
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);

        t_musculo = (TextView) findViewById(R.id.t_musculo);
        if (musculo != 0) {
            t_musculo.setText(musculo);
        } else {
            t_musculo.setText("10");
        }

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(titulo);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(image);

        ImageView img2 = (ImageView) findViewById(R.id.imageMusculo);
        img2.setImageResource(imageMusculo);

        SharedPreferences spWords = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        for (int i = 0; i < 10; i++) {
            buttons[i] = (LinearLayout) findViewById(BUTTONS[i]);
            buttons[i].setOnClickListener(this);

            // The saved state is restored before the listener is attached, so restoring it does not
            // write it straight back.
            final CircleCheckBox checkBox = (CircleCheckBox) findViewById(CHECK_BOXES[i]);
            final String doneKey = key + (i + 1);
            final SharedPreferences.Editor editor = spWords.edit();
            if (spWords.contains(doneKey) && spWords.getBoolean(doneKey, false)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    if (checkBox.isChecked()) {
                        editor.putBoolean(doneKey, true);
                        editor.apply();
                    } else {
                        editor.putBoolean(doneKey, false);
                        editor.apply();
                    }
                }
            });
            checkBoxes[i] = checkBox;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            Intent intentmis = new Intent(Intent.ACTION_VIEW);
            intentmis.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intentmis);
        }

        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // ButtonN opens the N-th list screen.
        for (int i = 0; i < 10; i++) {
            if (v.getId() == BUTTONS[i]) {
                startActivity(new Intent(this, rutinas[i]));
            }
        }
    }

    private void setUpBottomBanner() {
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
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
