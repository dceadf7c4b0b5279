/*
 * Runs one timed exercise step of a routine: it shows the exercise title, an animated gif read
 * from assets and a 40-second countdown that drives a progress bar and a seconds label. Pause,
 * continue, info, share, close and back all work through the shared isPaused and isCanceled flags.
 * The running timer checks those flags on each tick and cancels itself, and continuing builds a
 * fresh timer from timeRemaining. When the countdown ends M7 opens, with an optional whistle and
 * spoken name; the left and right arrows jump straight to M6 or M7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Passed to the ad request builder so that this device is registered as a test device when the
     * banner loads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the next timer tick sees it and cancels that
     * timer, so the countdown stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (arrows, exit); like isPaused it stops the timer, and
     * onStop also checks it so no resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; continue restarts the countdown from this
     * value, so it must only be written while the timer is live.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so that onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens the file as private to the app; both helpers below reopen it on each call
     * rather than caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name= getResources().getString(R.string.z29);
        ejercicioName= getResources().getString(R.string.z30);
        ejercicioDesc= getResources().getString(R.string.Desc_z30);
        // Asset file name, also passed to the detail screen as the gif extra.
        ejercicioGif = "z30.gif";
        ejercicioVideo= "uFcrpTqOOzQ";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole asset into memory, because GifImageView animates from a byte array
            // rather than from a stream.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ImageView iconEjer7= (ImageView) findViewById(R.id.ejer7);
        iconEjer7.setImageResource(R.drawable.ic_ejercicios);
        iconEjer7.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies let the anonymous click listener capture the values for the detail screen's
        // extras.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;
        LinearLayout info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the gif and setting isPaused together freezes both animation and
                // countdown while the detail screen is open; only the continue button restarts
                // them.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P7.this.startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean s0= getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden and the
        // nested checks just hide it again, and when it is false an ad is requested.
        if(s0){
            mBottomBanner.setVisibility(View.GONE);
            boolean s1= getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(s1){
                mBottomBanner.setVisibility(View.GONE);
                boolean s2= getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(s2){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {setUpBottomBanner();}

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); //to start at bottom and clockwise
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper is created once here and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms for the first timer; later timers start from timeRemaining
        // instead.
        final long timerValue = duration * 1000;
        ImageView info2= (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shows the DC1ActM4 screen built from this activity; the countdown stays paused
                // until continue is tapped.
                new DC1ActM4(P7.this);
            }
        });
        //Inicio de la cuenta atras
        countDownTimer = new CountDownTimer(timerValue, 100) { //step to decrease time
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how every stop request takes effect, since
                // nothing else holds this timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // mills is 400 for a 40-second duration, so progress is 100 at 40000 ms, 50 at
                    // 20000 ms and falls toward 0 as the time runs out.
                    int mills = 10 * duration;
                    int progress = (int) (millisUntilFinished / (mills));
                    progressBar.setProgress(progress); //here you set the progress
                    // Saved only while running, so a paused or cancelled timer keeps the value
                    // from its last live tick.
                    timeRemaining = millisUntilFinished;
                }
            }
            //Se ejecuta cuando la cuenta atras termina, se lanza M7
            @Override
            public void onFinish() {
                //Se reproduce el silbato si esta activado
                if (sharedPref.getBoolean("pito", true)) {
                    // Whistle plays only when the "pito" setting is on (default on).
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task that share
                // its affinity, so back from M7 does not return to this step.
                finishAffinity();
            }
        }.start();

        //Se muestra el dialogo para cerrar la rutina al pulsar la x
        ImageView cerrar= (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog also pauses the countdown; choosing to stay in the
                // dialog does not resume it.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain text share through the system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //Se continua la cuenta atras tras la pausa
        ImageView continuar= (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts when paused, so repeated taps while running cannot start a
                // second timer.
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWords);
                }
                //Se retoma el gif
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                //Sigue la cuenta atras desde donde se paro
                long timerValue2 = timeRemaining;
                // The old timer is cancelled outright in case it has not yet reached the tick that
                // would cancel it itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from timeRemaining; for
                // example, pausing at 23400 ms resumes with 23 shown and progress 58.
                countDownTimer = new CountDownTimer(timerValue2, 100) { //step to decrease time
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int mills = 10 * duration;
                            int progress = (int) (millisUntilFinished / (mills));
                            progressBar.setProgress(progress); //here you set the progress
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    //Se ejecuta cuando la cuenta atras termina, se lanza M7
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakWords = ejercicioName;
                            ttsManager.initQueue(speakWords);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        P7.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Se pulsa el botón de pausa
        ImageView pausa= (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Se para el gif
                gifImageView.stopAnimation();
                // Only the flag is set here; the live timer stops itself on its next tick and
                // timeRemaining keeps the last value.
                isPaused= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakWords);
                }
            }
        });

        ImageView izq= (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops and onStop does not
                // schedule a resume.
                isPaused= true;
                isCanceled = true;
                //Se pasa al ejercicio anterior y se cierra la actividad en curso
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, whose name was loaded from R.string.z29.
                    String speakWords = ejercicio0Name;
                    ttsManager.initQueue(speakWords);
                }
                Intent intent = new Intent(P7.this, M6.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so earlier screens in the task stay open when
                // stepping back.
                finish();
            }
        });
        ImageView der= (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused= true;
                isCanceled = true;
                //Se pasa al ejercicio siguiente y se cierra la actividad en curso
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicioName, the same string that is spoken when the countdown
                    // finishes on its own.
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
                }
                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Se reanuda el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every return to the foreground, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which works here because onStop set isPaused,
            // and resumes from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Se detiene el gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; a user-paused
        // or cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cuando se pulsa el botón de atrás se muestra el dialogo para cerrar la rutina
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up bottom banner ad.
     */

    private void setUpBottomBanner() {
        // The request carries the test device id, so that device gets test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The null checks guard each lifecycle call on the banner, even though onCreate assigns it
        // before these can run.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Se configura el dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog at once; creating an instance is enough, and no reference
         * needs to be kept.
         */
        private DialogCerrarRutina(Context ctx){
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button just dismiss the dialog; the
                    // countdown stays paused until the screen's continue button is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step cancelled before finishing so onStop will not schedule a
                    // resume, then opens C1ActM4.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C1ActM4.class);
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
}
