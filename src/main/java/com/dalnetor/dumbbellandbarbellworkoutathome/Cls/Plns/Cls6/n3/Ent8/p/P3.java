/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title, an animated GIF
 * loaded from assets, a 30-second countdown with a progress bar, and a bottom ad banner that is
 * hidden when the "monthly" subscription flag is stored. The shared flags isPaused and isCanceled
 * tie things together: every control that leaves or pauses the screen sets them, and the running
 * CountDownTimer cancels itself on its next tick when it sees either flag. timeRemaining records
 * the last ticked value so that the continue button, or onStart after onStop, can rebuild the
 * timer from where it stopped. When time runs out or the right arrow is pressed the flow moves on
 * to M3, and the left arrow goes back to M2, with an optional whistle and spoken cue driven by the
 * "pito" and "voz" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown activity whose timer can be paused, resumed, or abandoned, with navigation to the
 * neighbouring steps M2 and M3.
 */
public class P3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file, opened with mode 0 (MODE_PRIVATE), that holds
     * subscription booleans keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the timer's onTick checks it and cancels the
     * timer on the next 100 ms tick, so the countdown stops within one tick rather than
     * immediately.
     */
    private boolean isPaused = false;
    /**
     * Set only when the user leaves the screen, through the arrows or the exit dialog; cleared
     * again by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; it seeds the replacement timer
     * built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it by simulating a
     * click on the continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown keys read as false, so a device with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey){
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean isPurchased){
        // commit() writes synchronously and returns only after the preference file is updated.
        getPreferenceEditObject().putBoolean(itemKey, isPurchased).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so the activity is not recreated by rotation, which would restart
        // the 30-second timer from full.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation and the countdown are both paused before the info dialog object is
                // created; nothing here resumes them, so the user must press the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno8 dialogInfoClases = new DialogInfoClases6Nivel3Entreno8(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name; the same string is loaded below and also forwarded to the detail
        // screen.
        ejercicioGif = "z78" + ".gif";
        // Opaque identifier forwarded unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "P4JLDGwpY1w";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened,
        // the exception is swallowed, the view stays empty and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        //EQUIPAMIENTO Y EJERCICIOS
        ImageView equipamiento3 = findViewById(R.id.ejer3);
        equipamiento3.setImageResource(R.drawable.ic_ejercicios);
        equipamiento3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies that the anonymous click listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen is started on top of this one without finishing it, and the
                // countdown stays paused until the user presses continue.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        ImageView equipamiento9 = findViewById(R.id.ejer9);
        // Slots ejer9 to ejer15 of the shared layout are hidden; only the configured equipment
        // icons remain visible.
        equipamiento9.setVisibility(View.GONE);

        ImageView equipamiento10 = findViewById(R.id.ejer10);
        equipamiento10.setVisibility(View.GONE);

        ImageView equipamiento11 = findViewById(R.id.ejer11);
        equipamiento11.setVisibility(View.GONE);

        ImageView equipamiento12 = findViewById(R.id.ejer12);
        equipamiento12.setVisibility(View.GONE);

        ImageView equipamiento13 = findViewById(R.id.ejer13);
        equipamiento13.setVisibility(View.GONE);

        ImageView equipamiento14 = findViewById(R.id.ejer14);
        equipamiento14.setVisibility(View.GONE);

        ImageView equipamiento15 = findViewById(R.id.ejer15);
        equipamiento15.setVisibility(View.GONE);

        // Find the Banner ID in the layout file
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Determine if subscribed or not
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed
            // Hide the ads as required for all subscribers
            mBottomBanner.setVisibility(View.GONE);

            // Determine subscription type
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Biyearly
                mBottomBanner.setVisibility(View.GONE);

                // Determine subscription type
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Yearly
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // Not subscribed so show ads
            setUpBottomBanner();
        }

        final TextView textoPreparate = (TextView)findViewById(R.id.textPausa);
        textoPreparate.setText(R.string.preparate);

        // The default preferences, separate from PREF_FILE, supply the "pito" (whistle) and "voz"
        // (voice) switches; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //R E L O J
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Speech output used for the spoken cues; it is initialised once here and reused by every
        // listener.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 s × 1000 gives 30000 ms, counted down in 100 ms ticks.
        final long totalTime = duration*1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that arrives after a pause or cancel calls cancel() instead of updating,
                // so timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/ 1000));
                    //stuff that updates ui
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is duration × 10 = 300, so 30000 ms gives 100 and 15000 ms gives
                    // 50; the value falls linearly to 0. The seconds text above uses integer
                    // division, so 29950 ms shows "29".
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are both optional, each controlled by
                // its own preference.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz",true)){
                    String stop = ejercicioName;
                    ttsManager.initQueue(stop);}
                progressBar.setProgress(0);
                // A finished countdown advances to M3 with no transition animation. finishAffinity
                // closes this activity together with the activities below it in the same task, so
                // back does not return here.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();

            }
        }.start();

        //C E R R A R   A C T I V I T Y   Y   V O L V E R   A L   M E N U
        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        //B O T O N   C O N T I N U A R
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume phrase when voice is on, then clears both flags so that the
                // new timer's ticks are not cancelled at once.
                if(sharedPref.getBoolean("voz",true)){
                    String stop = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stop);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                long totalTime = timeRemaining;
                // Any earlier timer is cancelled first, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer starts from timeRemaining but still divides by duration ×
                // 10, so the bar continues on the same scale. For example, 12000 ms left resumes
                // at progress 40.
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //stuff that updates ui
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer: optional cues, an empty bar,
                        // then M3 and finishAffinity.
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String stop = ejercicioName;
                            ttsManager.initQueue(stop);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }});

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer stops itself on its next tick, and the
                // continue button rebuilds it from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);}
            }});

//flecha izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel itself on its next tick, so its
                // onFinish cannot also launch M3 after the user has navigated away.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                String stop = ejercicio0Name;
                ttsManager.initQueue(stop);}
                // Goes back to the previous step, M2. Unlike onFinish, only this activity is
                // finished.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

//flecha derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M3 right away, stopping the timer first in the same way as the
                // left arrow.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String stop = ejercicioName;
                ttsManager.initQueue(stop);}
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the restart also plays the resume voice cue
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is marked for automatic resume; a screen the user
        // had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation dialog as a side effect of construction, so callers
     * only need to instantiate it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside also dismisses it; like the close and continue
            // buttons, that leaves the countdown paused until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the routine as cancelled so the timer cannot fire onFinish, then
                    // finishes and opens Clase6Nivel3Entreno8.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, then loads into the banner.
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks cover these lifecycle callbacks; mBottomBanner is assigned in onCreate from
        // the layout, and the banner is paused, resumed and destroyed in step with the activity.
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
}
