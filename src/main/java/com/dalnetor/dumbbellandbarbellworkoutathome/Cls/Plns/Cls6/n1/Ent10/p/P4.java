/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down ten seconds with a numeric timer and progress bar,
 * then whistles, speaks and jumps to M4. The shared flags isPaused and isCanceled control the
 * countdown: the pause, info, share, close, back and next handlers set them, and the timer checks
 * them on each tick, while the continue button clears them and builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown when the screen
 * leaves view and restart it on return. Subscription flags stored in a private preferences file
 * decide whether the bottom banner loads and whether an interstitial shows when the routine is
 * abandoned.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate. ejercicioName also titles the screen and is spoken when
     * the countdown ends or next is pressed, while ejercicio0Name is spoken when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private AdView mBottomBanner;
    /**
     * Set by every handler that halts or leaves the countdown and cleared only by the continue
     * handler. The running timer reads it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set by back, next and the dialog's exit button. Unlike isPaused, it marks the countdown as
     * abandoned, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left at the last tick that ran while not paused, and the starting value for the
     * timer the continue handler builds. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device in every ad request this class builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //-----
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored purchase is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ITEM, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String ITEM, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(ITEM, value);
        edit.commit();
    }
    //------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(P4.this);
            }
        });

        //Info Detail
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // The GIF is read by this file name from the app's assets in the block below, and the same
        // name is passed to the detail screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Setup
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes a byte array. An
            // IOException is swallowed, leaving the view without animation while the rest of the
            // screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicios Icon
        ImageView ejericio4 = (ImageView) findViewById(R.id.ejer4);
        ejericio4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red color, keeping its shape.
        ejericio4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Clases Icon
        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        //Info Detail
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is already true when onStop runs, returning from the detail
                // screen does not auto-resume, and the continue button is needed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Check Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Check Suscripcion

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

        //Tabata
        TextView textPausa; textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a constant string, so duration is 10 seconds here.
        String myString = "10";
        duration = Integer.parseInt(myString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);  //Rotation
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int, 10 * 1000 = 10000 ms, and then widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 9999 ms shows 9 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so progress is millisUntilFinished / 100. For example,
                    // 10000 ms gives 100 and 4350 ms gives 43, falling toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause and leave handlers only set the flags, so the timer checks them
                    // on each tick and cancels itself. Pausing therefore takes effect within one
                    // 100 ms tick.
                    cancel(); //When counter is manually stopped
                }
            }

            public void onFinish() {
                // Both sound settings come from the default preferences and default to true when
                // never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicioName;
                    ttsManager.initQueue(stringToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so M4 does not stack on the previous exercise screens. The zero transition makes
                // the switch instant.
                finishAffinity();
            }
        }.start();


        //---------
        //Cerrar
        ImageView closeRutina = (ImageView) findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The timer is halted by the
                // isPaused flag on its next tick.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView shareRutina = (ImageView) findViewById(R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                // A chooser lets the user pick the receiving app, and the countdown stays paused
                // afterward.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //---------
        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining. onStart also triggers this handler through
        // performClick, so an automatic resume speaks the same phrase as a manual tap.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar
                if(sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Both flags must be cleared before the new timer starts, because a tick that sees
                // either flag set cancels the timer.
                long millisInFuture = timeRemaining;
                // Cancelling the previous timer keeps two timers from ticking together. A tap
                // while the countdown is running would otherwise leave the earlier timer alive
                // with both flags false.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, so resuming at 4200 ms
                            // shows 42 rather than refilling the bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); //When counter is manually stopped
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String stringToSpeak = ejercicioName;
                            ttsManager.initQueue(stringToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        //---------
        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Only sets the flag. The timer notices on its next tick and cancels, so timeRemaining
            // keeps the last running value for the continue handler.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //Stops Counter
                if(sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringToSpeak);
                }
            }
        });

        //---------
        // Atras
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from scheduling an automatic resume. The
                // timer cancels itself on its next tick.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicio0Name;
                    ttsManager.initQueue(stringToSpeak);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity the timer uses.
                finish();
            }
        });

        //---------
        // Next
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same halting as the back handler, but it moves forward to M4 and speaks this
                // screen's exercise name.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicioName;
                    ttsManager.initQueue(stringToSpeak);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //----------
        //Ads Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoadedA = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //---------
    // DialogCerrar clase Sub class
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable, title-less dialog with a transparent window background.
         * Only the exit button ends the routine. The close icon and the continue button just
         * dismiss the dialog, and the countdown stays paused until the screen's continue button is
         * pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // finishAffinity runs before the class screen starts, so this exercise screen
                    // and the ones below it with the same affinity do not remain behind it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));

                    //---
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Subscribe User - ad free
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    //---

                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //---------
    //G.I.F Start/Close
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which clears both flags and rebuilds the
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resume, and one paused by the user or abandoned
        // is left as it is. Cancelling directly stops the timer at once instead of waiting for the
        // next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //---------
    //Back
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. The activity is not finished here; the exit dialog
        // is shown and the countdown is paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---------
    //Ads Int
    private void requestNewInterstitial() {
        // Each interstitial request is built fresh and registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //---------
    //Ads Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading results have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //The lifecycle methods of our AdView
    @Override
    public void onResume() {
        // The banner is assigned in onCreate even for subscribers, where it is only hidden and
        // never loaded, so it still receives these resume, pause and destroy calls.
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

}
