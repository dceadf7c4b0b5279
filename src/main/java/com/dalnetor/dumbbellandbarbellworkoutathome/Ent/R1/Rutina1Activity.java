/*
 * Shows a menu of eight tappable rows and starts a different muscle activity when each row is
 * tapped. onCreate inflates the layout, sets up the banner and toolbar, sets the header image, and
 * makes this activity the click listener of rows Button1 to Button8. onClick then maps the tapped
 * view's id to one of Rutina1ActivityMusculo1 to Rutina1ActivityMusculo8 and starts it with an
 * explicit Intent. The options menu is built and handled by methods inherited from ClsAds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutina1ActivityMusculo1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutina1ActivityMusculo2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutina1ActivityMusculo3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutina1ActivityMusculo4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutina1ActivityMusculo5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutina1ActivityMusculo6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutina1ActivityMusculo7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutina1ActivityMusculo8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 1 by muscle: eight rows, one per muscle, each opening that muscle's ten routines
 * (Rutina1ActivityMusculo1..8).
 */
public class Rutina1Activity extends ClsAds implements View.OnClickListener {

    /**
     * The eight clickable rows are looked up once in onCreate and keep this activity as their
     * click listener; they are not read anywhere else here.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8;

    /**
     * Holds the layout's toolbar once it has been installed as the support action bar.
     */
    private Toolbar mToolBar;

    /**
     * The order of steps matters here: the views can only be found after setContentView, and the
     * toolbar must be installed before getSupportActionBar is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate must run first, as Android requires for any activity.
        super.onCreate(savedInstanceState);
        // Inflates the shared activity_rutinas_musculos layout, which provides the toolbar, the
        // image and the eight row ids used below.
        setContentView(R.layout.activity_rutinas_musculos);

        // Only the monthly flag decides the banner.
        setUpBannerNested();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // After this call getSupportActionBar returns the bar backed by mToolBar, which the next
        // two lines rely on.
        setSupportActionBar(mToolBar);
        // Shows the up arrow; handling its tap is left to the inherited menuItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from rutina1, while the layout itself is not specific to this routine.
        getSupportActionBar().setTitle(R.string.rutina1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Sets the rutina_1 picture as the header image of this screen.
        imageView.setImageResource(R.drawable.rutina_1);

        // Each row gets the same listener, so onClick must tell the rows apart by view id.
        Button1 = (LinearLayout) findViewById(R.id.Button1);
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
        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);
        Button8 = (LinearLayout) findViewById(R.id.Button8);
        // Button8 is the last row; a row with no setOnClickListener call here would never reach
        // onClick.
        Button8.setOnClickListener(this);
    }

    /**
     * Menu creation is handed to ClsAds, and its boolean result is returned unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createMenu(menu);
    }

    /**
     * Passes a fixed store address string and false to the inherited handler and returns its
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=6714107968326890021", false);
    }

    // Each ButtonN opens the routines of muscle N.
    @Override
    public void onClick(View v) {
        // A view whose id matches none of the eight cases falls through and does nothing.
        switch (v.getId()) {
            case R.id.Button1:
                // Starts the next screen with an explicit Intent and passes no extras; this
                // activity stays on the back stack beneath it.
                startActivity(new Intent(this, Rutina1ActivityMusculo1.class));
                break;
            case R.id.Button2:
                startActivity(new Intent(this, Rutina1ActivityMusculo2.class));
                break;
            case R.id.Button3:
                startActivity(new Intent(this, Rutina1ActivityMusculo3.class));
                break;
            case R.id.Button4:
                startActivity(new Intent(this, Rutina1ActivityMusculo4.class));
                break;
            case R.id.Button5:
                startActivity(new Intent(this, Rutina1ActivityMusculo5.class));
                break;
            case R.id.Button6:
                startActivity(new Intent(this, Rutina1ActivityMusculo6.class));
                break;
            case R.id.Button7:
                startActivity(new Intent(this, Rutina1ActivityMusculo7.class));
                break;
            case R.id.Button8:
                startActivity(new Intent(this, Rutina1ActivityMusculo8.class));
                break;
        }
    }
}
