/*
 * A 60-second rest countdown that shows the next exercise's title and animated GIF, then opens
 * MainActivity9 and clears the task when time runs out. Every button and lifecycle callback steers
 * the countdown through the shared isPaused and isCanceled flags. Each timer tick checks these
 * flags and cancels its own timer once either is set. Resuming always builds a fresh timer from
 * the saved timeRemaining. onStop pauses a running countdown, and onStart resumes it by clicking
 * the continue button programmatically. A banner ad is shown unless the monthly subscription flag
 * stored in PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Resource strings and asset names for the exercise shown here; ejercicio0Name is spoken when
     * the user steps back with the left arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Separate preference file holding subscription flags keyed by item name; it is distinct from
     * the default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the divisor base for the progress percentage.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops ticks after a pause or a visit to another screen and can be undone by the
     * continue button; isCanceled marks that the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item name never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuItemName, false);
    }
    public void saveSubscribeItemValueToPref(String skuItemName, boolean purchaseValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(skuItemName, purchaseValue);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_5);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if the asset cannot be opened, the view
        // stays without animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView pausa = (ImageView) findViewById(R.id.ejer9);
        pausa.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the whole icon with the red colour while keeping its alpha shape.
        pausa.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Ejercicio = (ImageView) findViewById(R.id.image);
        Ejercicio.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opening the detail screen pauses the countdown, but it is not resumed on return:
                // onStop sees isPaused already true and leaves resumeOnStart false, so the user
                // must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is false the banner is set up whatever the
        // other two flags hold, and the nested checks only repeat the hide.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the progress it shows is drawn from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the int product fits easily before widening to long.
        long millisInFuture = duration * 1000;

        final ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other overlay buttons, this sets isPaused so the next tick cancels the
                // timer while the dialog is open.
                new DialogInfoClase9Entreno1(Pause_9.this);
            }
        });

        // Ticks every 100 ms so that the seconds text and the bar update smoothly.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the number of milliseconds in one percent: with 60 s, 45000
                    // / 600 = 75, so the bar runs from 100 down to 0.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    // Saved on every live tick so that a later resume loses at most one 100 ms
                    // interval.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer from inside its own tick;
                    // resuming creates a new timer instead of reusing this one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On expiry the optional whistle and spoken exercise name mark the start of the
                // exercise before switching screens.
                if (sharedPref.getBoolean("pito", true)) {
                    Context applicationContext = Pause_9.this.getApplicationContext();
                    SoundPool.playWhistle(applicationContext);
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = ejercicioName;
                    ttsManager.initQueue(proxEj);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and the ones below it in the same task, so
                // back from MainActivity9 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        final ImageView atras = (ImageView) findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The close dialog only dismisses itself on close or resume, so the countdown
                // stays paused until continue is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shared = (ImageView) findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain-text share via the system chooser; the countdown is paused first because
                // the chooser covers the screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resume path, also triggered by onStart through performClick: it clears both
                // flags and starts a new timer from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(proxEj);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture2 = timeRemaining;
                // The previous timer is cancelled explicitly so that two timers never tick at once
                // when continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but with the remaining time, so
                // the progress percentage still uses the full duration: 30000 ms left shows 50.
                countDownTimer = new CountDownTimer(millisInFuture2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            Context applicationContext = Pause_9.this.getApplicationContext();
                            SoundPool.playWhistle(applicationContext);
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String proxEj = ejercicioName;
                            ttsManager.initQueue(proxEj);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa1 = (ImageView) findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Pause only sets the flag; the running timer notices it on its next tick, at most
                // 100 ms later, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(proxEj);

                }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both flags are set so that onStop, which runs as this screen goes away, does not
                // arrange an auto-resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = ejercicio0Name;
                    ttsManager.initQueue(proxEj);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity, so only this screen is closed when stepping
                // back to MainActivity8.
                finish();
            }
        });


        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skips the rest of the countdown and goes straight to MainActivity9 without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = ejercicioName;
                    ttsManager.initQueue(proxEj);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the GIF is restarted and the timer
        // created in onCreate keeps running.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused; one already paused by a button stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirm dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit-confirmation dialog as soon as it is constructed; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key dismisses it and leaves the countdown
            // paused, the same as the resume button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button resume = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // isCanceled is set before finishing so that onStop does not arrange a resume
                    // for this closing screen.
                    isCanceled = true;
                    Pause_9.this.finish();
                    Pause_9.this.startActivity(
                            new Intent(Pause_9.this.getApplicationContext(), Clase13ActivityEntreno8.class)
                    );
                }
            });
            dialog.show();
        }
    }

     private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads SDK.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change no state here.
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
        // The null check covers the case where onCreate failed before the banner was looked up;
        // the banner's resume, pause and destroy follow the activity's lifecycle.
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
