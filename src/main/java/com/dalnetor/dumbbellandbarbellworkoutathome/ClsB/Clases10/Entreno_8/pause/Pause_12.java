/*
 * Runs a 60-second rest screen between two exercises of a workout, showing the next exercise's GIF
 * from assets, a countdown in text and on a progress bar, and controls to pause, resume, step
 * back, skip ahead, share, view details or quit. A custom CountDownTimer drives the display, and
 * the shared flags isPaused and isCanceled tell each tick whether to go on or cancel itself.
 * timeRemaining keeps the last tick so the resume button can start a new timer for what is left,
 * and onStop/onStart use resumeOnStart to halt and restore a running countdown. When a countdown
 * ends it may whistle and speak the exercise name, depending on the "pito" and "voz" default
 * preferences, then opens MainActivity12. A bottom banner and an interstitial are used only when
 * none of the monthly, biyearly or yearly subscription flags in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Shows whole seconds left, refreshed on each accepted tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Rest length in seconds; used for the timer length and as the base of the progress divisor.
     */
    private int duration;

    private GifImageView gifImageView;
    /**
     * Spoken on skip-forward and when the countdown ends.
     */
    String ejercicioName;
    /**
     * Spoken when stepping back to MainActivity11; it reads the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Any interrupting control sets this, and the next tick then cancels the timer; only the
     * resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (back, forward, quit dialog) so a tick still pending stops the
     * timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, which is the length of the timer the resume
     * button builds; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself halted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" and "voz" switches, separate from the MyPrfDB
     * subscription file.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Preference file in which the subscription booleans are read by key.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Get Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Preferences editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never written, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Layout
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource, so back and forward speak the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        //Textview nombre del Ejercicio
        TextView nombreEjer = findViewById(R.id.titulo);
        nombreEjer.setText(ejercicioName);

        //Cargar el GIF desde assets
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the rest runs with an
        // empty GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageViewSoloNumero = findViewById(R.id.ejer12);
        imageViewSoloNumero.setImageResource(R.drawable.ic_ejercicios);
        imageViewSoloNumero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //Textview descripción
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the details pauses the rest: the running timer cancels itself on its next tick
        // and stays stopped until resume is pressed.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Se detiene la imagen
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any of the three subscription flags is true; only when all are
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }

            }
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Initialize the sharedPref variable
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Split at a space and the first token parsed, so "60" yields 60 seconds.
        String duration = "60";

        duration = duration.split(" ")[0];
        this.duration = Integer.parseInt(duration);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as it counts down.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Iniciar clase TTS
        ttsManager = new TTSManager();
        ttsManager.init(Pause_12.this);

        //Metodo del Textview del Contador del Descanso o Pausa mientras se realiza la Actividad

        final long interval = 100;

        // 60 s × 1000 = 60000 ms; with the 100 ms interval that gives about 600 ticks.
        final long timerLenght = this.duration * 1000;

        //Boton Detalle de rutina
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Se detiene la imagen
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_12.this);
            }
        });

        // Started at once, so the rest begins as soon as the screen is created.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timerLenght, interval) {

            public void onTick(long millisUntilFinished) {
                // The timer stops only through this check; cancelling leaves timeRemaining at the
                // last value written.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress in the range 0..100 of the total duration
                    int progress = (int) (millisUntilFinished / (Pause_12.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both sound switches default to true when the preference has never been set.
                Boolean getPitoValue = sharedPref.getBoolean("pito", true);

                if (getPitoValue) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                Boolean getSnValue = sharedPref.getBoolean("voz", true);

                if (getSnValue) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                // Start next activity
                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Administrar Botón de cerrar rutina o clase
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself; the reference is not used
                // again.
                DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                //Se detiene la imagen
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Se detiene la imagen
                gifImageView.stopAnimation();
                isPaused = true;

                //Compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //Administrar Botón de pause y resumen
        final ImageView buttonResume = findViewById(R.id.continuar);
        // Resume clears both flags, cancels any old timer and starts a new one from timeRemaining;
        // e.g. paused at 42300 ms, the new timer runs 42300 ms and progress restarts at 42300/600
        // = 70.
        buttonResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Boolean getSnValue = sharedPref.getBoolean("voz", true);

                if (getSnValue) {
                    String b = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(b);
                }

                //Se inicia el gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Captured before the new timer exists, which then keeps updating timeRemaining so
                // a later pause resumes correctly.
                final long timeRemain = timeRemaining;
                // Cancelling first keeps two timers from ticking at once if resume is pressed
                // while one still runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemain, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress in the range 0..100 of the total duration
                            int progress = (int) (millisUntilFinished / (Pause_12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and speech, then
                    // MainActivity12 with finishAffinity.
                    public void onFinish() {

                        // Start next activity
                        Boolean getPitoValue = sharedPref.getBoolean("pito", true);
                        if (getPitoValue) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        Boolean getSnValue = sharedPref.getBoolean("voz", true);
                        if (getSnValue) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        //Administrar Botón de pause y resumen
        ImageView buttonPause = findViewById(R.id.pausa);
        // Pause only sets the flag and speaks; the countdown actually stops at the next tick,
        // within about 100 ms.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Se detiene la imagen
                gifImageView.stopAnimation();
                isPaused = true;

                Boolean getSnValue = sharedPref.getBoolean("voz", true);

                if (getSnValue) {
                    String b = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(b);
                }
            }
        });

        //Administrar Botón backward atrás
        ImageView buttonBackward = findViewById(R.id.left);
        buttonBackward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the timer stops on its next tick even though finish does
                // not cancel it directly.
                isPaused = true;
                isCanceled = true;

                Boolean getSnValue = sharedPref.getBoolean("voz", true);

                if (getSnValue) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Goes back to MainActivity11 and finishes only this activity, unlike the timer's
                // finishAffinity.
                final Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Administrar Botón forward siguiente
        ImageView buttonForward = findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Boolean getSnValue = sharedPref.getBoolean("voz", true);

                if (getSnValue) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips the rest of the rest and opens MainActivity12 straight away.
                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Administrar interstice ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Ad unit id is read from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed a new one is requested, so one can be ready for the
        // next quit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Generate Interstitial First
                requestNewInterstitial();
            }
        });

        //init first interstitial ad
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF and, if onStop halted a running countdown, replays the resume button's
     * click.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again after onStop stopped it. A
        // countdown paused by onStop resumes too; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume path, including the "sn_weiter" speech when "voz" is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is still running; one the user paused already has isPaused
        // true and is left alone.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Quit-confirmation dialog: leaving opens Clase10ActivityEntreno8, shows the interstitial to
     * non-subscribers and finishes; dismissing keeps the rest paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            //Asignar el color transparente a la vista y permitir que cierre el cuadro de dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnclose = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);

            btnclose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until
                    // resume is pressed.
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    //Intent a la clase
                    final Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno8.class);
                    // The next screen is started before the interstitial is shown over it.
                    startActivity(intent);

                    //Revisar si tiene subs, sino mostrar interstice
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    //Detener pausa o descanso timer
                    isCanceled = true;

                    dialog.dismiss();
                    // finish closes only this activity, leaving the started
                    // Clase10ActivityEntreno8 in place.
                    finish();
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving; super.onBackPressed is not called, so
        // back alone never closes the screen.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_12.this);
        //Se detiene la imagen
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked with the test device id and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only for users with no subscription flag set.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request is sent before the listener is attached; both listener methods are empty.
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

    /**
     * Resumes the banner in step with the activity; the null check covers a banner view missing
     * from the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
