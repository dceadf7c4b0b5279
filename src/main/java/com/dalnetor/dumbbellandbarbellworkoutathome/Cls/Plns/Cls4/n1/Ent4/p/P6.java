/*
 * Runs a ten-second get-ready countdown for one exercise. While it runs, the screen shows an
 * animated GIF from assets, plays spoken and whistle cues and may show ads; when it ends, it moves
 * to the next screen. onCreate wires every view and starts a CountDownTimer whose ticks update a
 * text, a progress bar and timeRemaining. The Continue button replaces that timer with a new one
 * built from timeRemaining. Pausing controls never stop the timer directly: they set the shared
 * isPaused or isCanceled flag, and the running timer cancels itself at its next tick. onStop and
 * onStart use resumeOnStart to resume a countdown interrupted by leaving the screen, by simulating
 * a Continue click.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen shown before an exercise: it displays ejercicioName, counts down duration
 * seconds, then opens M6. Left opens M5 and right opens M6. Pausing works through the isPaused and
 * isCanceled flags.
 */
public class P6 extends AppCompatActivity {

    //Preference Data Base
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default preferences, read for the "pito" whistle and "voz" voice switches. This store is
     * separate from the PREF_FILE store that holds subscription flags. It is assigned in onCreate
     * before the timer starts, so onFinish and the listeners can rely on it.
     */
    private SharedPreferences sharedPref;

    //Preference Data Base
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The subscription flags live in this named file, not in the
        // default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a fresh editor on the same private file, so every save is an independent
     * edit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Subs PRef Key
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never stored reads as false, so a user with no saved record counts as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    //Preference Data Base
    public static final String PREF_FILE = "MyPrfDB";

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously on the calling thread; its boolean success result is
        // discarded here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    //Gif
    private GifImageView gifImageView;

    //Tts
    private TTSManager ttsManager = null;

    //TextView
    String ejercicioName, ejercicioGif, ejercicio0Name, ejercicioDesc, ejercicioVideo;

    //ProgressBar
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, set on each unpaused tick.
     */
    private TextView textView;

    //Timer
    private boolean isPaused = false;
    /**
     * Set by the left and right arrows and by the exit button of the close dialog. Like isPaused,
     * any true value makes the next tick cancel the timer. Only Continue clears both flags.
     */
    private boolean isCanceled = false;

