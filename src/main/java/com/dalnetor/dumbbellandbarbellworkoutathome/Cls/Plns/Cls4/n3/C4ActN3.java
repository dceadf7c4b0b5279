/*
 * Shows a nine-step workout plan screen at a hard level. Each row opens an exercise or rest
 * screen, and a round checkbox beside it records whether that step is done. Completion marks are
 * read from and written back to the "spWords" preferences file under one key per step, so they
 * persist across restarts. Subscription flags in the "MyPrfDB" file decide, in onCreate,
 * onCreateOptionsMenu and onClick, whether the bottom banner loads, which menu appears and whether
 * an interstitial follows certain rows. The interstitial is loaded once in onCreate and reloaded
 * each time it is closed, so the next eligible row click has one ready.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3;

import android.app.Activity;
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
import com.google.android.gms.ads.InterstitialAd;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.C4N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.C4N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Activity that is also the click listener for the row layouts; onClick tells the rows apart by
 * view id and starts the matching screen.
 */
public class C4ActN3  extends AppCompatActivity implements View.OnClickListener {
    /**
     * Header texts filled once in onCreate: the plan title, the difficulty label and the step
     * count.
     */
    TextView t_Titulo,t_level,t_nEjercicios;
    /**
     * checkBox through checkBox9 are bound in onCreate, each to circle_check_box or
     * circle_check_box_N and to preference key Clase4nivel3_N, where N is the step number starting
     * at 1.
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
    CircleCheckBox checkBox11;
    CircleCheckBox checkBox12;
    CircleCheckBox checkBox13;
    CircleCheckBox checkBox14;
    CircleCheckBox checkBox15;
    CircleCheckBox checkBox16;
    CircleCheckBox checkBox17;
    CircleCheckBox checkBox18;
    CircleCheckBox checkBox19;
    CircleCheckBox checkBox20;
    CircleCheckBox checkBox21;
    CircleCheckBox checkBox22;
    CircleCheckBox checkBox23;
    CircleCheckBox checkBox24;
    CircleCheckBox checkBox25;
    CircleCheckBox checkBox26;
    CircleCheckBox checkBox27;
    CircleCheckBox checkBox28;
    CircleCheckBox checkBox29;
    CircleCheckBox checkBox30;
    /**
     * Button1 to Button9 are found in onCreate, given this activity as click listener and handled
     * in onClick by their view ids.
     */
    LinearLayout  Button1;
    LinearLayout  Button2;
    LinearLayout  Button3;
    LinearLayout  Button4;
    LinearLayout  Button5;
    LinearLayout  Button6;
    LinearLayout  Button7;
    LinearLayout  Button8;
    LinearLayout  Button9;
    LinearLayout  Button10;
    LinearLayout  Button11;
    LinearLayout  Button12;
    LinearLayout  Button13;
    LinearLayout  Button14;
    LinearLayout  Button15;
    LinearLayout  Button16;
    LinearLayout  Button17;
    LinearLayout  Button18;
    LinearLayout  Button19;
    LinearLayout  Button20;
    LinearLayout  Button21;
    LinearLayout  Button22;
    LinearLayout  Button23;
    LinearLayout  Button24;
    LinearLayout  Button25;
    LinearLayout  Button26;
    LinearLayout  Button27;
    LinearLayout  Button28;
    LinearLayout  Button29;
    LinearLayout  Button30;
    //anuncios-***********
    private Toolbar mToolBar;

    /**
     * Full-screen ad created in onCreate and shown from onClick for non-subscribers. It exists
     * before any row can be clicked, because the row listeners are attached later in onCreate.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built in this class so that the matching device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Bottom banner view. It is still forwarded pause, resume and destroy even when it has been
     * hidden and never loaded.
     */
    private AdView mBottomBanner;


