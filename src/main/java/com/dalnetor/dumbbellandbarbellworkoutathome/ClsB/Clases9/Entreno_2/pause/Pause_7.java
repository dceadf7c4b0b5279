/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's name and animated GIF, plus a bottom ad banner unless a subscription flag is saved.
 * One CountDownTimer at a time drives the timer text and progress bar. The pause, info, share,
 * close and back actions only set isPaused, and the running timer cancels itself at its next tick.
 * The continue button builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause on leaving and resume through that same button. When a timer finishes, or
 * an arrow is pressed, control moves to MainActivity7 or MainActivity6, with an optional whistle
 * and spoken exercise name.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    String ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc,ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, so it must not be zero.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, arrow and back actions and by onStop; both timers'
     * onTick read it to stop themselves.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left; it stops ticks like isPaused and also keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently running; each continue press replaces it, so onStop only cancels the
     * latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a countdown that was still running, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;


    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Name of the preferences file holding the subscription flags, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * get the  SharedPreferences object instance
     * create SharedPreferences file if not present
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get the Editor(SharedPreferences.Editor) object of
     * SharedPreferences
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Holds current subscriptions info
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false when the key was never saved, so an unknown subscription counts as not
        // subscribed.
        return pref.getBoolean(key, false);
    }

    //Save value to the shared preference
    public void saveSubscribeItemValueToPref(String key,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        // ejercicio0Name is spoken when the left arrow opens MainActivity6; the other values
        // describe the exercise after this rest and are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset fails to open or read, the GIF view stays empty while the countdown still
        // runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //iconEjer
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer7);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //image
        ImageView iconClase = (ImageView) findViewById(R.id.image);
        iconClase.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info=(LinearLayout)findViewById(R.id.info);
        // isPaused is already true when onStop runs after the detail screen opens, so no automatic
        // resume is scheduled and the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is saved; with it unset an ad is loaded,
        // whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else
            setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 60-second rest, so millisInFuture below is 60 × 1000 = 60000.
        duration =  Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the shrinking progress is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        //Text to Speech

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;




        //OPEN DIALOG INFO CLASES
        ImageView buttonClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown the same way as the pause button.
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_7.this);
            }
        });



        // Ticks every 100 ms and is started at once, so the rest begins counting as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state stops this timer at its next tick rather than
                // skipping the tick. timeRemaining keeps the last value seen before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50
                    // and anything under 600 gives 0, a percentage of the time left.
                    int i = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // Both settings default to true, so whistle and voice are on until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sEntrenamiento = ejercicioName;
                    ttsManager.initQueue(sEntrenamiento);
                }
                progressBar.setProgress(0);



                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this and the activities below it with the same affinity,
                // so back from MainActivity7 does not return to this rest screen.
                finishAffinity();

            }

        }.start();


        //CONTROL CLASES
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; the countdown stays paused either way until
                // continue is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The share chooser is opened with the countdown paused, and it has to be resumed
                // with continue.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sEntrenamiento = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sEntrenamiento);
                }
                gifImageView.startAnimation();
                // Clearing both flags is what lets the new timer's ticks run; a set isCanceled
                // would stop it at its first tick.
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded time rather than the full 60 s; for example,
                // pausing after a tick at 42300 ms starts a new 42300 ms timer.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled so that two timers never tick and finish together; it
                // may already have stopped itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so progress still scales against
                // the full 60 seconds.
                countDownTimer = new CountDownTimer(millisInFuture, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sEntrenamiento = ejercicioName;
                            ttsManager.initQueue(sEntrenamiento);
                        }
                        progressBar.setProgress(0);



                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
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
                // The running timer sees isPaused at its next tick and cancels itself, keeping
                // timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sEntrenamiento = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sEntrenamiento);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer stops at its next tick and onStop
                // schedules no resume; unlike onFinish, finish closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sEntrenamiento = ejercicio0Name;
                    ttsManager.initQueue(sEntrenamiento);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sEntrenamiento = ejercicioName;
                    ttsManager.initQueue(sEntrenamiento);
                }
                // Skips the rest of the countdown and opens the next exercise at once.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue listener, so it also speaks its cue when voice is
            // on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is paused here; one paused earlier by a user action stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for a tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a confirm-exit dialog as a side effect of construction; callers never keep
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing it by tapping outside or pressing back, like the close and continue
            // buttons, leaves the countdown paused; only the screen's continue control resumes it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume before this screen is
                    // finished and the class screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));

                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }





    private com.google.android.gms.ads.AdView mBottomBanner;


    private void setUpBottomBanner() {

        // addTestDevice marks requests from the listed device as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks do nothing.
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
        // Forwards the activity lifecycle to the ad view, including when it is hidden for
        // subscribers.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }



}
