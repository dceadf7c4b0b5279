/*
 * Runs a 90-second rest countdown before an exercise. It shows the exercise title, its animated
 * GIF, a progress bar and a seconds readout, then opens MainActivity5. The countdown is a
 * CountDownTimer whose ticks read the shared isPaused and isCanceled flags: any button that sets
 * either flag makes the timer cancel itself on its next tick, and the continue button starts a
 * fresh timer from the saved timeRemaining. onStop and onStart use resumeOnStart to halt a running
 * countdown when the screen leaves view and to resume it on return by clicking the continue
 * button. Whistle and voice cues follow the "pito" and "voz" default preferences, while
 * subscription flags in a separate preference file decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * ejercicioName is the title, goes to the detail screen and is spoken when moving to
     * MainActivity5; ejercicio0Name is spoken only when the left arrow returns to MainActivity4.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets both the starting millis and the progress divisor, so
     * changing it keeps the bar starting at 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Passed to addTestDevice in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Private preference file for the subscription flags, separate from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by every control that halts or leaves the countdown; a running timer cancels itself on
     * its next tick once this is true, and only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only by the side arrows and the dialog's exit button, which leave the screen; onTick
     * treats it the same as a pause.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, so it trails real time by at most one 100
     * ms tick; the continue handler restarts from it. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes what the
     * system stopped but never what the user paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE; every call opens the same named file through the application
     * context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never written reads as false, so users count as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, and its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);
        
        //------------------------------------------------------------------------------------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.barra_m6_8);
        // The title, description, GIF asset name and video id are fixed for this screen and are
        // copied into final locals below for the info listener.
        ejercicioName = getResources().getString(R.string.man_m6_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_4);
        ejercicioGif = "man_m6_4.gif";
        ejercicioVideo = "U-Hzliwoxcs";

        // Acceder a los elementos por su Id.
        TextView titulo = findViewById(R.id.titulo);
        // Modificar la propiedad del elemento.
        titulo.setText(ejercicioName);

        // The whole GIF is read from assets into memory. An IOException leaves the view without
        // content, and the later start and stop calls still run on it.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //----------------------------------------------------------------

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it fully in the red colour resource.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView seminicio = findViewById(R.id.image);
        seminicio.setImageResource(R.drawable.clases_b_07);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick.
        // Because the flag is already set when onStop runs, resumeOnStart stays false, and the
        // user must tap continue after coming back.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //----------------------------------------------------------------

        /*** sólo mostrar anuncios si el usuario actual no está suscrito ***/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set; otherwise setUpBottomBanner requests
        // an ad.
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

        //----------------------------------------------------------------

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, a different store from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it drains in the mirrored direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The manager gets this activity once here and is later fed phrases through initQueue.
        ttsManager.init(this);

        //----------------------------------------------------------------
        long length = 1000;
        // 90 seconds times 1000 gives a starting time of 90000 ms.
        long timeLeft = duration * length;

        //----------------------------------------------------------------
        // BOTÓN DE AYUDA/INFORMACIÓN
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only sets isPaused so the timer stops on its next tick; nothing in this handler
                // clears it again.
                gifImageView.stopAnimation();

                isPaused = true;
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_5.this);
            }
        });

        //----------------------------------------------------------------
        // CUENTA ATRAS DEL CONTADOR
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            // Each 100 ms tick either updates the display or, once a pause or cancel flag is set,
            // cancels this timer, so pausing never has to touch the timer directly. Progress is
            // millis divided by duration*10: with 90 s the divisor is 900, so 90000 ms gives 100,
            // 45000 gives 50 and 899 gives 0.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 89950 ms shows 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int pr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pr);
                    // Saved only while running, so a paused timer keeps the value from its last
                    // active tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both the whistle and the voice default to on when the preferences were never
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes activities below this one in the task that share its
                // affinity, unlike the side arrows, which finish only this activity.
                finishAffinity();
            }
        }.start();

        //----------------------------------------------------------------
        // BOTÓN CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the local reference is
                // never used. Dismissing the dialog leaves isPaused true.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //----------------------------------------------------------------
        // BOTÓN SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Plain text is offered through a chooser. Since isPaused is already set when
                // onStop runs, the countdown stays paused after sharing.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //----------------------------------------------------------------
        // BOTÓN CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The resume phrase also plays when onStart resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // A new timer resumes from the saved millis, after the paused one is
                // cancelled.
                long time = timeRemaining;
                // The old timer only stops itself on a tick that sees a flag set. With both flags
                // now false again, a timer that has not yet reached such a tick would keep running
                // and drive the display and onFinish alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved time.
                // For example, paused at 42300 ms, the bar resumes at 42300/900 = 47 and the text
                // at 42.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pr);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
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
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //----------------------------------------------------------------
        // BOTÓN PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pause only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last running value for the continue handler.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //----------------------------------------------------------------
        // BOTÓN IZQUIERDO
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags makes the timer cancel on its next tick instead of running on
                // towards its onFinish after this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //----------------------------------------------------------------
        // BOTÓN DERECHO
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Goes to the same screen onFinish opens, but closes only this activity with
                // finish rather than finishAffinity.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // Cuando el usuario vuelve a la actividad, reanudar la animación
    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even after a user pause; only resumeOnStart restarts
        // the countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, so the voice cue plays and a new timer starts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Cuando el usuario abandona la actividad, detener la animación
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused here, and its timer is cancelled
        // at once rather than on a later tick. If the user had already paused or left, the flags
        // stay as they are and nothing resumes on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // Al pulsar la flecha atrás, mostrar el diálogo para cerrar la rutina
    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; like the close button, it pauses and shows
        // the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    //Clase de cuadro de diálogo personalizada para Cerrar
    private class DialogCerrarRutina {

        //---------------------------------------------------------------
        private DialogCerrarRutina(Context context) {
            // Because the dialog is cancelable, a tap outside it or the back key also dismisses
            // it. Like the close and continue buttons, this leaves the countdown paused until the
            // continue button on the screen is tapped.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //-------------------------------------------------------------------------
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //------------------------------------------------------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; isPaused stays true.
                    dialog.dismiss();//Salir del cuadro de diálogo
                }
            });

            //------------------------------------------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cambiar a una actividad diferente
                    isCanceled = true;
                    // isCanceled makes any still-running timer cancel itself. finish only marks
                    // this activity to close, so the startActivity call after it still opens
                    // Clase7ActivityNivel_1.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            //--------------------------------------------------
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown stays paused.
                    dialog.dismiss(); //Salir del cuadro de diálogo
                }
            });
            //--------------------------------------------------------------------------------------------------------
            //--------------------------------------------------------------------------------------------------------
            dialog.show();
        }
    }

    /*** Anuncios - Nivel Principiantes ***/

    /*** lógica para configurar el banner inferior ***/
    private void setUpBottomBanner() {

        // Each request registers DEVICE_ID as a test device before being built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener changes nothing about how the ad loads or
        // closes.
        mBottomBanner.setAdListener(new AdListener() {
            /*** llamada cuando se carga un anuncio. ***/
            @Override
            public void onAdLoaded() {
                //do nothing
            }

            @Override
            public void onAdClosed() {
                //do nothing
            }

        });
    }

    /**
     * Forwarded to the banner even when it is hidden for subscribers and never loaded; the null
     * check guards a layout without the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    /***Llamado cuando se pausa una actividad. ***/
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner once the activity is destroyed.
     */
    @Override
    /*** llamado cuando se destruye la actividad
     * ***/
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