    // Default SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The file is looked up by name through the application
        // context, so every call reaches the same stored flags.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    // Default Preferences Editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call returns a new Editor over the same file, and a change is stored only once that
        // editor is committed or applied.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by product id. A key that was never saved counts as false, so a
     * fresh install is treated as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String id){
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether the write succeeded;
     * that result is not used here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value){
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because every findViewById below searches it and returns
        // null for a view it does not contain.
        setContentView(R.layout.activity_clase_no_eq_detalle_7);

        //anuncios -*****************ini

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone picks the branch. When it is true, the banner is hidden and never
        // requested. When it is false, the banner loads, whatever the biyearly and yearly flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }else{
            setUpBottomBanner();
        }

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, so it can be changed without editing this
        // class.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_2));
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            // A shown interstitial cannot be shown again, so closing it requests a new one right
            // away for the next eligible row click.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // First load of the interstitial. Without it, the close listener above would never fire
        // and show() in onClick would have no loaded ad.
        requestNewInterstitial(); //anuncios -***********************fin

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before getSupportActionBar, which then returns the action bar backed by this
        // toolbar rather than null.
        setSupportActionBar(mToolBar);

        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.planes_04);

        t_level =  (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.levelDificil);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count matches the nine rows wired below: seven exercises and two rest steps.
        t_nEjercicios.setText("9");

        t_Titulo =  (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.planes_04);

        ImageView  Imgh = (ImageView) findViewById(R.id.image);
        Imgh.setImageResource(R.drawable.clases_04);

        //******ini click boton1
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Each row shares this activity as its listener, so the view ids in the layout must match
        // the case labels in onClick for a tap to do anything.
        Button1.setOnClickListener((View.OnClickListener) this);

        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener((View.OnClickListener) this);

        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener((View.OnClickListener) this);

        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener((View.OnClickListener) this);

        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener((View.OnClickListener) this);

        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener((View.OnClickListener) this);

        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener((View.OnClickListener) this);

        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener((View.OnClickListener) this);

        Button9 = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener((View.OnClickListener) this);

        // spWords
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // Opened in private mode. Every checkbox block below opens this same file and keeps its
        // own editor, so writes from different boxes do not share an editor.
        SharedPreferences sp=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        // The default of false means a step that was never ticked starts unchecked, just as one
        // that was explicitly unticked does.
        if(sp.contains("Clase4nivel3_1") && sp.getBoolean("Clase4nivel3_1", false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so restoring the saved state
        // cannot trigger a write back to the file.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Reads the box's state rather than the callback argument and stores it. For
                // example, ticking step 1 stores Clase4nivel3_1 = true, and unticking it stores
                // false. apply updates memory at once and writes to disk in the background.
                if(checkBox.isChecked()){
                    editor.putBoolean("Clase4nivel3_1", true);
                    editor.apply();
                }else{
                    editor.putBoolean("Clase4nivel3_1", false);
                    editor.apply();
                }
            }
        });

        // spWords
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences sp2=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sp2.edit();

        // Same pattern as step 1, using key Clase4nivel3_2. Steps 3 to 9 repeat it with keys
        // ending in _3 through _9, which must stay distinct or two boxes would share one mark.
        if(sp2.contains("Clase4nivel3_2") && sp2.getBoolean("Clase4nivel3_2", false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox2.isChecked()){
                    editor2.putBoolean("Clase4nivel3_2", true);
                    editor2.apply();
                }else{
                    editor2.putBoolean("Clase4nivel3_2", false);
                    editor2.apply();
                }
            }
        });

        // spWords
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences sp3=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sp3.edit();

        // Step 3 restore: the box shows the mark saved under Clase4nivel3_3, or stays unchecked if
        // none was saved.
        if(sp3.contains("Clase4nivel3_3") && sp3.getBoolean("Clase4nivel3_3", false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox3.isChecked()){
                    editor3.putBoolean("Clase4nivel3_3", true);
                    editor3.apply();
                }else{
                    editor3.putBoolean("Clase4nivel3_3", false);
                    editor3.apply();
                }
            }
        });

        // spWords
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences sp4=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sp4.edit();

        if(sp4.contains("Clase4nivel3_4") && sp4.getBoolean("Clase4nivel3_4", false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox4.isChecked()){
                    editor4.putBoolean("Clase4nivel3_4", true);
                    editor4.apply();
                }else{
                    editor4.putBoolean("Clase4nivel3_4", false);
                    editor4.apply();
                }
            }
        });

        // spWords
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences sp5=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sp5.edit();

        if(sp5.contains("Clase4nivel3_5") && sp5.getBoolean("Clase4nivel3_5", false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox5.isChecked()){
                    editor5.putBoolean("Clase4nivel3_5", true);
                    editor5.apply();
                }else{
                    editor5.putBoolean("Clase4nivel3_5", false);
                    editor5.apply();
                }
            }
        });

        // spWords
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences sp6=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sp6.edit();

        if(sp6.contains("Clase4nivel3_6") && sp6.getBoolean("Clase4nivel3_6", false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox6.isChecked()){
                    editor6.putBoolean("Clase4nivel3_6", true);
                    editor6.apply();
                }else{
                    editor6.putBoolean("Clase4nivel3_6", false);
                    editor6.apply();
                }
            }
        });

        // spWords
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences sp7=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sp7.edit();

        if(sp7.contains("Clase4nivel3_7") && sp7.getBoolean("Clase4nivel3_7", false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox7.isChecked()){
                    editor7.putBoolean("Clase4nivel3_7", true);
                    editor7.apply();
                }else{
                    editor7.putBoolean("Clase4nivel3_7", false);
                    editor7.apply();
                }
            }
        });

        // spWords
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences sp8=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sp8.edit();

        if(sp8.contains("Clase4nivel3_8") && sp8.getBoolean("Clase4nivel3_8", false)) {
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox8.isChecked()){
                    editor8.putBoolean("Clase4nivel3_8", true);
                    editor8.apply();
                }else{
                    editor8.putBoolean("Clase4nivel3_8", false);
                    editor8.apply();
                }
            }
        });

        // spWords
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences sp9=getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sp9.edit();

        // Last step of the plan; its key ends in _9, matching the count shown in the header.
        if(sp9.contains("Clase4nivel3_9") && sp9.getBoolean("Clase4nivel3_9", false)) {
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox9.isChecked()){
                    editor9.putBoolean("Clase4nivel3_9", true);
                    editor9.apply();
                }else{
                    editor9.putBoolean("Clase4nivel3_9", false);
                    editor9.apply();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subscribers get the main_pro menu and others get main; only the monthly flag chooses
        // between them. Returning true makes the menu visible.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    getMenuInflater().inflate(R.menu.main_pro, menu);
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Activar la accion en el boton Compartir
        if (id == R.id.action_share) {
            // Shares plain text through a system chooser so the user picks the receiving app.
            // Returning true stops any further handling of this item.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // Opens the subscription screen. There is no return here, so handling continues through
        // the checks below and ends in super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        // Opens a store page with ACTION_VIEW. startActivity throws ActivityNotFoundException if
        // no installed app can handle the URI.
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(i);
        }

        // The toolbar up arrow is handled like the back key, which here returns to the main
        // screen.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes this activity and every activity below it in the task with the same affinity,
        // then starts MainActivity. Back therefore lands on the main screen instead of an earlier
        // screen in the stack.
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Rows follow plan order. Rows 1 to 3 open exercises E1 to E3, rows 4 and 8 open the rest
     * screen, rows 5 to 7 open E4 to E6, and row 9 opens E7. Rows 1, 4, 6 and 9 also show the
     * interstitial to users without the monthly flag.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button1:

                // The exercise screen is started before the ad is shown, so the ad is launched
                // after it.
                Intent boton1 = new Intent(this, C4N3E1.class);
                startActivity(boton1);
                // anuncios ini
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            ;
                    }
                }else{
                    // Reached only when the monthly flag is false, the one case in which an
                    // interstitial is shown.
                    mInterstitialAd.show();
                }
                // anuncios fin
                break;

            case R.id.Button2:

                Intent boton2 = new Intent(this, C4N3E2.class);
                startActivity(boton2);
                break;

            case R.id.Button3:

                Intent boton3 = new Intent(this, C4N3E3.class);
                startActivity(boton3);
                break;

            case R.id.Button4:

                // Row 4 is a rest step between exercises and uses the shared rest screen.
                Intent boton4 = new Intent(this, DescansoActivity.class);
                startActivity(boton4);
                // anuncios ini
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            ;
                    }
                }else{
                    mInterstitialAd.show();
                }
                // anuncios fin
                break;

            case R.id.Button5:

                // Row 5 maps to E4 because row 4 is the rest step, so row numbers and exercise
                // numbers differ from here on.
                Intent boton5 =  new Intent(this, C4N3E4.class);
                startActivity(boton5);
                break;

            case R.id.Button6:

                Intent boton6 = new Intent(this, C4N3E5.class);
                startActivity(boton6);
                // anuncios ini
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            ;
                    }
                }else{
                    mInterstitialAd.show();
                }
                // anuncios fin
                break;

            case R.id.Button7:

                Intent boton7 = new Intent(this, C4N3E6.class);
                startActivity(boton7);
                break;

            case R.id.Button8:

                // Second rest step. Unlike row 4, it shows no interstitial.
                Intent boton8 =  new Intent(this, DescansoActivity.class);
                startActivity(boton8);

                break;

            case R.id.Button9:

                // Final exercise of the plan, followed by an interstitial for non-subscribers.
                Intent boton9 =  new Intent(this, C4N3E7.class);
                startActivity(boton9);
                // anuncios ini
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            ;
                    }
                }else{
                    mInterstitialAd.show();
                }
                // anuncios fin
                break;



        }
    }


    /**
     * Builds a fresh request for each load. It is called once from onCreate and again after every
     * close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// test device
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called from onCreate only when the monthly flag is false, so subscribers never request a
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// test device
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner needs no extra handling when it loads or closes.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner's refresh when the screen returns to the foreground. This also runs
        // when the banner is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner so it stops refreshing while the screen is not visible.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources once the activity is finished; the banner should not be
        // used after this call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
