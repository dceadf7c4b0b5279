package com.dalnetor.dumbbellandbarbellworkoutathome.Ent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * A routine's ten rows (activity_rutinas_1_detalle), written as the existing ones
 * (Rutina1ActivityMusculo1, Rutina3Activity, Rutina4Activity). Row N opens the N-th list screen and
 * its round check box stores whether that routine is done, in "spWords" under key + N. A subclass
 * gives only its data through the constructor.
 */
public abstract class RutinaMenuActivity extends ClsAds implements View.OnClickListener {

    private static final int[] BUTTONS = {R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5,
            R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9, R.id.Button10};

    private static final int[] CHECK_BOXES = {R.id.circle_check_box, R.id.circle_check_box_2, R.id.circle_check_box_3,
            R.id.circle_check_box_4, R.id.circle_check_box_5, R.id.circle_check_box_6, R.id.circle_check_box_7,
            R.id.circle_check_box_8, R.id.circle_check_box_9, R.id.circle_check_box_10};

    LinearLayout[] buttons = new LinearLayout[10];
    CircleCheckBox[] checkBoxes = new CircleCheckBox[10];

    TextView t_musculo, t_nEjercicios, t_Titulo;

    private Toolbar mToolBar;

    private final int layout;
    private final int titulo;
    private final int musculo;
    private final int image;
    private final int imageMusculo;
    private final String key;
    private final Class<?>[] rutinas;
    private final boolean anuncios;

    /**
     * titulo is the toolbar title and t_Titulo; musculo the t_musculo text, or 0 to show the count
     * there as Rutina3/4Activity do; image and imageMusculo the two header drawables; key the
     * prefix of the done keys; rutinas the ten list screens. With anuncios the interstitial is shown
     * after a row is opened, as in Rutina3/4Activity; the muscle menus show none.
     */
    protected RutinaMenuActivity(int titulo, int musculo, int image, int imageMusculo, String key,
                                 Class<?>[] rutinas, boolean anuncios) {
        this(R.layout.activity_rutinas_1_detalle, titulo, musculo, image, imageMusculo, key, rutinas, anuncios);
    }

    /**
     * The same rows in another layout with the same ids (the stretching menus' activity_est1_detalle).
     */
    protected RutinaMenuActivity(int layout, int titulo, int musculo, int image, int imageMusculo, String key,
                                 Class<?>[] rutinas, boolean anuncios) {
        this.layout = layout;
        this.titulo = titulo;
        this.musculo = musculo;
        this.image = image;
        this.imageMusculo = imageMusculo;
        this.key = key;
        this.rutinas = rutinas;
        this.anuncios = anuncios;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        // Only the monthly flag decides the banner.
        setUpBannerNested();

        if (anuncios) {
            setUpInterstitial(R.string.interstitial_ad_unit_id);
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

        SharedPreferences sp = getSharedPreferences("spWords", MODE_PRIVATE);
        for (int i = 0; i < 10; i++) {
            buttons[i] = (LinearLayout) findViewById(BUTTONS[i]);
            buttons[i].setOnClickListener(this);

            // The saved state is restored before the listener is attached, so restoring it does not
            // write it straight back.
            final CircleCheckBox checkBox = (CircleCheckBox) findViewById(CHECK_BOXES[i]);
            final String doneKey = key + (i + 1);
            final SharedPreferences.Editor editor = sp.edit();
            if (sp.contains(doneKey) && sp.getBoolean(doneKey, false)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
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
        return createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=6714107968326890021", false);
    }

    /**
     * Opens the tapped row's list screen. With anuncios, the interstitial follows unless the monthly
     * flag is set; rows 3 and 7 never show it, as in Rutina3/4Activity.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < 10; i++) {
            if (v.getId() == BUTTONS[i]) {
                startActivity(new Intent(this, rutinas[i]));
                if (anuncios && i != 2 && i != 6 && !getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    showInterstitial();
                }
            }
        }
    }
}
