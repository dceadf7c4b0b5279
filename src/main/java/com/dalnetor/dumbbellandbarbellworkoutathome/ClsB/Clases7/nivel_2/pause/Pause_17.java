/*
 * Runs a 70-second rest countdown before a superset exercise and then opens the exercise screen,
 * with an optional whistle and spoken exercise name. One CountDownTimer at a time updates the
 * timer text and a progress bar every 100 ms. Pausing only sets the isPaused or isCanceled flag,
 * and the running timer cancels itself on its next tick. Continuing builds a fresh timer from the
 * saved timeRemaining. onStop and onStart use resumeOnStart to stop a running countdown in the
 * background and resume it on return. The bottom banner ad loads only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to the previous screen, and ejercicioName is the
     * exercise that follows this rest; the other three are passed on to the detail screen.
     */
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioVideo,
            ejercicioGif;

    /**
     * Shared by every click handler and both timers; each tick checks these flags, so setting
     * either one stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuing restarts the countdown from
     * here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Rest length in seconds, also used as the divisor that scales the progress bar.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Private preferences file (mode 0) that holds one boolean per subscription id.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Returns false for an id that was never saved, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String idKey) {
        final SharedPreferences prf = getPreferenceObject();
        return prf.getBoolean(idKey, false);
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        final SharedPreferences prf = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return prf.edit();
    }
    /**
     * commit() writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String idKey, boolean value) {
        final SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(idKey, value);
        edit.commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name  = getResources().getString(R.string.barra_m6_6);
        ejercicioName  = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m6_8);
        ejercicioGif  = "barra_m6_8.gif";
        ejercicioVideo  = "w8tq3-9aLWc";


        //title
        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is dropped and the view is left without
        // the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //IconoEjercicio
        ImageView ejer17 =  findViewById(R.id.ejer17);
        ejer17.setImageResource(R.drawable.ic_ejercicios);
        ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //IconoSuperset
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        //info
        final String
                title = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; on return it stays paused until
        // continuar is pressed, because onStop sees isPaused and does not arm resumeOnStart.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            // Only reached when none of the three subscription flags is true.
            setUpBottomBanner();
        }
        //preparate
        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 seconds gives 70000 ms for the first timer.
        final long t = duration * 1000L;

        //info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Only pauses the animation and the countdown and builds the superset info dialog; nothing
        // here resumes the timer afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_17.this);

            }
        });

        //progressBar
        countDownTimer = new CountDownTimer(t, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When a flag is set, this tick skips the UI update and cancels the timer, so
                // timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0–100: 70000 / (70 * 10) = 100, and 35000 / 700
                    // = 50. The text shows whole seconds truncated, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // Save time remaining
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Plays the whistle and speaks the next exercise only when each preference allows
                // it, then moves to the exercise screen.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so going back from the exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //onClick buttonClose
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the close dialog is open; its dismiss buttons do not
                // restart it.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                final String textoCompartir = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // Pauses the countdown and opens the system chooser with a plain-text link to the
                // app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir );
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the "continue" phrase before resuming. onStart also triggers this handler
                // through performClick, so a return from the background speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false; // Cancelar el cancelado

                // timeRemaining is still 0 if no unpaused tick has run yet, and a timer built from
                // it has no time left.
                long t = timeRemaining;
                // Each press of continue starts a fresh timer for the remaining time; the previous
                // timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it runs only for the
                // remaining time. The progress scale still uses the full duration, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(t, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;  // Save time remaining
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag changes here; the running timer notices it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //ejercicioanterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that a tick still pending before the activity closes
                // cancels the timer instead of updating the UI.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the finishAffinity used when the countdown ends.
                finish();
            }
        });

        //saltarpausa
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping the rest goes straight to the next exercise screen with no whistle; the
                // exercise name is still spoken if voice is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * Builds and shows a close-routine dialog as soon as it is constructed; callers keep no
     * reference to it. It reads and writes the activity's isCanceled field.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Both the close icon and the continue button only dismiss the dialog, leaving the
            // countdown paused.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown canceled, closes this screen and opens the level's class
                    // list.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase7ActivityNivel_2.class));
                }
            });
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Restarts the GIF each time the screen becomes visible, including the first launch. It
     * replays the continuar click only when onStop interrupted a running countdown.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * A countdown that is already paused or canceled is left alone, so returning to it does not
     * resume it automatically.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and it pauses the countdown just like
        // the close button.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //banner
    private void setUpBottomBanner() {

        // Builds the ad request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Neither callback does anything, so loading or closing an ad does not change the screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Forwards the activity's resume to the banner so it restarts its ad processing.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Forwards the pause so the banner stops its processing while the activity is not in the
     * foreground.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner together with the activity.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
