/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF loaded from assets, counts 45 seconds down on a text label and a progress bar, and then
 * moves on to the P13 screen. The flags isPaused and isCanceled are shared by every button, the
 * lifecycle callbacks and both timers. Setting either flag makes a running timer cancel itself on
 * its next tick, while timeRemaining keeps the last reported time so the continue button can start
 * a fresh timer from there. Speech and whistle cues depend on the default shared preferences, and
 * a bottom banner ad is loaded only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preference file that holds the subscription flags; it is separate from the default shared
     * preferences read through sharedPref for the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. Both timers turn it into milliseconds, and it is also the
     * divisor that scales remaining time to progress.
     */
    private int duration;
    /**
     * Setting either flag does not stop a timer at once; the timer sees the flag on its next tick
     * and cancels itself there.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run while not paused or canceled, so it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is interrupted, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes the change before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases6Nivel3Entreno5 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases6Nivel3Entreno5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the info dialog stops the animation and pauses the countdown; nothing
                // here resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno5 dialogInfo = new DialogInfoClases6Nivel3Entreno5(M12.this);

            }
        });

        // The exercise's display data. ejercicioNext is the name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
        TextView ejercicioTitulo = (TextView) findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for the GIF view; if the asset cannot be opened,
        // the view stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ejercicioInfo = (LinearLayout) findViewById(R.id.info);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // as extras.
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 45, giving a 45-second countdown.
        duration = Integer.parseInt("45");

        // Initialise AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;

                // Cancels any earlier timer so two timers never update the label and bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs from timeRemaining, so a pause at 30000 ms resumes with 30
                // seconds left.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 44999 ms shows 44.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 45 the divisor is 450, so 45000 ms gives 100 and 22500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless the voz preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String entr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(entr);
                }

            }

        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer cancels itself on its next tick and leaves
                // timeRemaining at the last stored value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String entr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(entr);
                }
                isPaused = true;

            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel on its next tick, and finish() closes
                // this screen, so the countdown cannot later call onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String entr = getResources().getString(R.string.pausa);
                    String ente = ejercicioName;
                    // Speaks the pausa string followed by this exercise's name before returning to
                    // P12.
                    String today = entr + ente;
                    ttsManager.initQueue(today);
                }
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }

        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String entr = getResources().getString(R.string.pausa);
                    String ente = ejercicioNext;
                    // Same announcement as the left arrow, but with the next exercise's name
                    // before going to P13.
                    String today = entr + ente;
                    ttsManager.initQueue(today);
                }
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses the countdown; dismissing the dialog leaves it
                // paused.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; this also pauses the countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it drains toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        // Assigned before the first timer starts because every tick writes to textView and
        // progressBar.
        textView = (TextView) findViewById(R.id.timer);

        // Created before any click can reach it, because the buttons' speech cues call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 45 × 1000 = 45000 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared first so one stop causes only one resume; performClick then runs
            // the continue handler, which starts a new timer from timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is marked for resume, so a user pause stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of closing the screen directly.
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of whichever timer ran out. It plays the cues and then replaces this
     * screen with P13, with no transition animation.
     */
    private void onCountdownFinish() {
        // Update the progress bar to reflect the finished state
        progressBar.setProgress(0);

        // The whistle is on unless the pito preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(M12.this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String entr = getResources().getString(R.string.pausa);
            String ente = ejercicioNext;
            String today = entr + ente;
            ttsManager.initQueue(today);
        }

        Intent intent = new Intent(M12.this, P13.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Its constructor builds and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by tapping outside it or with the back key, as well as
            // with the buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The countdown stays paused until the continue button
                    // is pressed.
                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled, closes this task's activities with
                    // finishAffinity, then starts the Clase6Nivel3Entreno5 screen through the
                    // application context.
                    isCanceled=true;
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Closes the dialog like the close icon does; it does not restart the
                    // countdown.
                    dialog.dismiss();

                }

            });

            dialog.show();

        }
    }

    /**
     * Called only when no subscription flag is set. It builds a request that names DEVICE_ID as a
     * test device and loads it into the banner.
     */
    private void setUpBottomBanner() {
//		test devices

        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID )
                .build();


        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Forwarded to the banner even when it was hidden and never loaded an ad.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }

    /**
     * Assigned in onCreate before the subscription check, whatever its result.
     */
    private AdView mBottomBanner;

}
