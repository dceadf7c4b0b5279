/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and
 * animated GIF, and then opens MainActivity24. The flags isPaused and isCanceled are shared by
 * every button handler, the lifecycle callbacks and the timer. Handlers only set these flags, and
 * the running timer cancels itself on its next tick when either flag is true. timeRemaining holds
 * the last ticked value, so the continue button can build a fresh timer from that point. onStop
 * and onStart work as a pair: they freeze a running countdown while the screen is hidden and
 * resume it on return. A bottom ad banner is loaded unless a subscription flag is stored in the
 * private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, details, share, close and back actions. The active timer checks it
     * in onTick and cancels itself, so the countdown stops within one 100 ms tick rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (previous, next or exit). onStop reads it together with
     * isPaused and then schedules no resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0, and every timer the continue
     * button creates runs for this length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it froze a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full rest length in seconds. It stays 60 even after a resume, so progress is always measured
     * against the whole rest and not against the resumed remainder.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Name spoken when moving back to MainActivity23. Here it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Name of the preference file that holds the purchase flags. It is opened with mode 0, which
     * is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed and
     * gets the banner.
     */
    public  boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }

    public  void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread, and its boolean result is not used.
        editor.putBoolean(key,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity. A recreated instance
        // would run onCreate again and start a new timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

// ejercicio posterior//
        ejercicio0Name = getResources().getString(R.string.barra_m3_22);
        ejercicioName = getResources().getString(R.string.barra_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_22);
        // Asset file name of the animation. It is both loaded below and forwarded to the details
        // screen.
        ejercicioGif = "barra_m3_22.gif";
        // Passed unchanged to the details screen under the "video" extra.
        ejercicioVideo = "KAyAw02knWM";


        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes a byte array. If the
        // asset cannot be opened, the exception is swallowed and the view stays empty while the
        // countdown runs normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        final ImageView ejer = findViewById(R.id.ejer24);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red color resource and keeps the
        // icon's shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);



        ///////////// details boton /////////////////

        final String titu = ejercicioName;
        // These final copies let the anonymous click listener below capture the values.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout details = findViewById(R.id.info);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused halts the countdown at its next tick. Because isPaused is
                // already true when onStop runs, no automatic resume is scheduled, so after
                // returning from the details screen the user must press continue.
                isPaused = true;
                Intent i = new Intent(Pause_24.this,
                        DetailActCls.class);
                // Pass title info to next screen
                i.putExtra("titulo", titu);
                // Pass description info to next screen
                i.putExtra("desc", des);
                // Pass gif info to next screen
                i.putExtra("gif", gif);
                // Pass video info to next screen
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean iapCheck = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean iapCheck2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean iapCheck5 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any active subscription hides the banner
        if ( iapCheck || iapCheck2 || iapCheck5 ) {
            // GONE also frees the layout space, and setUpBottomBanner is skipped, so no ad request
            // is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        ///////////////////

        final TextView pausatextView = findViewById(R.id.textPausa);
        pausatextView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal parses to 60, so the rest lasts 60 seconds. sharedPref is not consulted for
        // the length, and durationInMillis below becomes 60 * 1000 = 60000.
        int xmlInt = Integer.parseInt("60");
        duration = xmlInt;

        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it fills and drains from the opposite side.
        progressBar.setRotation(180);

        // Text view for the remaining seconds
        textView = findViewById(R.id.timer);

        // TTS Manager
        ttsManager = new TTSManager();
        // Initialized before any handler below can queue speech through initQueue.
        ttsManager.init(this);

        ////////////////////// Timer clase /////////////////////////
        // Calculate the duration in milliseconds
        long durationInMillis = duration * 1000;


        ///////////////////////// informacion sobre el Timer ///////////////////
        ImageView informationTimerClase = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown the same way the details screen does. Nothing here
        // resumes the timer when the dialog closes.
        informationTimerClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_24.this);
            }
        });

        //////////////// cuenta con el timer ////////////////////
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Called about every 100 ms. With duration 60 and 45000 ms left, the text shows 45000
            // / 1000 = 45 and progress is 45000 / (60 * 10) = 75. The value therefore runs from
            // 100 down to 0 as a percentage of the full rest.
            public void onTick(long millisUntilFinished) {

                // Pausar o detener el conteo regresivo
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick is how a pause takes effect. timeRemaining
                    // keeps the previous tick's value, and a resume restarts from there.
                    cancel();
                } else {
                    // Update TextView to show current
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate progress percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Update Progress Bar
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only when the full time elapses without a pause. The whistle and the spoken
            // name of the next exercise depend on the "pito" and "voz" settings, and both count as
            // on when never set.
            public void onFinish() {

                // Sonido silbato//
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                /////////// TTS Manager ejercicio siguiente /////////
                // check for TTS and performing task
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                // Set the progress to default.
                progressBar.setProgress(0);
                // vamos al siguiente ejercicio //
                Intent vaiintent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(vaiintent);
                // Passing 0, 0 turns off the transition animation, so the switch looks instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it that share its
                // affinity, so going back from MainActivity24 does not return to the rest screen.
                finishAffinity();
            }
        };
        // Started directly in onCreate. The first onTick fills in the text and the progress.
        countDownTimer.start();

        ///////////////cerrar////////////

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button shows the exit dialog and pauses, just as a back press does.
                // Dismissing the dialog leaves the timer paused until continue is pressed.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ///////////////// compartir //////////////////
        ImageView boton_share = findViewById(R.id.buttonShare);
        boton_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick the target app. As with the other overlays, the
                // countdown stays paused afterwards.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        /////////////////// continuar //////////////////////////////
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue, then restarts the animation. Both flags are cleared
                // before the new timer exists, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Reanudar el ImageView
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuar el conteo regresivo desde donde quedó
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first stops two timers from ticking at once if continue is
                    // pressed while the countdown is still running, or is triggered from onStart.
                    countDownTimer.cancel();
                }
                // A new timer is built for timeRemaining because the old one has been cancelled.
                // For example, if paused with 23500 ms left, the text counts down from 23, and
                // progress still divides by the full 60, so the bar resumes at 23500 / 600 = 39.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar teXt view y progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Follows the same end-of-rest steps as the first timer's onFinish, so a
                    // resumed rest ends exactly like an uninterrupted one.
                    @Override
                    public void onFinish() {
                        // check for TTS and performing task
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Set the progress to default.
                        progressBar.setProgress(0);
                        // vamos al siguiente ejercicio //
                        Intent vaiintent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(vaiintent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ///////////////////// pausa ///////////////////////
        // Agregar listener al boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag and announces it. The timer stops on its next tick, and
        // continue rebuilds it from timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el multimedia y el conteo regresivo
                gifImageView.stopAnimation();
                isPaused = true;

                ///////// check for TTS and performing task ////////
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // amterior //////////////////
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from
                // scheduling a resume while the screen is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call at the end of
                // the countdown.
                finish();
            }
        });
        ///// siguente////////
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity24, speaking
                // the same name the countdown's end would speak.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is still false. Only a countdown that
        // onStop froze is continued, by simulating a tap on continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click, so a later start does not resume a second time.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen. One the user already paused stays paused after the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the flag alone would act only on the next tick, which may
            // come after the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    ///////////////// Mostrar el dialogo de cerrar rutina al volver //////
    @Override
    public void onBackPressed() {
        // Back press shows the exit dialog instead of leaving, and pauses the countdown the same
        // way as the close button.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////// dialog cerrar rutina /////////////
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once. No reference to it is kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or an outside tap dismisses it and the countdown
            // stays paused.
            dialog.setCancelable(true);
            // The transparent window background and the missing title let the custom layout draw
            // its own frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish, so onStop schedules no resume. finish only
                    // marks the activity to close, so the startActivity below still runs.
                    isCanceled = true;
                    finish();

                    // Clase13ActivityEntreno20 is where the user lands after quitting the routine.
                    final Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno20.class);

                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /////BOTTOM BANNER/////
    private void setUpBottomBanner(){
        // DEVICE_ID is registered through addTestDevice, so that device receives test ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty, so load results
        // change nothing on screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view. The null check covers the case where no
        // banner view was found.
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            // Pausing the ad view while the activity is in the background stops its refresh work.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( mBottomBanner != null ) {
            // Releases the ad view even when the banner was hidden and never loaded.
            mBottomBanner.destroy();
        }
    }
}
