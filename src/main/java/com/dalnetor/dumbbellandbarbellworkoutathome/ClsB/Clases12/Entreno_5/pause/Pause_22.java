/*
 * Runs a 60-second get-ready countdown before an exercise, showing its title and GIF, then opens
 * MainActivity22 when time runs out. onCreate builds all the state: it reads the exercise strings
 * and checks stored subscription flags to decide whether to load a banner ad. It also starts a
 * CountDownTimer whose ticks update the text and progress bar and record timeRemaining. Pause,
 * info, share, close, back and navigation actions halt the countdown only by setting isPaused or
 * isCanceled. The continue button rebuilds the timer from timeRemaining, and onStop/onStart reuse
 * that path by clicking it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    /**
     * Halts the countdown at its next tick. Every interrupting action sets it, and only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving (skip, previous exercise, exit dialog), so onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Countdown length in seconds; it also scales the progress value computed in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences holding the "pito" flag that gates the whistle and the "voz" flag that
     * gates spoken cues. Both read as true when absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    /**
     * Name announced when the left button goes back to MainActivity21.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * Asset file name of the GIF, loaded in onCreate and passed on to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    
    /**
     * Preference file for purchased subscription flags, kept apart from the default preferences
     * used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * SharedPreferences getter
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * SharedPreferences Editor getter
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get the Item value from preference by key.
     * @param key which value needs to be fetched
     * @return value of the key
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        // Absent keys read as false, so a subscription counts as active only once it has been
        // saved as true.
        boolean value = getPreferenceObject().getBoolean(key, false);
        return value;
    }

    /**
     * Update the item value to preference using key.
     * @param key The key which needs to be updated
     * @param value value to be updated
     */
    public void saveSubscribeItemValueToPref(final String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked; a rotation would recreate the activity, and onCreate would start a
        // fresh 60-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m6_10);
        ejercicioName = this.getResources().getString(R.string.man_m6_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and given to the view as bytes. If the asset cannot be
        // read, the exception is swallowed and the screen continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconEjercicio = (ImageView) findViewById(R.id.ejer22);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // ----------- Se especifica que ejercicio se ha clickeado -------------------- //
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown. Because isPaused is already set when
        // onStop runs, it does not resume on return until continue is pressed.
        LinearLayout boton = (LinearLayout) findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_22.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is stored as true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds, giving segundos = 60000 ms for the first timer.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so its filled part shrinks toward the opposite end
        // as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call from the timers or buttons.
        ttsManager.init(this);


        long segundos = duration * 1000;

        // ------------------------------- DIALOG INFO ------------------------------------ //
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(Pause_22.this);
            }
        });


        // Counts 60000 ms with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(segundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and stops itself, so a pause takes effect within one
                // 100 ms tick. timeRemaining keeps the value from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 to give a percentage. With duration 60, 30000 ms
                    // gives 30000 / 600 = 50 and the full 60000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice both default to on when the settings have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity22 does not return here.
                finishAffinity();
            }
        }.start();



        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation. The countdown is paused meanwhile, and dismissing
                // the dialog does not resume it.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    // Pauses first because the chooser covers the screen; onStop then finds
                    // isPaused set and does not queue an automatic resume.
                    Intent mIntent = new Intent(Intent.ACTION_SEND);
                    mIntent.setType("text/plain");
                    mIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(mIntent, "Share with"));
                }
            });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cue is spoken first. The flags are then cleared so the new timer's ticks are
                // not cancelled straight away.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resumes the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old instance keeps two timers from running if continue is
                    // pressed while the countdown is still going.
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining. For example, paused at 42300 ms, the new timer
                // counts 42300 ms and the bar resumes at 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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

                        // Same ending as the first timer, so a resumed countdown reaches
                        // MainActivity22 exactly like an uninterrupted one.
                        Intent i = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pressing pause while already paused speaks the cue again.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not arrange a resume for
                // this closing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, whose screen MainActivity21 opens next.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so activities below this one stay in the
                // task.
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the countdown and goes straight to MainActivity22, the
                    // same destination as a finished countdown.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including after a user pause, so the GIF animates again even while
        // the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so the rebuilt timer and spoken
            // cue match a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once, without waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same confirmation dialog as the close button.
        new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Callers create it with
     * new and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the close and continue buttons do; none
            // of these resume the countdown.
            dialog.setCancelable(true);

            // ********************** COLOR DE TRANSPARENCIA DEL CUADRO DE DIALOGO ********************** //
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            // *********** BOTON CERRAR CUADRO, Y LOS DE "SI" Y "NO" **********//

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from scheduling a resume before this screen finishes
                    // and Clase12ActivityEntreno5 opens.
                    isCanceled = true;
                    Pause_22.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // ********* MOSTRAR EL CUADRO DE DIALOGO **********//
            dialog.show();
        }
    }




    // ********************************************************* BANNER ********************************************************** //
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing here.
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
        // The banner still gets lifecycle calls when hidden for subscribers, because only its
        // visibility was changed.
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
