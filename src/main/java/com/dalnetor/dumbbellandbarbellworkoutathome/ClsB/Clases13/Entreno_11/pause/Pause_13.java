/*
 * Runs a one-minute countdown before an exercise, with an animated GIF, a shrinking progress bar
 * and optional whistle and spoken cues, then opens MainActivity13. Every timer shares the fields
 * isPaused, isCanceled and timeRemaining: buttons, the close dialog and onStop set the flags, and
 * the running timer cancels itself on its next tick. The continue button starts a fresh timer from
 * timeRemaining. Left and right buttons stop the countdown and open MainActivity12 or
 * MainActivity13 at once. A bottom banner ad is loaded only when the monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Preference file that holds the subscription flags; the sound and voice toggles are read from
     * the default preferences instead.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;

    private GifImageView gifImageView;
    /**
     * Set by every control that stops the countdown; the running timer checks it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good (left, right, or exit in the dialog), so no
     * timer keeps ticking.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //fijar vertical

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        TextView tituloX = (TextView) findViewById(R.id.titulo);
        tituloX.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset can't be read, the exception is swallowed, the GIF view stays empty and
            // setup goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView img = (ImageView) findViewById(R.id.ejer13);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so the info listener below can use them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoClickable = (LinearLayout) findViewById(R.id.info);
        infoClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The countdown stops on its next tick; timeRemaining keeps the value the continue
                // button will use.
                isPaused = true;

                Intent intent1 = new Intent(Pause_13.this, DetailActCls.class);
                intent1.putExtra("titulo", titulo);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: the inner checks run only when it is true and
        // only repeat the hide, and when it is false the ad is set up whatever the other two flags
        // hold.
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


        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) toggles, both read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, so millisInFuture below is 60 * 1000 = 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);

        // Rotated 180 degrees so the bar is drawn reversed as it empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialized before any initQueue call made by the timers or buttons.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shows the info dialog; the countdown stays paused until continue is pressed.
                new DialogInfoClase9Entreno4(Pause_13.this);

            }
        });



        //set up the progressbar

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works by this check: the timer is not cancelled from outside, it cancels
                // itself here, so at most one more tick can arrive after a flag is set.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division floors: 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time to 0..100: with duration 60 the divisor is 600, so 60000
                    // ms gives 100, 30000 gives 50 and anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    //Esto es para el resume
                    timeRemaining = millisUntilFinished;
                }
            }


            public void onFinish() {

                // Plays the whistle unless the user turned it off.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the exercise that comes next, before switching screens.
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);

                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0); //cambiar entre pantallas sin animacion
                // Closes this activity together with those below it in the task, so back from the
                // exercise screen does not return here.
                finishAffinity();

            }

        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the confirm dialog and pauses; the dialog's continue and close
                // buttons dismiss it without restarting the timer.
                new DialogCerrarRutina(Pause_13.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Pauses first so the countdown does not run out while the share chooser is open.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue when voice is enabled.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Resume the timer
                isPaused = false;
                isCanceled = false;
                long time2 = timeRemaining;


                // Cancels the previous timer so that pressing continue while the countdown is
                // running does not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behavior as the first timer, but it starts from the
                // remaining time; progress is still divided by duration * 10, so resuming at 30000
                // ms shows 50 rather than a full bar.
                countDownTimer = new CountDownTimer(time2, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            //Esto es para el resume
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        Intent i2 = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(i2);
                        overridePendingTransition(0, 0); //cambiar entre pantallas sin animacion
                        // Same exit as the first timer: the next exercise screen replaces the
                        // whole task.
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The pause itself takes effect on the timer's next tick; this only announces it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }



            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags stop the timer for good, since continue is no longer reachable once
                // this screen finishes.
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise before this pause, matching the screen about to open.
                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }



                Intent i = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0); //cambiar entre pantallas sin animacion
                // Only this activity finishes here, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and goes straight to the exercise, like onFinish
                // but without the whistle.
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0); //cambiar entre pantallas sin animacion
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, which balances the stop in
        // onStop.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after the app returns also speaks
            // the resume cue and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; if the user had paused or left, resumeOnStart stays
        // false and nothing restarts later.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as flagged, so no tick or finish can arrive while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the confirm dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also closes the dialog, again without resuming
            // the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //crea las variables
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so the paused timer stays stopped before the
                    // activity finishes.
                    isCanceled = true;

                    finish();

                    // Returns to the routine screen instead of the exercise sequence.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));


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

    /**
     * Setting google admob ad
     */
    private void setUpBottomBanner() {

        // The request names DEVICE_ID as a test device; the listener below has empty callbacks.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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

        if (mBottomBanner != null) {
            // Guarded by a null check because findViewById may return null; the calls are
            // forwarded even when the banner was hidden for subscribers.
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
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
