/*
 * Runs one timed exercise step of a workout plan. It shows the exercise title, an animated GIF
 * read from assets, a seconds counter and a progress bar, and replaces itself with the next step
 * when a 40-second countdown ends. Timers are replaced rather than restarted: onCreate starts the
 * first one, and the continue button and onStart build a new one from timeRemaining. Each running
 * timer stops itself on its next tick once isPaused or isCanceled is set. The arrows and the
 * finish path open a neighbouring step and finish this one, speaking a cue through TTSManager when
 * the "voz" preference is on. A bottom banner and an interstitial ad are used unless the stored
 * monthly subscription flag is true, and an exit dialog leads back to the plan screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Name of the private preference file (mode 0) that holds the subscription flags. It is
     * separate from the default preferences, which hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that was never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    // Anzeigen Von einem Werbebanner unten im Activity
    private com.google.android.gms.ads.AdView mBottomBanner;
    // Full-Screen-Anzeige
    private InterstitialAd mInterstitialAd;
    // Test-Geräte-ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // GifImageView
    private GifImageView gifImageView;
    // Gemeinsame Preferenes-Datei
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds. It also scales the progress value, so it must stay above
     * zero or the tick callback divides by zero.
     */
    private int duration; //Countdown in Sekunden
    //Speichern Sie die Verwendung im TTS
    private TTSManager ttsManager = null;
    /**
     * Exercise texts and asset names set in onCreate. ejercicioNext is the name spoken when moving
     * forward to the following step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    // Speichert, ob der Timer pausiert oder die restliche Zeit abgelaufen ist
    private boolean isPaused = false;
    //Speichert, ob der Timer abgebrochen wird
    private boolean isCanceled = false;
    //Speichert die restliche Zeit in Millis im Pause.
    private long timeRemaining = 0;
    /**
     * The current countdown. A new instance is created on each resume, and onStop cancels it while
     * it is running.
     */
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running as the screen left the foreground, so onStart
     * resumes it exactly once.
     */
    private boolean resumeOnStart = false;
    //Anzeige von verstrichener Zeit
    private TextView textView;
    //Progressbar erstellen
    private ProgressBar progressBar;
    //Instanzvariablen
    ImageView
            ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle baundle) {
        // Views and ttsManager used inside the timer callbacks are assigned before the first timer
        // starts, because the tick and finish callbacks need them.
        super.onCreate(baundle);
        //Bildausrichtung festlegen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Layoutquelle festlegen
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoPlan = findViewById(R.id.buttonInfoClases);
        buttonInfoPlan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself at its next tick. The
                // user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(M3.this);
            }
        });

        // Content for this step: the title and description come from string resources, the GIF is
        // an asset file name, and the video value is passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        //Verbergen Sie die nicht verwendeten Trainings
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // GONE removes icon slots 11 to 15 from the layout entirely, so they take no space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView sImg = findViewById(R.id.image);
        sImg.setImageResource(R.drawable.clases_06);
        TextView sTxt = findViewById(R.id.titulo);
        sTxt.setText(ejercicioName);

        //Bilddarstellung
        //Instanz von gifImageView abrufen
        gifImageView = findViewById(R.id.gifImageView);
        //GIF-Bilddatenarray in Byte konvertieren
        try {
            // Reads the whole asset into memory before handing it to the GIF view. If the asset
            // cannot be opened, the IOException is swallowed and the screen runs without
            // animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            //GIF durch Byte-Array einstellen
            gifImageView.setBytes(bytes);
            //Animation starten
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Ohne GIF fortfahren
        }
        // The info listener captures these local copies, so their values are fixed at this point.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //INFO
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        //INFO
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the detail screen opens, so the time does not run
                // out while the user reads. The four values go under the keys titulo, desc, gif
                // and video.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra ("desc", des);
                intent.putExtra ("gif", g);
                intent.putExtra ("video", v);
                startActivity(intent);
            }
        });
        // preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Zeit
        String segundos = "40";
        // Parsing "40" gives 40 seconds, which becomes 40000 ms for the first timer.
        duration = Integer.parseInt(segundos);

        // Anzeige eines Banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true and loaded otherwise. The nested
        // checks also only hide it, so the monthly flag alone decides the outcome.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //continuar
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.startAnimation();
                // Continuieren
                isPaused = false;
                isCanceled = false;
                // With a 100 ms interval the timer ticks about ten times a second, so the seconds
                // text and the bar update smoothly.
                long UPDATE_INTERVAL = 100; //Aktualisierungsintervall
                // Entsprechend der restlichen Zeit bei Zeitanzeige.
                long milliseconds = timeRemaining;
                // Resuming cancels the old timer and starts a new one from the last remaining
                // time stored by a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milliseconds, UPDATE_INTERVAL) {

                    @Override
                    public void onTick(long remainingMills) {
                        // All timer instances read the same shared flags, so one pause or exit
                        // stops whichever timer is running.
                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            // Integer division shows whole seconds rounded down; for example,
                            // 12900 ms shows 12.
                            textView.setText(String.valueOf(remainingMills / 1000));
                            //Progressbar aktualisieren
                            int progress = (int) (remainingMills / (duration * 10));
                            // Remaining ms divided by duration*10 gives 40000/400 = 100 at the
                            // start and 20000/400 = 50 halfway through a 40-second exercise.
                            progressBar.setProgress(progress);
                            // Stored only on ticks that run, so after a pause the next resume
                            // starts from the last time shown.
                            timeRemaining = remainingMills;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Wenn der Countdown endet
                        onCountdownFinish();
                    }
                }.start();
                // Fortsetzung ansagen.
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken only when "voz" is on, and "voz" counts as on when
                    // it was never set.
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        //pausa
        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause ansagen.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // up to about 100 ms later.
                isPaused = true;
            }
        });

        //izquierda anterior
        ImageView izq = findViewById (R.id.left);
        izq.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Start activity
                isPaused = true;
                // Both flags are set so the timer stops at its next tick. isCanceled also keeps
                // onStop from marking the timer for resume as this screen is left.
                isCanceled = true;
                //leer
                if (sharedPref.getBoolean("voz", true)){
                    // The spoken cue is the pausa string followed directly by the current exercise
                    // name.
                    String sentence = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(sentence);
                }
                // Transition animations are turned off and this activity is finished, so the
                // previous step replaces it instead of stacking on top of it.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //derecha siguiente
        ImageView der = findViewById (R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start activity
                isPaused = true;
                isCanceled = true;
                //leer
                if (sharedPref.getBoolean("voz", true)){
                    // The right arrow announces the next exercise name, just as the countdown
                    // finish does.
                    String sentence = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor. Continuing from the
                // dialog only dismisses it, so the user must press continue to restart the paused
                // timer.
                new DialogCerrarRutina(M3.this);
                // close button click event
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Schaltfläche zum Teilen klicken
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser after pausing the
                // timer.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // ProgressBar initialisieren
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so its filled part sits at the opposite end as the
        // progress value falls.
        progressBar.setRotation(180f); //Drehen

        //Timeranzeige-TextView abrufen
        textView = findViewById(R.id.timer);

        // Text zu Sprache initialisieren
        ttsManager = new TTSManager();
        // Initialized before the first timer starts, so the finish callback can speak. The button
        // handlers also rely on it.
        ttsManager.init(this);

        // Countdown initialisieren
        long milliseconds = duration * 1000;
        // duration*1000 is computed as an int and widened to long, so 40 gives 40000 ms.
        long UPDATE_INTERVAL = 100; //Aktualisierungsintervall
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milliseconds, UPDATE_INTERVAL) {
            @Override
            public void onTick(long remainingMills) {
                // Pausing or leaving through a button does not stop this timer directly; it
                // cancels itself on the first tick after the flags are set. timeRemaining keeps
                // the last value seen before that.
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    textView.setText(String.valueOf(remainingMills / 1000));
                    //Progressbar aktualisieren
                    int progress = (int)(remainingMills/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingMills;
                }
            }

            @Override
            public void onFinish() {
                // Wenn der Countdown endet
                onCountdownFinish();
            }
        }.start(); //Countdown beginnt

        // Interstitial-Anzeige
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After the user closes an interstitial, a fresh one is requested. This keeps one loading
        // for the next time the exit dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //zum Starten.
    @Override
    protected void onStart() {
        super.onStart();
        //Animation starten
        gifImageView.startAnimation();
        // Only resumes a timer that onStop interrupted, so the first onStart after onCreate does
        // not start a second timer. performClick runs the continue handler, which builds a new
        // timer from timeRemaining and also speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //wenn in den Hintergrund gegangen wird.
    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user already paused or canceled stays paused when the app returns. Only a
        // running timer is canceled here, directly instead of on its next tick, and flagged for
        // resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Animation pausieren
        gifImageView.stopAnimation();
    }

    //Reagieren Sie beim Drücken der zurück Sie
    @Override
    public void onBackPressed() {
        //Dialog
        new DialogCerrarRutina(this);
        //gif
        gifImageView.stopAnimation();
        // Back never leaves the screen directly. It opens the exit dialog and pauses the
        // countdown.
        isPaused = true;
    }

    // Wenn der Countdown endet
    private void onCountdownFinish(){

        // Called from onFinish of whichever timer reaches zero. It clears the bar, plays the
        // whistle when "pito" is on (the default is true), announces the next exercise, then
        // replaces this screen with the next step without animation.
        progressBar.setProgress(0);

        // Pfeifton abspielen
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //leer
        if (sharedPref.getBoolean("voz", true)){
            String sentence = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(sentence);
        }

        // Nächste Aktivität starten
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner-Anzeige einrichten
    private void setUpBottomBanner() {
        // Anzeigenanforderung erstellen
        AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each request registers the test device id, so that device receives test ads instead of
        // live ones.
        mBottomBanner.loadAd(adRequest);
        // Ad-Listener für Banner-Anzeige hinzufügen
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }

        });
    }

    //Fortsetzen
    @Override
    public void onResume() {
        super.onResume();
        // Banner-Anzeige fortsetzen
        if (mBottomBanner != null) {
            // mBottomBanner is found in onCreate even when it is hidden, so the resume, pause and
            // destroy calls run for subscribers too.
            mBottomBanner.resume();
        }
    }
    //anhalten
    @Override
    public void onPause() {
        // Pausiere banner ad
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner work while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Banner-Anzeige zerstören
        if (mBottomBanner != null) {
            // Destroying the banner releases its resources once the activity ends.
            mBottomBanner.destroy();
        }
    }

    //interstitial banner
    private void requestNewInterstitial() {
        // Loads new ad content into the same interstitial object. It runs at startup and after
        // each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOG
    private class DialogCerrarRutina {
        /**
         * Creating this object is the whole action: the constructor builds, wires and shows the
         * dialog, and no reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // With the title bar removed and the window background transparent, only the custom
            // layout itself is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside it dismisses it like the X
            // button, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Referenz auf Ressourcen
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // X Schließt den Dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview; the dialog is dismissed and this screen finished
                    // at the end.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
                    // Interstitial anzeigen, wenn kein Abo besteht
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so onStop does not flag the timer for resume
                    // while the screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Der Button schließt den Dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
