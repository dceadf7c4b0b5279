/*
 * Shows one workout routine's screen. It has a header with a title and an image, ten clickable
 * rows that each open their own detail activity, and ten circular check boxes whose states are
 * stored in the "spWords" preferences under the keys Est3R2R1 to Est3R2R10. onCreate first reads
 * subscription flags from the PREF_FILE preferences to decide whether to load a bottom banner ad,
 * then wires up the toolbar, rows and boxes. The same flags choose the options menu, whose items
 * share the app's store link, open SubsActivity, open the developer's store page or go back. The
 * banner follows the activity's lifecycle through onResume, onPause and onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R.Est3R2R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class Est3R2Act extends AppCompatActivity implements View.OnClickListener {

    TextView t_musculo;
    TextView t_nEjercicios;
    TextView t_Titulo;
    /**
     * Row containers that open the matching detail activity; this activity is the click listener
     * for all ten, and onClick tells them apart by view id.
     */
    LinearLayout Button1;
    LinearLayout Button2;
    LinearLayout Button3;
    LinearLayout Button4;
    LinearLayout Button5;
    LinearLayout Button6;
    LinearLayout Button7;
    LinearLayout Button8;
    LinearLayout Button9;
    LinearLayout Button10;
    /**
     * Completion markers, each bound to one Est3R2R key in the "spWords" preferences file and
     * restored in onCreate.
     */
    CircleCheckBox checkBox;
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    CircleCheckBox checkBox8;
    CircleCheckBox checkBox9;
    CircleCheckBox checkBox10;

    private Toolbar mToolBar;
    /**
     * Preferences file holding the subscription flags read by getSubscribeItemValueFromPref; it is
     * a separate file from the "spWords" one used for the check boxes.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is the value of Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * A new editor is returned on each call, so each save starts with no pending changes from
     * earlier calls.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A missing key reads as false, so a device that never saved a flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the store finishes, unlike the apply used
     * by the check box listeners.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below; findViewById returns null for an
        // id that is missing, and the first call on that view would then throw.
        setContentView(R.layout.activity_est1_detalle);
        // Looked up before the subscription check because both branches use it, and the lifecycle
        // methods below depend on this field.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner; everyone else gets one loaded
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Reached only when the monthly flag is false or absent; the biyearly and yearly flags
            // are read only inside the monthly branch.
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar has to run before getSupportActionBar, because the later calls go
        // through the toolbar installed here.
        setSupportActionBar(mToolBar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.est3_rutina_2);

        t_musculo = (TextView) findViewById(R.id.t_musculo);
        t_musculo.setText("10");
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");
        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        // Uses the same string resource as the toolbar title, so both headers always show the same
        // routine name.
        t_Titulo.setText(R.string.est3_rutina_2);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_2);
        ImageView ImageMusculo = (ImageView) findViewById(R.id.imageMusculo);
        ImageMusculo.setImageResource(R.drawable.espacio);

        // The ten rows follow one pattern: find the view by its Button id, then register this
        // activity as its click listener.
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
        Button8.setOnClickListener(this);
        Button9 = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener(this);
        Button10 = (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener(this);

        // The saved state is restored before the listener is attached, so the setChecked calls
        // below cannot trigger a write back to preferences.
        checkBox = findViewById(R.id.circle_check_box);
        SharedPreferences prefs = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // Declared final so the anonymous listener can capture it; the same editor is reused for
        // every toggle of this box.
        final SharedPreferences.Editor editor = prefs.edit();
        // The box is checked only when the key exists and holds true; a missing key or a stored
        // false leaves it unchecked.
        if (prefs.contains("Est3R2R1") && prefs.getBoolean("Est3R2R1", false)){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
        // On each toggle the box's current state, read through checkBox.isChecked(), is stored
        // rather than the isChecked argument; apply queues the write asynchronously.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox.isChecked()){
                    editor.putBoolean("Est3R2R1", true);
                    editor.apply();
                }else{
                    editor.putBoolean("Est3R2R1", false);
                    editor.apply();
                }
            }
        });
        // Boxes 2 to 10 repeat the restore-then-listen steps of the first box, each with its own
        // key, Est3R2R2 to Est3R2R10, in the same "spWords" file.
        checkBox2 = findViewById(R.id.circle_check_box_2);
        SharedPreferences prefs2 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = prefs2.edit();
        if (prefs2.contains("Est3R2R2") && prefs2.getBoolean("Est3R2R2", false)){
            checkBox2.setChecked(true);
        }else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()){
                    editor2.putBoolean("Est3R2R2", true);
                    editor2.apply();
                }else{
                    editor2.putBoolean("Est3R2R2", false);
                    editor2.apply();
                }
            }
        });
        checkBox3 = findViewById(R.id.circle_check_box_3);
        SharedPreferences prefs3 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = prefs3.edit();
        if (prefs3.contains("Est3R2R3") && prefs3.getBoolean("Est3R2R3", false)){
            checkBox3.setChecked(true);
        }else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()){
                    editor3.putBoolean("Est3R2R3", true);
                    editor3.apply();
                }else{
                    editor3.putBoolean("Est3R2R3", false);
                    editor3.apply();
                }
            }
        });
        checkBox4 = findViewById(R.id.circle_check_box_4);
        SharedPreferences prefs4 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = prefs4.edit();
        if (prefs4.contains("Est3R2R4") && prefs4.getBoolean("Est3R2R4", false)){
            checkBox4.setChecked(true);
        }else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()){
                    editor4.putBoolean("Est3R2R4", true);
                    editor4.apply();
                }else{
                    editor4.putBoolean("Est3R2R4", false);
                    editor4.apply();
                }
            }
        });
        checkBox5 = findViewById(R.id.circle_check_box_5);
        SharedPreferences prefs5 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = prefs5.edit();
        if (prefs5.contains("Est3R2R5") && prefs5.getBoolean("Est3R2R5", false)){
            checkBox5.setChecked(true);
        }else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()){
                    editor5.putBoolean("Est3R2R5", true);
                    editor5.apply();
                }else{
                    editor5.putBoolean("Est3R2R5", false);
                    editor5.apply();
                }
            }
        });
        checkBox6 = findViewById(R.id.circle_check_box_6);
        SharedPreferences prefs6 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = prefs6.edit();
        if (prefs6.contains("Est3R2R6") && prefs6.getBoolean("Est3R2R6", false)){
            checkBox6.setChecked(true);
        }else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()){
                    editor6.putBoolean("Est3R2R6", true);
                    editor6.apply();
                }else{
                    editor6.putBoolean("Est3R2R6", false);
                    editor6.apply();
                }
            }
        });
        checkBox7 = findViewById(R.id.circle_check_box_7);
        SharedPreferences prefs7 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = prefs7.edit();
        if (prefs7.contains("Est3R2R7") && prefs7.getBoolean("Est3R2R7", false)){
            checkBox7.setChecked(true);
        }else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()){
                    editor7.putBoolean("Est3R2R7", true);
                    editor7.apply();
                }else{
                    editor7.putBoolean("Est3R2R7", false);
                    editor7.apply();
                }
            }
        });
        checkBox8 = findViewById(R.id.circle_check_box_8);
        SharedPreferences prefs8 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = prefs8.edit();
        if (prefs8.contains("Est3R2R8") && prefs8.getBoolean("Est3R2R8", false)){
            checkBox8.setChecked(true);
        }else {
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()){
                    editor8.putBoolean("Est3R2R8", true);
                    editor8.apply();
                }else{
                    editor8.putBoolean("Est3R2R8", false);
                    editor8.apply();
                }
            }
        });

        // Box 9 uses key Est3R2R9; changing a key here orphans the value saved under the old one,
        // and the box then reads as unchecked.
        checkBox9 = findViewById(R.id.circle_check_box_9);
        SharedPreferences prefs9 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = prefs9.edit();
        if (prefs9.contains("Est3R2R9") && prefs9.getBoolean("Est3R2R9", false)){
            checkBox9.setChecked(true);
        }else {
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()){
                    editor9.putBoolean("Est3R2R9", true);
                    editor9.apply();
                }else{
                    editor9.putBoolean("Est3R2R9", false);
                    editor9.apply();
                }
            }
        });
        // Box 10 closes the set with key Est3R2R10; any new box needs its own view id, key and
        // editor following the same order.
        checkBox10 = findViewById(R.id.circle_check_box_10);
        SharedPreferences prefs10 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = prefs10.edit();
        if (prefs10.contains("Est3R2R10") && prefs10.getBoolean("Est3R2R10", false)){
            checkBox10.setChecked(true);
        }else {
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox10.isChecked()){
                    editor10.putBoolean("Est3R2R10", true);
                    editor10.apply();
                }else{
                    editor10.putBoolean("Est3R2R10", false);
                    editor10.apply();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the monthly flag decides between the two resources: when it is true, main_pro is
        // inflated, otherwise main.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }


        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Sends the store link as plain text through a chooser and returns true to mark the item
        // as handled.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // No return follows this branch, so control runs through the later checks and ends in
        // super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {

            Intent i = new Intent(this,SubsActivity.class);

            startActivity(i);
        }
        // Opens the developer's store page through ACTION_VIEW; like the previous branch, it falls
        // through to the super call.
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }
        // The toolbar's up arrow; it logs the event and then behaves like the system back button.
        if(item.getItemId() == android.R.id.home)
        {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        // Items not matched above go to the default handling in AppCompatActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Each row id maps to exactly one detail activity; ids that match none of the ten cases do
        // nothing.
        switch (v.getId()) {
            case R.id.Button1:
                // The intent variable declared in this case stays in scope for the later cases,
                // because all cases of a switch share one block.
                Intent intent = new Intent(this, Est3R2R1.class);
                startActivity(intent);
                break;
            case R.id.Button2:
                intent = new Intent(this, Est3R2R2.class);
                startActivity(intent);
                break;
            case R.id.Button3:
                intent = new Intent(this, Est3R2R3.class);
                startActivity(intent);
                break;
            case R.id.Button4:
                intent = new Intent(this, Est3R2R4.class);
                startActivity(intent);
                break;
            case R.id.Button5:
                intent = new Intent(this, Est3R2R5.class);
                startActivity(intent);
                break;
            case R.id.Button6:
                intent = new Intent(this, Est3R2R6.class);
                startActivity(intent);
                break;
            case R.id.Button7:
                intent = new Intent(this, Est3R2R7.class);
                startActivity(intent);
                break;
            case R.id.Button8:
                intent = new Intent(this, Est3R2R8.class);
                startActivity(intent);
                break;
            case R.id.Button9:
                intent = new Intent(this, Est3R2R9.class);
                startActivity(intent);
                break;
            case R.id.Button10:
                intent = new Intent(this, Est3R2R10.class);
                startActivity(intent);
                break;
        }

    }


    /**
     * Builds the ad request with DEVICE_ID added as a test device and loads it into the banner;
     * onCreate calls this only for non-subscribers.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener reacts to no ad events.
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
        // The field is null only if the layout lacks av_bottom_banner. It is also set for
        // subscribers whose banner is hidden, so resume still runs on the hidden view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner alongside the activity keeps the view in step with the screen while
        // it is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources after the activity's own teardown; the null check
            // mirrors the one in onResume.
            mBottomBanner.destroy();
        }
    }

}
