/*
 * Runs a 60-second rest countdown between exercises of a workout sequence, showing the upcoming
 * exercise's title and GIF, and opens MainActivity13 when time runs out. A CountDownTimer ticking
 * every 100 ms updates a seconds label and a reversed progress bar, while the shared isPaused and
 * isCanceled flags let buttons, dialogs and lifecycle callbacks stop it. The last tick's value is
 * kept in timeRemaining, so the continue button can start a fresh timer from where the old one
 * stopped. Stored preferences decide whether a whistle and spoken text play, and stored
 * subscription flags decide whether a banner ad is requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file only this app can
     * read.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicioName;
    /**
     * Name of the previous exercise; it is spoken only when the user goes back to MainActivity12.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * isPaused stops the timer without leaving the screen and is cleared again by the continue
     * button; isCanceled marks that the user has left or is leaving. Either one makes the running
     * timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;


    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = (getResources().getString(R.string.barra_m2_2));
        ejercicioName = (getResources().getString(R.string.man_m9_3));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m9_3));
        ejercicioGif = ("man_m9_3.gif");
        ejercicioVideo = ("zvabFPcYVcs");
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before the view gets it; a read failure
            // leaves the view without animation and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch ( IOException e) {
            // GIF asset could not be read; the view stays empty
        }
        //fin gifImageView


        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);


        //image entreno
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the click listener below capture the values.
        final String myejercicioName = ejercicioName;
        final String myejercicioDesc = ejercicioDesc;
        final String myejercicioGif = ejercicioGif;
        final String myejercicioVideo = ejercicioVideo;

        LinearLayout ibinfo = (LinearLayout) findViewById(R.id.info);
        ibinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop sees isPaused already true
                // and does not set resumeOnStart, so the countdown stays paused after the user
                // returns until continue is pressed.
                Pause_13.this.isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActCls.class);
                i.putExtra("titulo", myejercicioName);
                i.putExtra("desc", myejercicioDesc);
                i.putExtra("gif", myejercicioGif);
                i.putExtra("video", myejercicioVideo);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored true the banner is hidden; in any other case an ad is
        // requested. The nested checks only hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Preferences values
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String strDuration = "60"; //segundos de cuenta atrás para pasar de pantalla
        // 60 seconds; multiplied by 1000 below to give 60000 ms for the first timer.
        duration = Integer.parseInt(strDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerDurationMillis = duration * 1000;
        ImageView ibinfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        ibinfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Pause_13.this.isPaused = true;
                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogInfoClase9Entreno6 dialogInfoClase9Entreno6 = new DialogInfoClase9Entreno6(Pause_13.this);
            }
        });

        // Inicia el temporizador de cuenta regresiva
        countDownTimer = new CountDownTimer(timerDurationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Setting a flag does not stop the timer directly; the next tick, at most 100 ms
                // later, sees it and cancels, and timeRemaining keeps the last value written
                // before that.
                if (!isPaused && !isCanceled) {
                    // Actualiza los elementos del layout con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns milliseconds into a percentage of the full time: with
                    // duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 0
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;



                } else {
                    cancel();
                }
            }


            // Runs only when the timer reaches zero without being cancelled. The "pito" and "voz"
            // preferences default to true, so with no setting stored both the whistle and the
            // spoken exercise name play.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String FinishText = ejercicioName;
                    ttsManager.initQueue(FinishText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);


                // Passing 0, 0 turns off the transition animation for the switch to the exercise
                // screen.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back from MainActivity13 does not return to this
                // rest screen.
                finishAffinity();
            }
        }

                .start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog also pauses the countdown; dismissing it leaves isPaused true, so the
                // timer stays stopped until continue is pressed.
                DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                Pause_13.this.isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses first, because the chooser covers this screen and the countdown would
                // otherwise run out behind it.
                Pause_13.this.isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_VozText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_VozText);
                }

                // Clears both flags before the new timer starts; with either one still set, the
                // new timer would cancel itself on its first tick.
                gifImageView.startAnimation();
                Pause_13.this.isPaused = false;
                Pause_13.this.isCanceled = false;
                // Inicia de nuevo el temporizador desde el tiempo restante
                if (countDownTimer != null) {
                    // Cancels any timer still running so two timers never update the same views;
                    // pressing continue while counting down just restarts from the current
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because a cancelled CountDownTimer cannot be resumed.
                // Its ticks and finish do the same work as the first timer, only starting from the
                // saved remaining time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza los elementos del layout con el tiempo restante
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
                            String FinishText = ejercicioName;
                            ttsManager.initQueue(FinishText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels, keeping the remaining time for continue.
                Pause_13.this.isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String sn_PausaText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_PausaText);
                }

            }
        });


        ImageView previousExercise = (ImageView) findViewById(R.id.left);
        previousExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_13.this.isPaused = true;
                // Setting isCanceled as well as isPaused makes the old timer stop on its next
                // tick, so it cannot reach onFinish and open a second exercise screen after this
                // one has been left.
                Pause_13.this.isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String FinishText = ejercicio0Name;
                    ttsManager.initQueue(FinishText);
                }
                Intent i = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the finishAffinity used when the
                // timer runs out.
                finish();


            }
        });

        ImageView nextExercise = (ImageView) findViewById(R.id.right);
        nextExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_13.this.isPaused = true;
                Pause_13.this.isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String FinishText = ejercicioName;
                    ttsManager.initQueue(FinishText);
                }
                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first launch, since
        // onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener so the timer is rebuilt from
            // timeRemaining; with voice enabled this also speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; a screen
        // already paused by a button stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it pauses and asks through the same dialog as the
        // close button.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        Pause_13.this.isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd and both of its callbacks are empty, so load
        // results change nothing on this screen.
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
        /*
        *Banner Ad*/
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        /*
        *Banner Ad*/
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /*
        *Banner Ad*/
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; the instance is not kept, and
     * all behaviour comes from the listeners attached here.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a back press or an outside touch can also close the dialog, which
            // leaves the countdown paused just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from being restarted by onStart while this
                    // activity finishes.
                    Pause_13.this.isCanceled = true;
                    finish();
                    // startActivity is still allowed after finish() in the same callback, because
                    // the activity is only destroyed after the callback returns.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
