/*
 * Shows stretching routine 1's muscle menu. onCreate inflates activity_est_musculos, sets up the
 * banner, toolbar and header image, then makes this activity the click listener of six
 * LinearLayout rows. onClick maps the id of the tapped row to one muscle menu activity and starts
 * it with a plain Intent that carries no extras. Building the options menu and handling its items
 * go to createMenu and menuItemSelected, both inherited from ClsAds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R1AcyM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Stretching routine 1 by muscle: one row per muscle package (M1, M2, M3, M4, M5, M7; nothing names
 * an M6), each opening that muscle's ten lists. Written as Ent.R1.Rutina1Activity.
 */
public class Est1R1Act extends ClsAds implements View.OnClickListener {

    /**
     * The sixth row, Button6, opens R1AcyM7 and not an M6 class, so from there on the row number
     * and the package number differ.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6;

    private Toolbar mToolBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to run before setContentView, and the layout has to be set before the
        // findViewById calls below; otherwise they return null and setOnClickListener throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_est_musculos);

        // Only the monthly flag decides the banner.
        setUpBannerNested();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar only after the setSupportActionBar call above,
        // so these two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.est1_rutina_1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_1);

        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Every row shares this one listener, so a new row needs its id added both here and to the
        // switch in onClick.
        Button1.setOnClickListener(this);
        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);
        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener(this);
        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener(this);
        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener(this);
        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=6714107968326890021", true);
    }

    // The rows follow the muscle packages in order.
    @Override
    public void onClick(View v) {
        // An id that none of the six cases matches falls through the switch, and the tap does
        // nothing.
        switch (v.getId()) {
            case R.id.Button1:
                startActivity(new Intent(this, R1ActM1.class));
                break;
            case R.id.Button2:
                startActivity(new Intent(this, R1ActM2.class));
                break;
            case R.id.Button3:
                startActivity(new Intent(this, R1ActM3.class));
                break;
            case R.id.Button4:
                startActivity(new Intent(this, R1ActM4.class));
                break;
            case R.id.Button5:
                startActivity(new Intent(this, R1ActM5.class));
                break;
            case R.id.Button6:
                // Button6 is mapped to R1AcyM7, which matches the import list that has no M6.
                startActivity(new Intent(this, R1AcyM7.class));
                break;
        }
    }
}
