package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Level screen of a plan, written after Cls4.n1.C4ActN1: one row per day (ButtonN), each with a
 * done checkmark kept in "spWords" under the level's key plus the row number. As in C4ActN1, every
 * fourth day is a rest day (DescansoActivity) and the others open the level's trainings in order,
 * so n trainings take n + (n - 1) / 3 rows. The interstitial follows the odd rows, for users
 * without the monthly flag. Back starts MainActivity afresh. A subclass gives data().
 */
public abstract class CActN extends ClsAds implements View.OnClickListener {

    //region DATOS (set by the subclass in data())
    /** Layout with rows Button1..N and boxes circle_check_box, circle_check_box_2..N. */
    protected int layout;
    protected int header;
    /** Plan name (toolbar and t_Titulo) and level (t_level) strings. */
    protected int title, level;
    /** Check key prefix, e.g. "Clase5nivel1_" (row N is kept under "Clase5nivel1_N"). */
    protected String key;
    /** The level's trainings in order. */
    protected Class<?>[] trainings;
    //endregion

    private LinearLayout[] buttons;
    private TextView t_nEjercicios, t_Titulo, t_level;
    private Toolbar mToolBar;

    /** Sets the fields above, through screen() and trainings(). */
    protected abstract void data();

    protected void screen(int layout, int header, int title, int level, String key) {
        this.layout = layout;
        this.header = header;
        this.title = title;
        this.level = level;
        this.key = key;
    }

    protected void trainings(Class<?>... trainings) {
        this.trainings = trainings;
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data();
        setContentView(layout);

        setUpBanner();
        setUpInterstitial(R.string.interstitial_ad_unit_id_2);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(level);

        int rows = trainings.length + (trainings.length - 1) / 3;
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText(String.valueOf(rows));

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(title);

        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(header);

        // An absent key reads as unchecked, the same as a stored false.
        SharedPreferences prefs = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        buttons = new LinearLayout[rows];
        for (int i = 1; i <= rows; i++) {
            buttons[i - 1] = (LinearLayout) findViewById(id("Button" + i));
            buttons[i - 1].setOnClickListener(this);

            final CircleCheckBox checkBox = (CircleCheckBox) findViewById(id(i == 1 ? "circle_check_box" : "circle_check_box_" + i));
            final String rowKey = key + i;
            if (prefs.contains(rowKey) && prefs.getBoolean(rowKey, false)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (checkBox.isChecked()) {
                        editor.putBoolean(rowKey, true);
                        editor.apply();
                    } else {
                        editor.putBoolean(rowKey, false);
                        editor.apply();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same back handling as the system back button.
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=0000000000000000000", true);
    }

    /**
     * finishAffinity() closes every activity in this task, and MainActivity then starts fresh.
     */
    @Override
    public void onBackPressed() {
        this.finishAffinity();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        for (int i = 1; i <= buttons.length; i++) {
            if (buttons[i - 1].getId() != v.getId()) {
                continue;
            }
            if (i % 4 == 0) {
                startActivity(new Intent(this, DescansoActivity.class));
            } else {
                startActivity(new Intent(this, trainings[i - 1 - i / 4]));
            }
            // The row's screen is started before show(), so the tap always navigates.
            if (i % 2 == 1 && !getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                showInterstitial();
            }
            return;
        }
    }
}
