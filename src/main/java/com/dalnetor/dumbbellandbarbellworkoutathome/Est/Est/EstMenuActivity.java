package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

import android.content.Context;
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

/**
 * A stretching routine's level screen: ten rows, written as the existing ones (Est1R3Act, Est2R4Act,
 * R1ActM2). Row N opens the N-th list screen and its round check box keeps whether that list is
 * done, in "spWords" under key + N. A subclass gives only its data through the constructor.
 */
public abstract class EstMenuActivity extends ClsAds implements View.OnClickListener {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        // Only the monthly flag decides the banner.
        setUpBannerNested();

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
        return createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=1234567890123456789", true);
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
}
