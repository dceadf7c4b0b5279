/*
 * Shows one muscle group's routine screen: ten tappable rows, each opening its own exercise
 * activity, and ten circular check boxes that remember, across launches, which of the ten entries
 * the user has ticked. onCreate runs once per instance. It reads the "MyPrfDB" subscription flags
 * to decide whether to hide the bottom ad banner or load an ad, fills the header texts and images,
 * wires the rows to onClick, and restores each check box from the "spWords" preference file before
 * attaching a listener that writes changes back. onCreateOptionsMenu uses the same subscription
 * flags to pick the toolbar menu, and the lifecycle callbacks forward pause, resume and destroy to
 * the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R10M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R1M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R2M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R3M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R4M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R5M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R6M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R7M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R8M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas.R9M4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Registers itself as the click listener for all ten rows, so onClick must tell them apart by view
 * id.
 */
public class Rutina1ActivityMusculo4 extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolBar;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner loads; it is not used anywhere
     * else in the class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Row containers looked up in onCreate from the ids Button1 to Button10 in
     * activity_rutinas_1_detalle; onClick maps each of those ids to one activity.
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

    TextView t_musculo;
    TextView t_nEjercicios;
    TextView t_Titulo;

    /**
     * The check box numbered N in the layout (circle_check_box for the first, circle_check_box_N
     * after that) stores its state under the key "R1M4RutinaN" in the "spWords" preference file.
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

    /**
     * Name of the preference file that holds the subscription flags; it is separate from
     * "spWords", where the check box states live.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is
     * returned whichever activity calls this.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Creates a new editor on each call, so every write through saveSubscribeItemValueToPref is
     * its own edit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A feature with no stored entry reads as false, which counts as not subscribed, so the ad
     * path is taken on a fresh install.
     */
    public boolean getSubscribeItemValueFromPref(String feature) {
        return getPreferenceObject().getBoolean(feature, false);
    }

    /**
     * commit() writes synchronously and returns once the value is on disk. Nothing in this class
     * calls this method; the reads above are the only subscription access here.
     */
    public void saveSubscribeItemValueToPref(String feature, boolean value) {
        getPreferenceEditObject().putBoolean(feature, value).commit();
    }

    /**
     * The order of steps matters: mBottomBanner has to be found before the subscription check uses
     * it, and each check box is restored before its listener is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_1_detalle);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is set to GONE and no ad request is made. When
        // it is false, setUpBottomBanner loads an ad into the visible banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //PRO ACTIVADO
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //PRO ACTIVADO
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //PRO ACTIVADO
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Makes the layout's Toolbar the action bar. The getSupportActionBar calls below depend on
        // this, because before it they would have no action bar to act on.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);   setSupportActionBar(mToolBar);

        // Muestro La Flecha Para Volver Hacia Atrás
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title, t_musculo and t_Titulo all show the same string resource, musculo_5.
        getSupportActionBar().setTitle(R.string.musculo_5);

        // MUSCULO
        t_musculo = (TextView) findViewById(R.id.t_musculo);
        t_musculo.setText(R.string.musculo_5);

        // N EERCICIOS
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The exercise count is a fixed literal. It matches the ten rows and ten check boxes wired
        // below, so it has to be edited by hand if rows are added or removed.
        t_nEjercicios.setText("10");

        // Titulo
        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_5);

        // IMAGEN
        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.rutina_7);

        // IMAGEN MUSCULO;
        ImageView imagenmusculo = (ImageView)findViewById(R.id.imageMusculo);
        imagenmusculo.setImageResource(R.drawable.musculo5);


        // Every row shares this activity as its listener; onClick does the routing by id.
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

        // All ten blocks below follow one pattern: find the box, open "spWords" in private mode,
        // create one editor that the listener closure will keep, restore the saved state, then
        // attach the listener.
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // Opens the check box file through the activity context. Each block opens it again by the
        // same name, so all ten blocks read and write the same file.
        SharedPreferences mPrefs = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor1 = mPrefs.edit();
        // A missing key and a stored false both leave the box unchecked, so a first launch shows
        // all ten boxes clear.
        if (mPrefs.contains("R1M4Rutina1")){
            if (mPrefs.getBoolean("R1M4Rutina1", false) == true){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }else{
            checkBox.setChecked(false);
        }
        // The listener is set only after the restore above, so restoring the saved state cannot
        // trigger a write back to the file.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Reads the box's current state instead of the callback argument and stores true
                // or false under its own key. apply() writes to disk asynchronously, so the
                // handler does not block the UI thread.
                if(checkBox.isChecked()) {
                    editor1.putBoolean("R1M4Rutina1", true);
                    editor1.apply();
                }else {
                    editor1.putBoolean("R1M4Rutina1", false);
                    editor1.apply();
                }
            }
        });

        // Same pattern as the first box, keyed "R1M4Rutina2". A key typed wrong in any block would
        // make that box save and restore apart from the rest.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences mPrefs2 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor2 = mPrefs2.edit();
        if (mPrefs2.contains("R1M4Rutina2")){
            if (mPrefs2.getBoolean("R1M4Rutina2", false) == true){
                checkBox2.setChecked(true);
            }else{
                checkBox2.setChecked(false);
            }
        }else{
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox2.isChecked()) {
                    editor2.putBoolean("R1M4Rutina2", true);
                    editor2.apply();
                }else {
                    editor2.putBoolean("R1M4Rutina2", false);
                    editor2.apply();
                }
            }
        });


        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences mPrefs3 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor3 = mPrefs3.edit();
        if (mPrefs3.contains("R1M4Rutina3")){
            if (mPrefs3.getBoolean("R1M4Rutina3", false) == true){
                checkBox3.setChecked(true);
            }else{
                checkBox3.setChecked(false);
            }
        }else{
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox3.isChecked()) {
                    editor3.putBoolean("R1M4Rutina3", true);
                    editor3.apply();
                }else {
                    editor3.putBoolean("R1M4Rutina3", false);
                    editor3.apply();
                }
            }
        });

        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences mPrefs4 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor4 = mPrefs4.edit();
        if (mPrefs4.contains("R1M4Rutina4")){
            if (mPrefs4.getBoolean("R1M4Rutina4", false) == true){
                checkBox4.setChecked(true);
            }else{
                checkBox4.setChecked(false);
            }
        }else{
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox4.isChecked()) {
                    editor4.putBoolean("R1M4Rutina4", true);
                    editor4.apply();
                }else {
                    editor4.putBoolean("R1M4Rutina4", false);
                    editor4.apply();
                }
            }
        });

        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences mPrefs5 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor5 = mPrefs5.edit();
        if (mPrefs5.contains("R1M4Rutina5")){
            if (mPrefs5.getBoolean("R1M4Rutina5", false) == true){
                checkBox5.setChecked(true);
            }else{
                checkBox5.setChecked(false);
            }
        }else{
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox5.isChecked()) {
                    editor5.putBoolean("R1M4Rutina5", true);
                    editor5.apply();
                }else {
                    editor5.putBoolean("R1M4Rutina5", false);
                    editor5.apply();
                }
            }
        });

        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences mPrefs6 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor6 = mPrefs6.edit();
        if (mPrefs6.contains("R1M4Rutina6")){
            if (mPrefs6.getBoolean("R1M4Rutina6", false) == true){
                checkBox6.setChecked(true);
            }else{
                checkBox6.setChecked(false);
            }
        }else{
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox6.isChecked()) {
                    editor6.putBoolean("R1M4Rutina6", true);
                    editor6.apply();
                }else {
                    editor6.putBoolean("R1M4Rutina6", false);
                    editor6.apply();
                }
            }
        });

        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences mPrefs7 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor7 = mPrefs7.edit();
        if (mPrefs7.contains("R1M4Rutina7")){
            if (mPrefs7.getBoolean("R1M4Rutina7", false) == true){
                checkBox7.setChecked(true);
            }else{
                checkBox7.setChecked(false);
            }
        }else{
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox7.isChecked()) {
                    editor7.putBoolean("R1M4Rutina7", true);
                    editor7.apply();
                }else {
                    editor7.putBoolean("R1M4Rutina7", false);
                    editor7.apply();
                }
            }
        });

        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences mPrefs8 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor8 = mPrefs8.edit();
        if (mPrefs8.contains("R1M4Rutina8")){
            if (mPrefs8.getBoolean("R1M4Rutina8", false) == true){
                checkBox8.setChecked(true);
            }else{
                checkBox8.setChecked(false);
            }
        }else{
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox8.isChecked()) {
                    editor8.putBoolean("R1M4Rutina8", true);
                    editor8.apply();
                }else {
                    editor8.putBoolean("R1M4Rutina8", false);
                    editor8.apply();
                }
            }
        });

        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences mPrefs9 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor9 = mPrefs9.edit();
        if (mPrefs9.contains("R1M4Rutina9")){
            if (mPrefs9.getBoolean("R1M4Rutina9", false) == true){
                checkBox9.setChecked(true);
            }else{
                checkBox9.setChecked(false);
            }
        }else{
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox9.isChecked()) {
                    editor9.putBoolean("R1M4Rutina9", true);
                    editor9.apply();
                }else {
                    editor9.putBoolean("R1M4Rutina9", false);
                    editor9.apply();
                }
            }
        });

        // The last block, keyed "R1M4Rutina10". All ten editors are captured by their listeners
        // and reused for every toggle while the activity is alive.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences mPrefs10 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor10 = mPrefs10.edit();
        if (mPrefs10.contains("R1M4Rutina10")){
            if (mPrefs10.getBoolean("R1M4Rutina10", false) == true){
                checkBox10.setChecked(true);
            }else{
                checkBox10.setChecked(false);
            }
        }else{
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox10.isChecked()) {
                    editor10.putBoolean("R1M4Rutina10", true);
                    editor10.apply();
                }else {
                    editor10.putBoolean("R1M4Rutina10", false);
                    editor10.apply();
                }
            }
        });

    }

    /**
     * Uses the same subscription flags as onCreate. A false monthly flag inflates the "main" menu,
     * which offers the upgrade item; otherwise "main_pro" is inflated.
     */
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

        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;

    }

    /**
     * Each branch compares the selected id against one menu action. The share and home branches
     * return true; the others start their activity and then fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Builds an ACTION_SEND intent with plain text and wraps it in a chooser, so the user
        // picks the target app each time instead of a default being used.
        if (id == R.id.action_share) {
            Intent lShareIntent = new Intent(Intent.ACTION_SEND);
            lShareIntent.setType("text/plain");
            lShareIntent.putExtra(
                    Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(lShareIntent, "Share with"));
            return true;
        }

        // Opens the subscription screen. No result is awaited, so the banner and menu change only
        // when onCreate or onCreateOptionsMenu runs again.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));

        }

        // Opens a fixed web address with ACTION_VIEW, which the system resolves to whatever app
        // handles the link.
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(i);
        }

        // android.R.id.home is the up arrow enabled in onCreate. Here it just finishes this
        // activity, returning to the one below it on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00E1s!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Maps each row id to the exercise activity with the same number, for example Button3 to
     * R3M4Activity. The switch has no default, so clicks from other views do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button1:
                startActivity(new Intent(this, R1M4Activity.class));

                break;
            case R.id.Button2:
                startActivity(new Intent(this, R2M4Activity.class));

                break;
            case R.id.Button3:
                startActivity(new Intent(this, R3M4Activity.class));

                break;
            case R.id.Button4:
                startActivity(new Intent(this, R4M4Activity.class));

                break;
            case R.id.Button5:
                startActivity(new Intent(this, R5M4Activity.class));

                break;
            case R.id.Button6:
                startActivity(new Intent(this, R6M4Activity.class));

                break;
            case R.id.Button7:
                startActivity(new Intent(this, R7M4Activity.class));

                break;
            case R.id.Button8:
                startActivity(new Intent(this, R8M4Activity.class));

                break;
            case R.id.Button9:
                startActivity(new Intent(this, R9M4Activity.class));

                break;
            case R.id.Button10:
                startActivity(new Intent(this, R10M4Activity.class));

                break;
        }
    }

    /**
     * Called only from onCreate, when the monthly flag is false. It asks for an ad marked for the
     * test device id and attaches a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        // The request is built and sent before the listener is attached, so the listener may miss
        // events that fire before it is set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Nothing in here
            }

            @Override
            public void onAdLoaded() {
                //Nothing in here
            }
        });
    }

    /**
     * The null check covers calls that come before onCreate has assigned the banner. If the banner
     * was hidden, resume still runs on it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's ad work while the activity is not in the foreground; onResume undoes
     * this.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * destroy() releases the banner's resources. It runs after super.onDestroy, and the banner is
     * not used again afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
