package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB;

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
 * A program overview of numbered days, after ClaseB_9Activity and ClaseB_10Activity: toolbar with
 * the program's name, header, level text and the number of days, and one row per day (ButtonK)
 * with its done tick (circle_check_box, circle_check_box_K), kept in "spWords" under key + K. A
 * training day opens its training overview, showing an interstitial when the monthly flag is not
 * set; a rest day (null) opens DescansoActivity. Back and the up arrow start a fresh MainActivity.
 * A subclass gives data().
 */
public abstract class ClaseBOverview extends ClsAds implements View.OnClickListener {

    //region DATOS (set by the subclass in data())
    /** R.layout.activity_clase_detalle_21 or _30. */
    protected int layout;
    protected int title, level, header;
    /** Prefix of the done keys, e.g. "ClaseB_13_". */
    protected String key;
    /** The training overview each row opens, in row order; null for a rest day. */
    protected Class<?>[] days;
    //endregion

    protected abstract void data();

    protected void screen(int layout, int title, int level, int header, String key) {
        this.layout = layout;
        this.title = title;
        this.level = level;
        this.header = header;
        this.key = key;
    }

    protected void days(Class<?>... days) {
        this.days = days;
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
        setUpInterstitial(R.string.interstitial_ad_unit_id);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        TextView t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(level);
        TextView t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText(String.valueOf(days.length));
        TextView t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(title);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(header);

        SharedPreferences spWords = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor = spWords.edit();
        for (int k = 1; k <= days.length; k++) {
            LinearLayout button = (LinearLayout) findViewById(id("Button" + k));
            button.setOnClickListener(this);

            final String dayKey = key + k;
            final CircleCheckBox checkBox = (CircleCheckBox) findViewById(id(k == 1 ? "circle_check_box" : "circle_check_box_" + k));
            // A missing key reads as false, so a fresh install starts with every day cleared.
            checkBox.setChecked(spWords.getBoolean(dayKey, false));
            checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    editor.putBoolean(dayKey, checkBox.isChecked());
                    editor.apply();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        for (int k = 1; k <= days.length; k++) {
            if (v.getId() != id("Button" + k)) {
                continue;
            }
            if (days[k - 1] == null) {
                startActivity(new Intent(this, DescansoActivity.class));
            } else {
                startActivity(new Intent(this, days[k - 1]));
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    showInterstitial();
                }
            }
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
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=0000000000000000000", true);
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with those below it and starts a fresh home screen.
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }
}
