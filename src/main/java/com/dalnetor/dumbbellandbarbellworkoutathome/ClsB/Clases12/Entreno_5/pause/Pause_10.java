/*
 * Runs one rest step in a timed workout sequence: it shows the upcoming exercise with its GIF,
 * runs a 60-second countdown, and when the countdown ends opens MainActivity10 for that exercise.
 * The left and right buttons jump to MainActivity9 or MainActivity10 at once. The countdown is
 * coordinated through shared flags: isPaused and isCanceled are checked on every 100 ms tick and
 * make the timer cancel itself. timeRemaining records the last tick so the continue button can
 * start a fresh timer from that point, and resumeOnStart lets onStop and onStart pause and resume
 * across backgrounding. Subscription flags in a private preferences file decide whether banner and
 * interstitial ads appear, while sound and voice switches come from the default preferences.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * Name of the private preferences file holding the subscription flags, separate from the
     * default preferences used for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName; // obtener nombre ejercicio actual
    String ejercicio0Name; // obtener anterior nombre ejercicio

    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Set by every control that interrupts or leaves the countdown; a running timer reads it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good, so onStop does not arrange a resume and a
     * restarted timer is not needed.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick, used as the length of the timer the
     * continue button creates; it stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    /**
     * Set to 60 in onCreate and used for both the timer length (60 * 1000 ms) and the progress
     * scale.
     */
    private int duration; //duration in seconds
    private TTSManager ttsManager = null; //Texto a voz utility
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and restart the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // fix orientation
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        /* ********************************************************** Ejercicio*/

        ejercicio0Name = getResources().getString(R.string.barra_m7_5); // obtener anterior nombre ejercicio
        // ejercicio0Name is the exercise before this rest, spoken by the left button;
        // ejercicioName is the one that follows, spoken when the countdown ends or right is
        // pressed.
        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        ejercicioGif = "barra_m7_22.gif";
        // The video id is passed unchanged to the detail screen along with the title, description
        // and GIF name.
        ejercicioVideo = "G82bd1oOk1E";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /* ********************************************************** GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBytes;
        // If the asset cannot be read, the GIF view stays empty and the rest of the screen still
        // builds.
        try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /* ********************************************************** Nombre Categoria*/

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        /* ********************************************************** Boton INFO*/

        final String titulo2 = ejercicioName;
        // These local copies are final because the anonymous click listener below captures them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pausing before leaving means the timer cancels on its next tick and
                        // onStop finds isPaused already set, so after returning the countdown
                        // stays stopped until continue is pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo2);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        /* ************************************************************** Admod */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Mostrar o no Admod depende si esta o no subcrito

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthlyId flag decides the outcome: when it is true the banner is hidden
            // whatever biyearlyId and yearlyId hold, and when it is false the banner is requested
            // regardless of the other two.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {//entra si es verdadero q que se subscribio
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /* ********************************************************** Texto prepararse*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /* ********************************************************** Temporizador*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This parses to 60 seconds, so progreso below becomes 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite end as progress
        // drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The speech engine is initialised here, before any of the speak calls made by the timer's
        // end and the buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 fits in an int, so the int multiplication done before widening to long does
        // not overflow.
        long progreso = duration * 1000;

        /* *********************************************************************************************
         *
         *************************************** boton info **********************************************
         * *************************************************************************************************/

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the routine info dialog on top; closing that dialog does not
                        // resume the timer.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClase9Entreno12(Pause_10.this);
                    }
                });

        /* *********************************************************************************************
         *
         *************************************** timer preparar **********************************************
         * *************************************************************************************************/

        countDownTimer = new CountDownTimer(progreso, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si la animación está en pausa
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows 59 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (600) turns the remaining ms into a percentage of
                    // the full 60 s, for example 30000 / 600 = 50 and 60000 / 600 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself on the first tick after a pause or cancel, so
                    // timeRemaining keeps the value from the last tick before the flag was set, at
                    // most about 100 ms stale.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reproducir sonido de pito al finalizar la cuenta regresiva
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and the voice follow the "pito" and "voz" switches in the
                    // default preferences, and both count as on when never set.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir nombre del ejercicio
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                // Opens the exercise screen with no transition animation; finishAffinity then
                // closes this activity together with the activities below it in the task that
                // share its affinity.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /* *********************************************************************************************
         *
         *************************************** X EXIT **********************************************
         * *************************************************************************************************/

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Constructing the dialog shows it; the flags are set in the same click,
                        // before any further tick runs, so the countdown stops while the dialog is
                        // up.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        /* *********************************************************************************************
         *
         ************************************** BOTON MENU 3 OPCIONES *************************************************
         * *************************************************************************************************/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown and the GIF, then opens a chooser to send a
                // plain-text store link through another app.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        /* ********************************************************************************************* 
         *                             Evento Boton CONTINUE / PASE
         * ************************************************************************************************* */
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reproducir nombre del ejercicio solo si el switch "voz" está activado
                        if (sharedPref.getBoolean("voz", true)) {
                            // Reproducir ¡Sigue Así!
                            String back = getResources().getString(R.string.sn_weiter);
                            // The resume phrase is queued before the timer restarts, so it is
                            // spoken as the countdown picks up again.
                            ttsManager.initQueue(back);
                        }

                        // Reanudar el Gif
                        gifImageView.startAnimation();
                        // Both flags must be cleared before the new timer starts, otherwise its
                        // first tick would see them and cancel it at once.
                        isPaused = false;
                        isCanceled = false;

                        // Reanudar el temporizador desde el tiempo pausado
                        long remainingTime = timeRemaining;
                        // The old timer is cancelled so only one timer updates the views; if
                        // continue is pressed while the first timer is still running, both would
                        // otherwise reach onFinish and open MainActivity10 twice.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The timer restarts from the saved timeRemaining: paused at 42300 ms, it
                        // runs 42.3 s more, and because progress still divides by the full
                        // duration the bar resumes at 42300 / 600 = 70.
                        countDownTimer = new CountDownTimer(remainingTime, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Verificar si la animación está en pausa
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                // These are the same end steps as the first timer, so reaching
                                // zero after a resume behaves the same as finishing without a
                                // pause.
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String ejercicio = ejercicioName;
                                    ttsManager.initQueue(ejercicio);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();

                            }
                        }.start();
                    }
                });

        /* *********************************************************************************************
         *
         *************************************** Pausar Musica en el Entreno **********************************************
         * *************************************************************************************************/

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the countdown and the GIF are paused; the spoken pause message is
                        // queued if voice is on, and continue resumes from timeRemaining.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            // Reproducir ¡Pausada la musica!
                            String musicPausa = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(musicPausa);
                        }


                    }
                });

        /* *********************************************************************************************
         *
         *************************************** Botones Next y Prev **********************************************
         * *************************************************************************************************/

        ImageView left = (ImageView) findViewById(R.id.left);
        // This left button goes back to MainActivity9 and announces the
        // previous exercise.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reproducir nombre del ejercicio anterior
                isPaused = true;
                // Setting isCanceled also stops onStop, which runs as this screen leaves, from
                // marking the countdown for resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameOfrutina = ejercicio0Name;

                    ttsManager.initQueue(nameOfrutina);
                }

                // finish() closes just this screen, unlike the finishAffinity used when the
                // countdown completes.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView next2 = (ImageView) findViewById(R.id.right);
        // Right skips the rest of the countdown and goes straight to MainActivity10, announcing
        // the upcoming exercise the same way the timer's end does.
        next2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reproducir nombre del ejercicio
                isPaused = true;
                // These are the same flags as the left button, so the abandoned timer cancels
                // itself on its next tick and nothing resumes it.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameOfrutina = ejercicioName;

                    ttsManager.initQueue(nameOfrutina);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        /********************************************************************************************
         **************************** Interstitial *************************************************
         * *************************************************************************************************/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources, so it can differ between build resources
        // without code changes.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new interstitial is requested after each close, so a later exit can show an ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts at creation, so an ad may be ready by the time the user exits the
        // routine.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // Restarts the GIF; a countdown paused by onStop resumes, one the user paused stays stopped
        // while isPaused is set.
        super.onStart();
        // Resumir el Gif cuando la Activity vuelve a estar en primer plano
        gifImageView.startAnimation();
        // performClick runs the continue handler in full, so it also speaks the resume phrase when
        // voice is on and restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by
        // the user or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here directly instead of waiting for its next tick to notice
            // the flag.
            countDownTimer.cancel();
        }
        // Pausar el Gif cuando la Activity entra en segundo plano
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the exit confirmation and pauses the
        // countdown in the same way as the close icon.
        DialogCerrarRutina dialog1 = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request is built with DEVICE_ID as a test device; loading is asynchronous, and
     * onAdClosed chains the next load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog that is shown as soon as it is constructed; as an inner class it
     * can reach the activity's flags, interstitial and preferences.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X icon and the Continuar button only dismiss the dialog; isPaused stays true, so
            // the countdown remains stopped until the on-screen continue button is pressed.
            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The routine screen is started before the ad is shown and before this
                            // activity finishes.
                            Intent openMain = new Intent(getApplicationContext(), Clase12ActivityEntreno5.class);
                            startActivity(openMain);

                            // As with the banner, the monthlyId flag alone decides the outcome:
                            // when it is true no ad is shown whatever the inner checks find, and
                            // when it is false the interstitial is shown.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {//entra si es verdadero q que se subscribio
                                    }
                                }
                            } else {
                                mInterstitialAd.show();
                            }
                            // isCanceled keeps onStop, which runs after finish, from arranging a
                            // resume of the already paused timer.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty, so the
     * listener changes nothing.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, even when it was hidden and never loaded.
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
