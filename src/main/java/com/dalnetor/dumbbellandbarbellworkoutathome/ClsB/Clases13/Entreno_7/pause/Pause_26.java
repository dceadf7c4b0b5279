/*
 * Shows a ten-second rest countdown before the next exercise of a giant set, with that exercise's
 * title, GIF and an info link. When the countdown ends it plays a whistle, speaks the exercise
 * name and hands the task over to MainActivity26. The countdown state lives in isPaused,
 * isCanceled and timeRemaining. The handlers that stop the countdown only set flags, the running
 * timer cancels itself on its next tick, and the continue button builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart so that a timer running when the screen
 * leaves view restarts on return, while one the user paused stays paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_26 extends AppCompatActivity {

    /**
     * Private preferences file for the subscription flags, separate from the default preferences
     * read for "voz" and "pito".
     */
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * All five are set once in onCreate; ejercicio0Name is only spoken when going back to
     * MainActivity25.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in each tick.
     */
    private int duration;
    /**
     * Cleared only by the continue handler; while true, any running timer cancels itself at its
     * next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop will not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //Call sharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Call sharedPreferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get values if membership is true or false
    public boolean getSubscribeItemValueFromPref(String which_item_flag) {

        SharedPreferences pref = getPreferenceObject();

        // Keys never saved read as false, so a missing flag counts as not subscribed.
        return pref.getBoolean(which_item_flag, false);
    }

    //Set membership values
    public void saveSubscribeItemValueToPref(String which_item_flag, boolean value) {

        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(which_item_flag, value);
        // commit writes synchronously; its boolean result is ignored here.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m6_6);
        ejercicioName = getResources().getString(R.string.man_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_9);
        // An asset path, read through getAssets below and also sent to the detail screen.
        ejercicioGif ="man_m6_9.gif";
        ejercicioVideo ="AHwg8nLmpSs";

        TextView titulo =findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On IOException the view stays without an animation and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejerciciosRepeticiones = findViewById(R.id.ejer26);
        ejerciciosRepeticiones.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosRepeticiones.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pausa = this.findViewById(R.id.image);
        pausa.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous info listener can capture them.
        final String titleText = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, returning from the detail
                // screen does not resume the countdown; the user must press continue.
                isPaused = true;
                Intent i = new Intent(Pause_26.this, DetailActCls.class);
                i.putExtra("titulo", titleText);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        //Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden, and the biyearly and yearly reads can only hide it again.
        boolean menSubPlan2 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (menSubPlan2) {
            mBottomBanner.setVisibility(View.GONE);
            boolean menSubPlan7 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (menSubPlan7) {
                mBottomBanner.setVisibility(View.GONE);
                boolean menSubPlan4 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (menSubPlan4) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        // Getting the user sharedPreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, so durationMs below is 10,000.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationMs = (duration * 1000);
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_26.this);
            }
        });

        // Creating timer
        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished) {
                // The pause, back, forward and exit handlers only set these flags, and the next
                // tick (at most 100 ms later) cancels the timer. Until then, timeRemaining keeps
                // the last value seen.
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // duration * 10 is 100, so a 10-second run maps onto 0–100. With 7,350 ms
                    // left, the text shows 7 (integer division) and progress is 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both preferences default to true when unset.
                if (sharedPref.getBoolean("pito", true)) { // BEEP
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String readText = ejercicioName;
                    ttsManager.initQueue(readText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so Back from MainActivity26 does not return here; the transition is
                // suppressed just before.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = this.findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Create custom dialog object
                Context context = Pause_26.this;
                // The dialog shows itself from its constructor; setting isPaused afterwards still
                // stops the countdown at the next tick.
                new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from running out while the
                // user shares.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting the GIF and timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String readText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(readText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el temporizador
                long timeRemainingcontinuar = timeRemaining;
                // Resuming starts a fresh timer from the last tick's remaining time, after
                // cancelling the earlier one. It needs isPaused and isCanceled cleared first, or
                // its first tick cancels it too.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingcontinuar, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // Same mapping as the first timer: milliseconds divided by 100 for a
                            // ten-second duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this finish plays the whistle and speaks the exercise
                    // name as "pito" and "voz" say.
                    public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) { // BEEP
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String readText = ejercicioName;
                                ttsManager.initQueue(readText);
                            }

                        progressBar.setProgress(0);
                        // Same hand-off as the first timer, including finishAffinity.
                        Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = this.findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the info and share handlers, pausing also announces itself by voice when
                // "voz" is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String readText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(readText);
                }
            }
        });

        ImageView atras = this.findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the pending tick cancels the timer and
                // onStop will not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String readText = ejercicio0Name;
                    ttsManager.initQueue(readText);
                }

                // Goes back to MainActivity25 with a plain finish, leaving the activities below in
                // the stack, unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_26.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView adelante = this.findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skips the rest and goes straight to MainActivity26, speaking the exercise name
                // but playing no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String readText = ejercicioName;
                    ttsManager.initQueue(readText);
                }

                Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    /**
     * Also runs on first display, when resumeOnStart is false, so only the GIF starts. The GIF
     * restarts even if the user had paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks the resume phrase
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running gets cancelled and flagged for resume; a user
        // pause or an exit leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Open custom dialog
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and the countdown stops at its next
        // tick.
        Context context = Pause_26.this;
        new DialogCerrarRutina(context);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back also dismisses it. The close and continue
            // buttons only dismiss too, leaving the countdown paused until the screen's own
            // continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so onStop does not arm a resume; the user
                    // lands on Clase13ActivityEntreno7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests a banner with DEVICE_ID listed as a test device. The listener is attached after
     * loadAd and both of its callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request for the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad for the banner ad.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView.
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
        // Forwards the activity lifecycle to the banner, whether or not an ad was ever requested
        // for it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
