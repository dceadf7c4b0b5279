/*
 * Runs a 70-second "get ready" countdown before a barbell exercise, showing the exercise title, an
 * animated GIF from the app assets and a rotated progress bar, with an optional bottom banner ad.
 * Each timer tick reads the shared isPaused and isCanceled flags: while both are false it updates
 * the text, the bar and timeRemaining, otherwise it cancels itself. Pause, info, share, close and
 * back set isPaused, and the continue button (also fired from onStart after onStop) replaces the
 * timer with a new one built from timeRemaining. When a timer finishes, it optionally whistles and
 * speaks the exercise name, opens MainActivity13 and finishes the task's activities. The left and
 * right arrows set both flags and jump to MainActivity12 or MainActivity13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it is also the divisor base that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;
    /**
     * True whenever the countdown should not advance; ticks that see it cancel the running timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for another workout screen, so ticks stop and onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, so a resume starts from the last shown value
     * rather than from the moment of the click.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes just the countdowns the
     * user did not pause on purpose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    //SHARED PREFERENCE
    public static final String PREF_FILE = "MyPrfDB";

    //ADS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this store holds the subscription flags, separate from the
        // default preferences that hold the sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Gets the state of Remove Ads Feature from Shared Preference.
     *
     * @return true if Remove Ads, false otherwise.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so the ad is shown until a subscription flag
        // has been stored as true.
        return pref.getBoolean(item,false);
    }

    /**
     * Save the state of Remove Ads Feature to Shared Preference.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item,value);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //evitar girar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The name of the previous exercise, spoken only when the left arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_5);
        ejercicioGif = "barra_m3_5.gif";
        ejercicioVideo = "_aokq5sk1fw";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset can't be opened the
            // exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //ORDEN EJERCICIO
        final ImageView ej = findViewById(R.id.ejer13);
        ej.setImageResource(R.drawable.ic_ejercicios);
        Context context = getApplicationContext();
        ej.setColorFilter(ContextCompat.getColor(context, R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        final LinearLayout linearInfo = findViewById(R.id.info);
        // These final copies are what the anonymous listener captures and passes as extras to the
        // detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses animation
                gifImageView.stopAnimation();
                // The detail screen hides this one, but because isPaused is already true onStop
                // leaves resumeOnStart false, so the countdown stays paused on return until
                // continue is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //GONE ADS
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The sound and voice switches ("pito" and "voz") are read from the default preferences,
        // and both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses animation
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet= new DialogInfoGiantSet(Pause_13.this);
            }
        });

        //TIMER

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 seconds becomes 70000 ms, ticked every 100 ms.
        long durationMillis =duration*1000L;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect on the next tick, up to 100 ms after the click, when this
                // branch cancels the timer instead of updating the screen.
                if(!isPaused&&!isCanceled) {
                    // Integer division truncates, so 69950 ms left shows as "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 700 here, so 70000 ms left gives 100, 35000 ms gives 50 and
                    // 0 ms gives 0, a 0 to 100 scale of time still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // The whistle and the spoken name are both queued before navigation, so they play
                // as the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity13 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself; the reference is not used
                // again.
                final DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_13.this);

                // Pauses animation
                gifImageView.stopAnimation();
                // Dismissing the close dialog does not clear this flag, so the countdown stays
                // paused until the continue button is pressed.
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses animation
                gifImageView.stopAnimation();
                // Setting isPaused before the chooser opens keeps onStop from arranging an
                // automatic resume when the share sheet hides this screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }

        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // This timer plays the whistle on finish if "pito" is on, and it announces the next
                // exercise if voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioNameToSpeak);
                }
                // Resumes animation
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                // The new timer runs only for what was left, but progress still divides by the
                // full duration, so the bar continues from where it stopped instead of restarting
                // at 100.
                long durationMillis =timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled first so two timers never update the same
                    // views; this also covers an onStart resume after onStop already cancelled it.
                    countDownTimer.cancel();
                }
                // Same tick and finish handling as the first timer; both must be kept in step when
                // either is changed.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                          cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses animation
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer is cancelled by its next tick, and
                // timeRemaining keeps the value continue will resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNameToSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from scheduling a resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name before returning to its screen.
                    final String ejercicioNameToSpeak = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNameToSpeak);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces the same exercise the countdown would have
                    // announced, and opens the same screen.
                    final String ejercicioNameToSpeak = ejercicioName;
                    ttsManager.initQueue(ejercicioNameToSpeak);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart(){
        super.onStart();
        // Starts animation
        gifImageView.startAnimation();
        // Cleared before the simulated click so a later stop and start cycle is decided afresh by
        // onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to resume, so resuming this way also speaks the continue
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user paused, or one already leaving the screen, is left as it is; only a
        // running one is stopped and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pauses animation
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){
        // super is not called, so back never leaves directly; it pauses and asks through the close
        // dialog instead.
        final DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_13.this);
        // Pauses animation
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * A helper whose constructor alone builds, wires and shows the confirmation dialog; it holds
     * no state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog((context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, all of which leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialogo=  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any timer that is still running from updating views while
                    // this activity finishes and the workout list opens.
                    isCanceled = true;
                    finish();
                    Intent myIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(myIntent);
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

    //BANNER
    private void setUpBottomBanner() {

        // The request registers the DEVICE_ID constant as a test device before loading the banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
