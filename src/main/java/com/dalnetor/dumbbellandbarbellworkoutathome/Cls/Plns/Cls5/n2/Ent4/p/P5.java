/*
 * Runs a ten-second "get ready" countdown before the next exercise in a workout sequence, while a
 * looping exercise GIF plays from assets. One custom CountDownTimer ticks every 100 ms, updating a
 * seconds label and a progress bar. The shared flags isPaused and isCanceled stop it at its next
 * tick, and timeRemaining records where it stopped. The continue button, also triggered from
 * onStart after onStop paused a running timer, starts a fresh timer from that point. When the
 * countdown ends, or the arrow buttons are used, the screen moves to M5 (next) or M4 (previous),
 * with optional whistle and speech set in default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Separate preference file holding the subscription booleans, not the default preferences that
     * hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress calculation, so changing it keeps
     * the bar in step.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; the next tick of whichever timer is
     * running sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. It starts at 0 and is written only by onTick, so a
     * resume reads the value from just before the pause.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when going back to the previous exercise, while ejercicioName is spoken when moving
     * forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing purchase record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscriptionName, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String subscriptionName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscriptionName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the countdown; it stays paused until the continue button
        // is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed, the GIF view shows nothing, and
        // the countdown below still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN );

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        final String title = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        // Opens the detail screen with the title, description, GIF asset name and video id as
        // extras, pausing the countdown first.
        LinearLayout boton1 = (LinearLayout) findViewById(R.id.info);
        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoclass = new Intent(P5.this, DetailActCls.class);
                infoclass.putExtra("titulo", title);
                infoclass.putExtra("desc", desc);
                infoclass.putExtra("gif", gif);
                infoclass.putExtra("video", video);
                startActivity(infoclass);
            }
        });


        //init bottom ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true; only then are the biyearly
        // and yearly flags read. Otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else{
            setUpBottomBanner();
        }

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the countdown below runs for 10,000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s × 1000 = 10,000 ms, the start value of the first timer.
        long end = duration * 1000;

        // Ticks every 100 ms; the timer starts immediately in onCreate, and its reference is kept
        // so onStop and the continue button can cancel it.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(end, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Pausing does not stop the timer directly; the tick after the flag is set cancels
                // it, and timeRemaining keeps the last running value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long seconds = leftTimeInMilliseconds / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Divides by duration × 10, which is 100 here, giving a 0–100 value; for
                    // example 7,300 ms left gives 73, and the label above shows 7 because integer
                    // division truncates.
                    int progressFrac = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progressFrac);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            @Override
            public void onFinish() {
                // Both sound switches default to on when never set. The spoken text is the name of
                // the exercise that is about to start.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent ejercicio = new Intent(P5.this, M5.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, leaving M5
                // as the one that remains.
                finishAffinity();
            }
        }.start();



        ImageView buttonClose =(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit dialog opens and the countdown pauses. If the dialog is dismissed, the
                // countdown stays paused until continue is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }});   //Cerrar ventana

        // Sharing pauses the countdown and offers a plain-text store link through the system
        // chooser.
        ImageView buttonShare =(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue restarts the GIF, clears both flags and replaces the timer. This is
                // also how onStart resumes, so the resume phrase is spoken there too when voice is
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textresources = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textresources);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old countdown is cancelled and not reused; a new one starts from the time
                // left at the last tick.
                long end1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; only the start value differs.
                // Progress is still scaled by duration, so a resumed bar continues from where it
                // stopped instead of refilling.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(end1, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progressFrac = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progressFrac);
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent ejercicio = new Intent(P5.this, M5.class);
                        startActivity(ejercicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF; the countdown ends at its next tick, within
        // 100 ms.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textresources = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textresources);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the running timer and keeps onStop
                // from scheduling a resume while this screen closes.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen. finish() closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent ejercicio = new Intent(P5.this, M4.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the countdown and goes straight to M5, the same target as onFinish, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent ejercicio = new Intent(P5.this, M5.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        // The GIF is restarted on every start, including the first one, where onCreate has already
        // started it.
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only when onStop interrupted a countdown that was running. The flag is cleared
        // first, so a later stop and start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // A timer already paused or cancelled is left alone, so a countdown the user paused stays
        // paused when the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen at once. It opens the same exit dialog as the close
        // button and pauses the countdown.
        new P5.DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar ventana
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; the instance is not kept. Because the
         * dialog is cancelable, back or a tap outside also dismisses it, leaving the countdown
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving marks the countdown as cancelled, closes this screen and opens the C5N2E4
            // screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),C5N2E4.class));
                }
            });

            // "Continue" here only dismisses the dialog; the countdown resumes only through the
            // screen's own continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks are empty, so
        // load and close events have no effect.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the banner lifecycle calls; the banner is paused, resumed and
        // destroyed along with the activity.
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
