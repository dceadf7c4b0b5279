/*
 * Runs one timed exercise screen. It shows the exercise's title and looping GIF, counts down from
 * ten seconds on a text label and a progress bar, and when the count ends it optionally whistles
 * and speaks the exercise name, then opens M5 and finishes this activity and those below it in its
 * task. The click listeners, lifecycle callbacks and the close dialog share the isPaused,
 * isCanceled, timeRemaining and countDownTimer fields. Pausing only sets a flag, and the running
 * timer cancels itself on its next tick. Continuing builds a fresh timer from the last remaining
 * time that was recorded. A bottom ad banner loads unless a monthly subscription flag is stored in
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.C4N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.DialogInfoClases4Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    //Pref
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //Bottom Banner
    private AdView mBottomBanner;
    //Sound
    private SharedPreferences sharedPref;
    //Timer
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, which is the remaining milliseconds divided by 1000 and
     * truncated.
     */
    private TextView textView;
    /**
     * Length of the countdown in seconds. The progress formula divides by it, so resumed timers
     * stay on the same scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When true, the next tick of the active timer cancels that timer. Set by pause, info, share,
     * close and back, and cleared only by Continuar.
     */
    private boolean isPaused = false;
    /**
     * Marks the timer as abandoned, either by Left or Right navigation or by leaving through the
     * close dialog. onStop does not arm an automatic resume while this is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continuar restarts the timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Reassigned on each Continuar press, so only the latest timer is referenced and cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it only if it had not been
     * paused by the user.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Prefs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any key that has never been saved, so a user without a stored subscription
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subsMode) {
        return getPreferenceObject().getBoolean(subsMode, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean itemValue) {
        // commit writes synchronously, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(subscribeItem, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Info Exercise Class
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //esto es unicamente para que el gif se pause
                gifImageView.stopAnimation();
                // Stops countdown progress as well as the GIF, because the active timer cancels
                // itself once it sees this flag.
                isPaused = true;

                new DialogInfoClases4Nivel3Entreno3(P5.this);
            }
        });

        // Name spoken when Left navigates back to the previous exercise.
        ejercicio0Name = getResources().getString(R.string.z01);
        // Name shown as the title, spoken at the end of the countdown or on Right, and passed to
        // the detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, read below from the app's assets folder.
        ejercicioGif = "z38.gif";
        // Video identifier, forwarded unchanged to DetailActCls in the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";

        //Ejercicio seteo row
        TextView expnm = (TextView) findViewById(R.id.titulo);
        expnm.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory, because GifImageView takes raw bytes. If the asset
        // cannot be opened, the exception is swallowed and no animation is shown.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej = (ImageView) findViewById(R.id.ejer5);
        ej.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon red with SRC_IN, which keeps the icon's shape and replaces its color.
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView i5 = (ImageView) findViewById(R.id.image);
        i5.setImageResource(R.drawable.clases_04);

        // Local final copies that the anonymous click listener below captures for the intent
        // extras.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //esto es unicamente para que el gif se pause
                gifImageView.stopAnimation();
                isPaused = true;

                //Intent
                Intent myIntent = new Intent(P5.this, DetailActCls.class);
                // The extra keys "titulo", "desc", "gif" and "video" must match what DetailActCls
                // reads.
                myIntent.putExtra("titulo", titu); //Optional parameters
                myIntent.putExtra("desc", des); //Optional parameters
                myIntent.putExtra("gif", g); //Optional parameters
                myIntent.putExtra("video", v); //Optional parameters

                P5.this.startActivity(myIntent);
            }
        });

        // Initialize Google Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Ads load only when the monthly flag is false. The biyearly and yearly flags are read
        // only after the monthly flag is true, and each branch only hides the banner.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Show Ads
            setUpBottomBanner();
        } else {
            //Hide Ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Hide Ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Hide Ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //Preparate pause
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Timer
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree rotation flips the bar, so the fill shrinks from the other side as time
        // runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If paused or canceled, the tick skips updating the display and timeRemaining and
                // cancels the timer, so timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    //Cancel CountDownTimer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //Pito and Voz
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //TTS Voz
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                P5.this.startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                // finishAffinity also closes earlier activities of this task, so back navigation
                // cannot return to this routine.
                P5.this.finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created, before any user input.
        countDownTimer.start();
        //Cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P5.this);
                //esto es unicamente para que el gif se pause
                gifImageView.stopAnimation();
                // Setting this flag after the dialog is created still stops the timer, because the
                // next tick checks it.
                isPaused = true;
            }
        });
        //Compartir
        ImageView buttonFB = (ImageView) findViewById(R.id.buttonShare);
        buttonFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //esto es unicamente para que el gif se pause
                gifImageView.stopAnimation();
                isPaused = true;

                //Compartir Link App
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // Uses a chooser so the user picks the target app for the plain text.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Button Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //TTS Voz
                    String speak = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue before the timer restarts. When onStart triggers this
                    // click, the cue plays on automatic resume too.
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Time
                long tiempo = timeRemaining;
                // Cancels the previous timer so two timers never update the same views. This
                // matters when Continuar is pressed while the timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If no tick recorded a value, timeRemaining is still 0, and the new timer is
                // built with zero length.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            //Cancel CountDownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //TTS Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        P5.this.startActivity(intent);
                        P5.this.overridePendingTransition(0, 0);
                        // Same completion path as the first timer: optional whistle and voice,
                        // then M5 and finishAffinity.
                        P5.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //Button Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //esto es unicamente para que el gif se pause
                gifImageView.stopAnimation();
                // Only the flag is set here, and the timer stops itself at its next tick. The
                // value of timeRemaining at that point is what Continuar resumes from.
                isPaused = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //TTS Voz
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });
        //Button Left
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the live timer cancels on its next tick and onStop does
                // not arm an automatic resume.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //TTS Voz
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                // Goes back to M4 with no transition animation. Unlike the completion path, this
                // uses finish, so earlier activities stay in the task.
                Intent intent = new Intent(P5.this, M4.class);
                P5.this.startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });
        //Button Right
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of this exercise and opens M5 directly, without the whistle.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //TTS Voz
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(P5.this, M5.class);
                P5.this.startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a Continuar press, which rebuilds the timer from
            // timeRemaining, clears both flags and restarts the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is cancelled and flagged to resume. A timer the user already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, so the countdown cannot
            // finish while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Cerrar
        new DialogCerrarRutina(this);
        //esto es unicamente para que el gif se pause
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Bottom Banner
    private void setUpBottomBanner() {
        // Set up an AdRequest for the BannerAdView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);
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
        // The banner is assigned in onCreate before this runs. The null checks here and below
        // guard the AdView lifecycle forwarding.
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

    //Cerrar
    private class DialogCerrarRutina {
        /**
         * A builder-only class: the constructor creates, wires and shows the dialog, and the
         * instance itself is not kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses the dialog. Like the
            // close and continue buttons, this leaves isPaused true until Continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView b1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button b2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button b3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Cancel timer
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N3E3.class));
                }
            });
            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