    /**
     * Countdown length in seconds. It is also the divisor base in the progress formula, so it must
     * stay above zero.
     */
    private int duration;
    /**
     * Last millisecond count seen by an unpaused tick; Continue restarts from it. It holds 0 until
     * the first tick records a value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each Continue. onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //Ads
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate and reloaded after each close. It is shown only from the exit button of
     * the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Content View
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Button Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and raising isPaused halts the countdown at its next tick, within one
        // 100 ms interval rather than instantly. The dialog does not stop the activity, so the
        // user must press Continue to resume.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Gif
                gifImageView.stopAnimation();
                //Progressbar
                isPaused = true;
                //Dialog
                new DialogInfoClases4Nivel1Entreno4(P6.this);
            }
        });

        //TextView
        ejercicio0Name = getResources().getString(R.string.z43);
        // Title, description, GIF asset and video id describe this exercise. ejercicio0Name is
        // used only when the left arrow is pressed.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        //Titulo Text, Desc, gif, image
        TextView titulotxt = findViewById(R.id.titulo);
        titulotxt.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before being handed to the view. If opening it
            // fails, the exception is caught and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Set Ejercicios image ejer
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with the red resource while keeping its shape's
        // transparency.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //SetImage
        ImageView imagenclases = findViewById(R.id.image);
        imagenclases.setImageResource(R.drawable.clases_04);

        //Var at final!!
        final String titulo = ejercicioName;
        // Final copies let the anonymous click listener below capture these values as they stand
        // at this point.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Info Ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Gif
                gifImageView.stopAnimation();
                //Progressbar
                isPaused = true;
                // DetailActCls receives the exercise through these four string extras: "titulo",
                // "desc", "gif" and "video".
                Intent iInfo = new Intent(P6.this, DetailActCls.class);
                iInfo.putExtra("titulo", titulo);
                iInfo.putExtra("desc", desc);
                iInfo.putExtra("gif", gif);
                iInfo.putExtra("video", video);
                startActivity(iInfo);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Check if Item is subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag changes the outcome. When it is true, the banner is hidden
            // whatever the other two flags hold; when it is false, setUpBottomBanner requests an
            // ad.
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

        //Text Preparate
        TextView siguientetxt = findViewById(R.id.textPausa);
        siguientetxt.setText(R.string.preparate);

        //Load Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Config Clases Time
        duration = Integer.parseInt("10");

        //ProgrressBar Started position
        progressBar = findViewById((R.id.progressBar));
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction.
        progressBar.setRotation(180);

        //TextView
        textView = findViewById(R.id.timer);

        //Tts
        ttsManager = new TTSManager();
        // TTS is initialized before the timer starts and before any listener can queue speech.
        ttsManager.init(this);

        //Timer
        int seconds = duration;
        // 10 seconds becomes 10,000 ms, ticked every 100 ms. The int product would overflow only
        // for durations beyond about 24 days.
        long timercronometro = (seconds * 1000);
        countDownTimer = new CountDownTimer(timercronometro, 100) {
            public void onTick(long millisUntilFinished) {
                // Either flag stops updates. Cancelling from inside the tick means a paused timer
                // never reaches onFinish.
                if (!isPaused && !isCanceled) {
                    //Timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Scales the time remaining to 0–100 of duration. With duration 10 the divisor
                    // is 100, so 7,350 ms gives 73, and the number above it shows 7 because
                    // integer division truncates.
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so a resumed countdown continues from the
                    // last value the user saw.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            //Timer Finish
            public void onFinish() {

                //Sounds Finish
                boolean whistle = sharedPref.getBoolean("pito", true);
                // Both sound switches default to on when no setting has been saved.
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);
                //Change Class
                Intent iInfo = new Intent(P6.this, M6.class);
                // overridePendingTransition(0, 0) right after startActivity suppresses the switch
                // animation. finishAffinity then closes this activity and those below it with the
                // same affinity, so back from M6 does not return here.
                startActivity(iInfo);
                P6.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Boton Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Closing pauses the countdown; the dialog decides whether to exit or stay.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Dialog
                new DialogCerrarRutina(P6.this);
                //Gif
                gifImageView.stopAnimation();
                //Progressbar: Stop
                isPaused = true;
            }
        });

        //Button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Gif
                gifImageView.stopAnimation();
                //Progressbar: Stop
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick which app receives the plain-text store link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton Continuar
        ImageView botoncontinuar = findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces resumption before restarting, when voice cues are enabled.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                //Gif
                gifImageView.startAnimation();
                //Progressbar: Resume
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isCanceled = false;
                //Timer
                long timercronometro = (timeRemaining);
                // If the previous timer is still running, such as after a second Continue press,
                // both would reach onFinish and launch M6 twice. Cancelling it first prevents
                // that.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same behavior as the initial timer, but starting from timeRemaining instead of
                // the full duration.
                countDownTimer = new CountDownTimer(timercronometro, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    //Timer Finish
                    public void onFinish() {
                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        //Change Class
                        Intent iInfo = new Intent(P6.this, M6.class);
                        startActivity(iInfo);
                        P6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton Pausa
        ImageView botonpausa = findViewById(R.id.pausa);
        // Pause only raises isPaused, so Continue can resume from timeRemaining. It never sets
        // isCanceled.
        botonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Gif
                gifImageView.stopAnimation();
                //Progressbar: Stop
                isPaused = true;
                //Sound Pausa
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        //Prev exercise
        ImageView left = findViewById(R.id.left);
        // The left arrow cancels the countdown, announces ejercicio0Name rather than this
        // exercise's name, and opens M5. finish() closes only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Progressbar: Stop
                isPaused = true;
                //Timer Cancel
                isCanceled = true;
                //Sound
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                //Intent
                Intent mST = new Intent(P6.this, M5.class);//NextLeft
                startActivity(mST);
                //No Animation
                overridePendingTransition(0, 0);
                //Fin
                finish();
            }
        });

        //Next Exercise
        ImageView right = findViewById(R.id.right);
        // The right arrow skips the rest of the countdown and announces this exercise's name, as
        // onFinish does. It uses finish() rather than finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Progressbar: Stop
                isPaused = true;
                //Timer Cancel
                isCanceled = true;
                //Sound
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                //Intent
                Intent mST = new Intent(P6.this, M6.class);
                startActivity(mST);
                //No Animation
                overridePendingTransition(0, 0);
                //Fin
                finish();
            }
        });

        //Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. It must be set before the first loadAd call below.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next time the exit path shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts now, so an ad may be ready by the time the user chooses to exit.
        requestNewInterstitial();

    }

    //Gif Image View
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible again, even while the countdown
        // is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses the Continue logic, including its spoken cue, to restart
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Gif Image View
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. One already paused by the user stays
        // paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Construction builds the dialog and shows it immediately; callers only create an
         * instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap. Like its Continue
            // button, that leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Boton Cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //Boton Salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //Boton Continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity clears this task's stack before C4N1E4 starts, so back from
                    // there does not return to the workout.
                    finishAffinity();
                    Intent i1 = new Intent(getApplicationContext(), C4N1E4.class);
                    startActivity(i1);

                    //Fullscreen al cerrar
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false, matching
                        // the banner rule in onCreate.
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so any tick still pending stops it.
                    isCanceled = true;
                }
            });

            //Boton Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the main
                    // Continue button is pressed.
                    dialog.dismiss();
                }
            });

            //Show Dialog
            dialog.show();
        }
    }

    //Back button: ask before closing
    @Override
    public void onBackPressed() {
        //Dialog
        new DialogCerrarRutina(P6.this);
        //Gif
        gifImageView.stopAnimation();
        //Progressbar: Stop
        isPaused = true;
    }


    //Ads Fullscreen
    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //Ads AdView
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner load starts only for users without the monthly flag.
        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Ads Resume
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The banner field is checked for null because it only holds whatever findViewById
            // returned in onCreate.
            mBottomBanner.resume();
        }
    }

    //Ads Pause
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner together with the activity, mirroring onResume.
            mBottomBanner.pause();
        }
    }

    //Ads Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
