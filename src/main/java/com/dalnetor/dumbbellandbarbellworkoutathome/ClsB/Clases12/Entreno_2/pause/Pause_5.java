/*
 * Runs a 70-second rest countdown before the next superset exercise. onCreate loads that
 * exercise's name, description and GIF, then starts a CountDownTimer that updates a text counter
 * and a progress bar every 100 ms. When the countdown ends, the screen plays a whistle and speaks
 * the exercise name, subject to the "pito" and "voz" settings, and opens MainActivity5. Pausing
 * works through the shared isPaused and isCanceled flags: each timer checks them on every tick and
 * cancels itself, while timeRemaining keeps the last tick so Continue can build a new timer from
 * there. onStop and onStart use resumeOnStart to suspend a running countdown while the screen is
 * hidden and resume it when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Default preferences holding the "pito" and "voz" switches, both read with a default of true,
     * so they are on until set otherwise.
     */
    private SharedPreferences sharedPref;
    /**
     * Separate preferences file, opened in mode 0 (private), that holds the subscription flags.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by every button that interrupts the countdown; the running timer sees it on its next
     * tick and stops.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so neither the timer nor onStop treats the countdown as
     * resumable.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the last tick that ran unpaused; Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name spoken when stepping back to the previous exercise.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Recuperar los valores de los suscripciones guardadas en las preferencias
    public boolean getSubscribeItemValueFromPref(String key){
        // A missing key reads as false, so an unrecorded subscription counts as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    //Guardar los valores de los suscripciones en las preferencias
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_superset);



        // The previous exercise's name, announced by the left button.
        ejercicio0Name = getResources().getString(R.string.barra_m2_8);

        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        // Asset file name, also passed to the detail screen.
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";

        final TextView textTitulo = this.findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; on IOException the view stays empty and the rest of
        // setup continues.
        try {
            // With AssetManager
            // Using apache commons-io
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView img = this.findViewById(R.id.ejer5);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView)this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Snapshots of the exercise fields, passed as extras to the detail screen.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before opening exercise details;
                // Continue restarts both.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the stored monthly flag is true; the inner checks only run in
        // that case and set the same visibility. Otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        final TextView textView0 = this.findViewById(R.id.textPausa);
        textView0.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 70-second rest.
        duration = Integer.parseInt("70");

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised here so speech is ready before the first button or finish event needs it.
        ttsManager.init(Pause_5.this);

        // 70 × 1000 = 70,000 ms, well within int range before widening to long.
        long durationMillis = duration * 1000;

        // Información del superset
        ImageView buttonInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and GIF before showing the superset info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_5.this);
            }
        });

        // Restar tiempo y moverse el circulo
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing is checked per tick, so a pause takes effect within one 100 ms interval,
                // and timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 42,900 ms shows "42".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Divides by duration × 10 = 700, giving a percentage of the full duration:
                    // 70,000 ms → 100, 35,000 ms → 50, under 700 ms → 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            // Cuando el tiempo llega al final
            public void onFinish() {
                // The whistle and the spoken name are independent switches; either, both or
                // neither may fire.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {

                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }

                // Forces an empty bar, because the last tick may have left a small value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back from MainActivity5 does not land on this pause screen.
                finishAffinity();
            }
        }.start();

        // Cerrar
        ImageView buttonCerrar = this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close-routine dialog and pauses the countdown while it is shown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before handing off to the share chooser, so the countdown does not run
                // out while the user is away.
                isPaused = true;
                Intent sendIntent = new Intent();
                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the app that
                // receives the store link.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Continuar
        ImageView buttonContinuar = this.findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces resuming before the timer restarts.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String utterance = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any existing timer first so two timers never tick at once, for example
                // when Continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded tick: a pause at 42,300 ms resumes showing 42
                // and runs the remaining time to the same finish.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Still divided by the full duration, so the bar continues from where
                            // it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's, this finish path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance = ejercicioName;
                            ttsManager.initQueue(utterance);
                        }

                        progressBar.setProgress(0);
                        // Same transition as the first timer: on to MainActivity5, clearing the
                        // stack beneath.
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        Pause_5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }


        });

        // Pausar
        ImageView buttonPausa = this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String utterance = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance);
                }
            }
        });

        //mover hacia atrás al ejercicio anterior
        ImageView buttonLeft = this.findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags stop the timer on its next tick; isCanceled also stops onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {

                    String utterance = ejercicio0Name;
                    ttsManager.initQueue(utterance);
                }
                // Goes back to the previous exercise screen without animation and removes this
                // pause screen.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });

        //mover hacia adelante al ejercicio siguiente
        ImageView buttonRight = this.findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the pause and announces the next exercise, as a finished
                // countdown would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so earlier activities in the task stay.
                finish();

            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, including its spoken phrase, to rebuild the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended; a manual pause stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // actions to do when Back Button is pressed

        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown.
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a title-less, transparent-background dialog asking whether to leave the
     * routine; constructing it is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // screen's Continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so onStop, which runs as this activity finishes,
                    // does not arrange a resume.
                    isCanceled = true;
                    Pause_5.this.finish();
                    // Returns to the routine's main screen after finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //setup Bottom banner
    private void setUpBottomBanner(){
        // The builder's addTestDevice call registers DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view; the null check covers an onCreate that
        // stopped before assigning the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad view while the activity is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
