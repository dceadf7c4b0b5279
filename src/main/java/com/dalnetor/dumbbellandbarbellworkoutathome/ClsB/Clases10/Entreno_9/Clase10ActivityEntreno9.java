/*
 * Shows one workout day's preview screen: eight exercise rows with titles, looping GIFs and fixed
 * 35-second labels, followed by a 10-second countdown that, once it runs out, opens the workout
 * activity MainActivity1. Tapping a row opens DetailActCls with that exercise's data. The continue
 * and pause buttons drive the countdown through start() and the shared isPaused/isCanceled flags,
 * which each tick checks. timeRemaining carries the unfinished countdown across pauses, and
 * onStop/onStart use resumeOnStart to halt the timer while the screen is hidden and restart it on
 * return. Subscription flags in a private preferences file decide whether the bottom banner ad
 * loads and whether the menu dialog offers the Pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase10ActivityEntreno9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags. It is separate from the
     * default preferences read into sharedPref for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE. The file is opened through the application context by
        // its fixed name.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored. A missing subscription record therefore
     * reads as not subscribed, which loads ads and keeps the Pro button.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(key,value).commit();
    }

    /**
     * Default preferences. The "voz" flag gates TTS speech and "pito" gates the whistle, and both
     * read as true when unset. Assigned near the end of onCreate, before any button can reach
     * start().
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView, textView2;

    private TTSManager ttsManager = null;
    /**
     * Pause request. The next timer tick cancels the countdown while timeRemaining keeps the last
     * ticked value, so start() later resumes from there.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or opening an exercise. Like isPaused, it stops the countdown on
     * the next tick, and it also keeps onStop from scheduling an automatic restart.
     */
    private boolean isCanceled = false;

    /**
     * Countdown length in milliseconds. It starts at 10 s and is overwritten on each live tick, so
     * after a pause at, say, 6,420 ms the next timer is built with 6,420 ms.
     */
    private long timeRemaining = 10000;
    /**
     * Project helper timer. start() replaces it with a new instance on every call.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is halted because the screen leaves the foreground.
     * onStart consumes it to restart the countdown once.
     */
    private boolean resumeOnStart = false;

    // admob test device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Bottom banner ad view. onCreate either hides it or loads it depending on the subscription
     * flags, and the lifecycle callbacks below forward resume, pause and destroy to it.
     */
    private AdView mBottomBanner;

    /**
     * Builds the screen in this order: header texts, eight exercise rows, ad visibility, timer
     * views, TTS, toolbar buttons and timer controls. The countdown does not start here; it begins
     * only when the continue button runs start().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

                        // Header title, description and the two muscle labels come from fixed
                        // string resources. The eight exercise labels below use the same string
                        // ids later passed to DetailActCls as titles.
                        final TextView titulo = findViewById(R.id.titulo);
                        titulo.setText(R.string.dia13);

                        final TextView desc = findViewById(R.id.desc);
                        desc.setText(R.string.musculo_19);

                        final TextView m1 = findViewById(R.id.musculo_1);
                        m1.setText(R.string.musculo_1);

                        final TextView m2 = findViewById(R.id.musculo_2);
                        m2.setText(R.string.musculo_8);

                        final TextView text01 = findViewById(R.id.text01);
                        text01.setText(R.string.barra_m1_4);

                        final TextView text02 = findViewById(R.id.text02);
                        text02.setText(R.string.barra_m1_7);

                        final TextView text03 = findViewById(R.id.text03);
                        text03.setText(R.string.man_m1_16);

                        final TextView text04 = findViewById(R.id.text04);
                        text04.setText(R.string.man_m1_20);

                        final TextView text05 = findViewById(R.id.text05);
                        text05.setText(R.string.man_m8_1);

                        final TextView text06 = findViewById(R.id.text06);
                        text06.setText(R.string.man_m8_14);

                        final TextView text07 = findViewById(R.id.text07);
                        text07.setText(R.string.barra_m8_5);

                        final TextView text08 = findViewById(R.id.text08);
                        text08.setText(R.string.barra_m8_2);

                        // Each GIF is read fully from assets into a byte array and handed to its
                        // GifImageView. An IOException is swallowed, so a missing asset leaves
                        // that view without animation while the rest of onCreate continues.
                        GifImageView gif01 = findViewById(R.id.gif01);
                        try {
                            byte[] gifbarra_m1_4 = IOUtils.toByteArray(getAssets().open("barra_m1_4.gif"));
                            gif01.setBytes(gifbarra_m1_4);
                            gif01.startAnimation();
                        } catch (IOException ignored) {

                        }

                        GifImageView gif02 = findViewById(R.id.gif02);
                        try {
                            byte[] gifbarra_m1_7 = IOUtils.toByteArray(getAssets().open("barra_m1_7.gif"));
                            gif02.setBytes(gifbarra_m1_7);
                            gif02.startAnimation();
                        } catch (IOException ignored) {

                        }

                        GifImageView gif03 = findViewById(R.id.gif03);
                        try {
                            byte[] gifman_m1_16 = IOUtils.toByteArray(getAssets().open("man_m1_16.gif"));
                            gif03.setBytes(gifman_m1_16);
                            gif03.startAnimation();
                        } catch (IOException ignored) {

                        }

                        GifImageView gif04 = findViewById(R.id.gif04);
                        try {
                            byte[] gifman_m1_20 = IOUtils.toByteArray(getAssets().open("man_m1_20.gif"));
                            gif04.setBytes(gifman_m1_20);
                            gif04.startAnimation();
                        } catch (IOException ignored) {

                        }

                        GifImageView gif05 = findViewById(R.id.gif05);
                        try {
                            byte[] gifman_m8_1 = IOUtils.toByteArray(getAssets().open("man_m8_1.gif"));
                            gif05.setBytes(gifman_m8_1);
                            gif05.startAnimation();
                        } catch (IOException ignored) {

                        }

                        GifImageView gif06 = findViewById(R.id.gif06);
                        try {
                            byte[] gifman_m8_14 = IOUtils.toByteArray(getAssets().open("man_m8_14.gif"));
                            gif06.setBytes(gifman_m8_14);
                            gif06.startAnimation();
                        } catch (IOException ignored) {

                        }

                        GifImageView gif07 = findViewById(R.id.gif07);
                        try {
                            byte[] gifbarra_m8_5 = IOUtils.toByteArray(getAssets().open("barra_m8_5.gif"));
                            gif07.setBytes(gifbarra_m8_5);
                            gif07.startAnimation();
                        } catch (IOException ignored) {

                        }

                        GifImageView gif08 = findViewById(R.id.gif08);
                        try {
                            byte[] gifbarra_m8_2 = IOUtils.toByteArray(getAssets().open("barra_m8_2.gif"));
                            gif08.setBytes(gifbarra_m8_2);
                            gif08.startAnimation();
                        } catch (IOException ignored) {

                        }

                        // Every row shows the same fixed "35" label. These values are set as plain
                        // text here and are not tied to timeRemaining or to the countdown.
                        final TextView secs01 = findViewById(R.id.secs01);
                        secs01.setText("35");

                        final TextView secs02 = findViewById(R.id.secs02);
                        secs02.setText("35");

                        final TextView secs03 = findViewById(R.id.secs03);
                        secs03.setText("35");

                        final TextView secs04 = findViewById(R.id.secs04);
                        secs04.setText("35");

                        final TextView secs05 = findViewById(R.id.secs05);
                        secs05.setText("35");

                        final TextView secs06 = findViewById(R.id.secs06);
                        secs06.setText("35");

                        final TextView secs07 = findViewById(R.id.secs07);
                        secs07.setText("35");

                        final TextView secs08 = findViewById(R.id.secs08);
                        secs08.setText("35");

                        // Each row container is given a click listener below that opens that
                        // exercise's detail screen.
                        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
                        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
                        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
                        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
                        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
                        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
                        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
                        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

                        // Titles and descriptions are resolved once here as final locals so the
                        // anonymous click listeners can capture them.
                        final String titu01 = getString(R.string.barra_m1_4);
                        final String des01 = getString(R.string.Desc_barra_m1_4);

                        final String titu02 = getString(R.string.barra_m1_7);
                        final String des02 = getString(R.string.Desc_barra_m1_7);

                        final String titu03 = getString(R.string.man_m1_16);
                        final String des03 = getString(R.string.Desc_man_m1_16);

                        final String titu04 = getString(R.string.man_m1_20);
                        final String des04 = getString(R.string.Desc_man_m1_20);

                        final String titu05 = getString(R.string.man_m8_1);
                        final String des05 = getString(R.string.Desc_man_m8_1);

                        final String titu06 = getString(R.string.man_m8_14);
                        final String des06 = getString(R.string.Desc_man_m8_14);

                        final String titu07 = getString(R.string.barra_m8_5);
                        final String des07 = getString(R.string.Desc_barra_m8_5);

                        final String titu08 = getString(R.string.barra_m8_2);
                        final String des08 = getString(R.string.Desc_barra_m8_2);

                        // Each row listener sets both flags before leaving. The countdown then
                        // stops at its next tick, and onStop finds isPaused true and leaves
                        // resumeOnStart false, so on return the user must press continue.
                        // DetailActCls receives the title, description, asset GIF name and a video
                        // identifier string under the keys "titulo", "desc", "gif" and "video".
                        // The other seven listeners repeat this with their own values.
                        layoutEjer01.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu01);
                                ejercicios.putExtra("desc", des01);
                                ejercicios.putExtra("gif", "barra_m1_4.gif");
                                ejercicios.putExtra("video", "8MSIKTs9b24");
                                startActivity(ejercicios);
                            }
                        });

                        layoutEjer02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu02);
                                ejercicios.putExtra("desc", des02);
                                ejercicios.putExtra("gif", "barra_m1_7.gif");
                                ejercicios.putExtra("video", "ECw9noQZVXE");
                                startActivity(ejercicios);
                            }
                        });

                        layoutEjer03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu03);
                                ejercicios.putExtra("desc", des03);
                                ejercicios.putExtra("gif", "man_m1_16.gif");
                                ejercicios.putExtra("video", "9JRRe3zgWZE");
                                startActivity(ejercicios);
                            }
                        });

                        layoutEjer04.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu04);
                                ejercicios.putExtra("desc", des04);
                                ejercicios.putExtra("gif", "man_m1_20.gif");
                                ejercicios.putExtra("video", "P_jkzJaUPWI");
                                startActivity(ejercicios);
                            }
                        });

                        layoutEjer05.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu05);
                                ejercicios.putExtra("desc", des05);
                                ejercicios.putExtra("gif", "man_m8_1.gif");
                                ejercicios.putExtra("video", "pepNEunDZx4");
                                startActivity(ejercicios);
                            }
                        });

                        layoutEjer06.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu06);
                                ejercicios.putExtra("desc", des06);
                                ejercicios.putExtra("gif", "man_m8_14.gif");
                                ejercicios.putExtra("video", "srnTNb93xU4");
                                startActivity(ejercicios);
                            }
                        });

                        layoutEjer07.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu07);
                                ejercicios.putExtra("desc", des07);
                                ejercicios.putExtra("gif", "barra_m8_5.gif");
                                ejercicios.putExtra("video", "1mcKbZd7SlA");
                                startActivity(ejercicios);
                            }
                        });

                        // Last row. It follows the first row's pattern, using the eighth
                        // exercise's strings and asset file.
                        layoutEjer08.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                Intent ejercicios = new Intent(Clase10ActivityEntreno9.this, DetailActCls.class);
                                ejercicios.putExtra("titulo", titu08);
                                ejercicios.putExtra("desc", des08);
                                ejercicios.putExtra("gif", "barra_m8_2.gif");
                                ejercicios.putExtra("video", "ePEQpEVbALU");
                                startActivity(ejercicios);
                            }
                        });

        // The banner is hidden when the monthly flag is stored true. Otherwise setUpBottomBanner
        // requests an ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // check the preference, if removeAd enable then don't show ads
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            // check the preference, if removeAd enable then don't show ads
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                // check the preference, if removeAd enable then don't show ads
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            // load ads
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side. With progress = millis /
        // 100, its value falls from 100 at 10,000 ms toward 0 as the countdown runs.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Until the first tick, the second timer line shows the start prompt; each live tick
        // blanks it.
        textView2.setText(R.string.start);

        // The TTS engine is set up once here and reused by the pause button, start() and onFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Close sets isCanceled, which stops a running countdown at its next tick and makes onStop
        // skip resumeOnStart. finish() only marks this activity for closing, so the following
        // startActivity to ClaseB_10Activity still runs.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;

                // Cierra la actividad
                finish();
                // Salta a la actividad de la clase
                startActivity(new Intent(getApplicationContext(), ClaseB_10Activity.class));
            }
        });

        // Boton Compartir
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        // Share sets only isPaused, so the countdown halts while the chooser is open and onStop
        // skips the auto-resume. Continue later restarts it from timeRemaining.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;

                // Compartir link url de la app en la Play Store
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Boton Menu
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        // Opens the menu dialog. Nothing here touches the flags, so a running countdown keeps
        // ticking while the dialog is shown.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogMenu(Clase10ActivityEntreno9.this );
            }
        });

        // Boton Editar
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        // The countdown is not flagged here. If it is running, onStop halts it when settings cover
        // this screen, and onStart restarts it from timeRemaining on return.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Salta a la actividad editar
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read lazily inside listeners and timer callbacks. It is assigned before onCreate
        // returns, so it is set before any click can run.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Boton Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Continue runs start(), which either begins the countdown or resumes it from
        // timeRemaining.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        // Boton Pausa
        ImageView buttonPaus = findViewById(R.id.pausa);
        // Pause speaks the pause phrase when "voz" is on, then sets isPaused so the next tick
        // cancels the timer. With no timer running, it only speaks and sets the flag.
        buttonPaus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Clears both flags before building the timer; if either stayed true, the first tick would
     * cancel it at once. Any earlier timer is cancelled first so two timers never update the same
     * views. The new timer runs for timeRemaining with 100 ms ticks: a first run counts 10,000 ms,
     * a resumed one counts only the remainder.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer
                    cancel();
                }
            }

            // Plays the whistle and speaks the first exercise's name when their switches are on,
            // empties the bar, then opens MainActivity1 with no transition animation.
            // finishAffinity() closes this activity together with the activities below it in the
            // task that share its affinity.
            @Override
            public void onFinish() {

                // Whistle, if sound is on
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS, if enabled in the preference
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.barra_m1_4);
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);

                Intent entrenoActivity = new Intent(Clase10ActivityEntreno9.this, MainActivity1.class);
                startActivity(entrenoActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        // The start phrase is queued right after the timer starts, and only when "voz" is on.
        if (sharedPref.getBoolean("voz", true)) {
            String nombre = getResources().getString(R.string.start2);
            ttsManager.initQueue(nombre);
        }
    }

    /**
     * Restarts a countdown that onStop halted. It clicks continue so the same start() path runs,
     * and clears the flag first so this happens only once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Acts only on a live countdown; a paused, cancelled or never-started timer is left alone and
     * does not auto-resume. isPaused is set alongside cancel(), matching the state a manual pause
     * leaves.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    // Boton back
    @Override
    public void onBackPressed() {
        // Same exit path as the close button: cancel the countdown, finish, then open the class
        // screen.
        isCanceled = true;

        // Cierra la actividad
        finish();
        // Salta a la actividad de la clase
        startActivity(new Intent(this, ClaseB_10Activity.class));
    }

    // Loads the bottom banner ad
    private void setUpBottomBanner() {

        // Builds an ad request that registers DEVICE_ID as a test device and loads it into the
        // banner. The listener's callbacks are empty, so load results change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Forwards the lifecycle to the ad view. The null check keeps these callbacks from throwing if
     * the banner view was not found.
     */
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

    /**
     * Constructing an instance builds and shows the menu dialog at once; no reference to it is
     * kept. The title bar is removed and the window background made transparent so the layout's
     * own shape shows, and the dialog can be dismissed with back.
     */
    public class DialogMenu {
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = dialog.findViewById(R.id.buttonPro);
            final Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // hide the Pro button for monthly subscribers
            if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                if(!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            } else {
                // The Pro button is hidden only when the monthly flag is stored true.
                buttonPro.setVisibility(View.GONE);
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the subscription screen from the application context.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Abre la pagina del desarrollador en la Play Store
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the developer's store page in whatever app handles this view intent.
                    shareIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    startActivity(shareIntent);
                }
            });

            // Shown last, after every listener is attached.
            dialog.show();
        }
    }
}
