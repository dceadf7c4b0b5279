/*
 * Drives one timed exercise screen. onCreate loads the exercise's name, description, GIF asset and
 * next exercise, wires the buttons, and starts a 45-second countdown that ticks every 100 ms. The
 * countdown and the controls share only the isPaused and isCanceled flags and the timeRemaining
 * value that each tick saves. Resuming always builds a fresh timer from timeRemaining, and onStop
 * and onStart use resumeOnStart to halt a running countdown while the screen is hidden and restart
 * it on return. Subscription flags in a private preference file decide whether the bottom ad
 * banner loads, and the voice and whistle settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise. When the timer ends it moves on to P9, and left goes back to P8.
 * Pausing or leaving sets isPaused or isCanceled, and the running timer cancels itself on its
 * next tick, at most 100 ms later. Only continuar and onStop cancel the timer directly.
 */
public class M8 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription flags. It is a different
     * store from the default preferences that sharedPref reads "voz" and "pito" from.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // An unset key reads as false, so a flag that was never saved counts as not subscribed.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets both the timer's starting milliseconds and the divisor
     * for the progress bar.
     */
    private int duration;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last running tick. Only onTick writes it, and continuar restarts
     * from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // The timer keeps running until its next tick sees isPaused. Nothing here
                        // resumes it: only continuar, or onStart after onStop, restarts it.
                        gifImageView.stopAnimation();
                        // detiene timer y animacion
                        isPaused = true;
                        DialogInfoClases5Nivel3Entreno7 dialogInfoClases = new DialogInfoClases5Nivel3Entreno7(M8.this);
                    }
                });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        ejercicioNext = getResources().getString(R.string.z75);

        // The listener below captures these final copies and sends them as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);


        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory for GifImageView. On an IOException the view
            // stays empty and no animation starts.
            inputStream = getAssets().open(ejercicioGif);
            gifImageView.setBytes(IOUtils.toByteArray(inputStream));
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoejercicio = (LinearLayout) findViewById(R.id.info);
        infoejercicio.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        // detiene timer y animacion
                        isPaused = true;
                        // Opening the detail screen leaves this one paused. When this screen comes
                        // back, onStart restarts only the GIF, not the timer.
                        Intent intentInfo = new Intent(M8.this, DetailActCls.class);
                        intentInfo.putExtra("titulo", titu);
                        intentInfo.putExtra("desc", des);
                        intentInfo.putExtra("gif", gif);
                        intentInfo.putExtra("video", video);
                        startActivity(intentInfo);
                    }
                });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 45 the first timer gets 45 × 1000 = 45,000 ms, and progress is computed as
        // millisUntilFinished / 450.
        duration = Integer.parseInt("45"); //cambiar tiempo

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads. When it is set the banner is
        // hidden, and the nested biyearly and yearly checks leave it hidden whatever they hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Starts a new timer from the saved timeRemaining. An earlier timer still
                        // running is cancelled first, so pressing this while already running does
                        // not add a second timer.
                        gifImageView.startAnimation();
                        // rearranca timer y animacion
                        isPaused = false;
                        isCanceled = false;

                        // iniciar contador
                        long millisInFuture = timeRemaining;
                        // Cancelling the old timer as well as clearing the flags keeps two timers
                        // from ticking at once, since an earlier paused timer may not have seen
                        // its flag yet.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer in onCreate, started from
                        // the saved milliseconds rather than the full duration.
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    // Actualizar la vista con el tiempo restante
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Actualizar la progressBar
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    // Guardar el tiempo restante para cuando se pause el temporizador
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Evento que se ejecuta cuando la cuenta regresiva termina
                                onCountdownFinish();
                            }
                        }.start();

                        if (sharedPref.getBoolean("voz", true)) {
                            String se = getResources().getString(R.string.sn_weiter);
                            // ttsManager is created near the end of onCreate. A click cannot run
                            // before onCreate returns, so it is not null here.
                            ttsManager.initQueue(se);
                        }
                    }
                });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        // detiene timer y animacion
                        if (sharedPref.getBoolean("voz", true)) {
                            String se = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(se);
                        }
                        // The timer is not cancelled here. Its next tick sees isPaused and cancels
                        // it, while timeRemaining keeps the last saved value for continuar.
                        isPaused = true;

                    }
                });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {


                        // Setting both flags makes the running timer cancel on its next tick even
                        // if a tick fires after finish().
                        isPaused = true;
                        isCanceled = true;


                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa = getResources().getString(R.string.pausa);
                            String ejer = ejercicioName;
                            ttsManager.initQueue(pausa + ejer);
                        }

                        // Aquí es donde cruzas a la otra actividad
                        Intent intent = new Intent(M8.this, P8.class);
                        startActivity(intent);
                        // Zero animations make the switch to the neighbouring exercise happen
                        // without a transition.
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {


                        isPaused = true;
                        isCanceled = true;


                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa = getResources().getString(R.string.pausa);
                            // The announcement names the next exercise, the same as when the
                            // countdown finishes by itself.
                            String ejer = ejercicioNext;
                            ttsManager.initQueue(pausa + ejer);
                        }

                        // Aquí es donde cruzas a la otra actividad
                        Intent intent = new Intent(M8.this, P9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // The dialog's constructor shows it. The timer stays paused whichever
                        // button the user picks, until continuar is pressed.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(M8.this);
                        gifImageView.stopAnimation();
                        // detiene timer y animacion
                        isPaused = true;
                    }
                });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        // detiene timer y animacion
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));

                    }
                });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so its fill shrinks toward the opposite end as
        // the progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the listeners but still inside onCreate, so any voice prompt a click
        // triggers finds it set up.
        ttsManager.init(this);

        // The int multiply gives 45,000 here. It is widened to long only after the multiplication.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar la vista con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar la progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante para cuando se pause el temporizador
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // Evento que se ejecuta cuando la cuenta regresiva termina
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // Cleared first so that the performed click below resumes only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar listener, which rebuilds the timer from timeRemaining and
            // clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resuming. One the user
        // already paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Runs in every case, while onStart restarts the GIF on every return even if the timer
        // stays paused.
        gifImageView.stopAnimation();
    }

    // Sobrescribe el método onBackPressed()
    @Override
    public void onBackPressed() {
        // Llama al método para mostrar el diálogo de cerrar la actividad
        DialogCerrarRutina dialog = new DialogCerrarRutina(M8.this);
        // Back opens the same close dialog as the close button instead of leaving the screen.
        gifImageView.stopAnimation();
        // detiene timer y animacion
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer is running. It plays the whistle and the voice
     * prompt, then replaces this screen with P9.
     */
    private void onCountdownFinish() {
        // Aquí puedes iniciar la nueva actividad
        progressBar.setProgress(0);

        // The whistle and voice settings both default to on when the user has never set them.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(pausa + ejer);
        }

        // Aquí es donde cruzas a la otra actividad
        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        AdRequest adRequest;
        // The request marks DEVICE_ID as a test device before the banner loads it.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity's lifecycle: resumed here, paused in onPause, destroyed
        // in onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // Diálogo personalizado para cerrar la actividad
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor. The callers keep no reference, so only
         * its own buttons or a cancel close it.
         */
        private DialogCerrarRutina(Context context) {
            // Crea un diálogo personalizado y establece su diseño
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close and continue
            // buttons. In each of these cases the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Configura los botones del diálogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cierra el diálogo si se hace clic en el botón "Cerrar".
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops any timer that is still ticking, since finishing the activities does
                    // not cancel it.
                    isCanceled = true; //detener el timer

                    // Para detener todas las actividades de la rutina
                    finishAffinity();

                    // Inicia C5N3E7
                    Intent intent = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(intent);

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cierra el diálogo si se hace clic en "Continuar entrenamiento"
                    dialog.dismiss();
                }
            });
            // Muestra el diálogo
            dialog.show();
        }
    }

}
