/*
 * Runs a ten-second get-ready countdown before one exercise of a workout sequence. It shows that
 * exercise's title and looping GIF, and when the count reaches zero it plays an optional whistle,
 * speaks the exercise name and opens MainActivity21. The isPaused and isCanceled flags are shared
 * by the button handlers, the lifecycle callbacks and the timer callbacks. Handlers only set the
 * flags, and the running timer cancels itself on its next tick, leaving the last ticked value in
 * timeRemaining. Continuing builds a new timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and later resume through that same continue button. Sound and speech
 * follow the default preferences, while the ad banner depends on a subscription flag kept in a
 * separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, share, close and back actions; the active timer reads it on each
     * tick and cancels itself, so pausing takes effect one tick later rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by the arrows or the exit dialog, so a timer still ticking cancels itself
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;


    /**
     * Named store for subscription flags, kept apart from the default preferences that hold the
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a flag that was never stored counts as no subscription.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);



        // Both names read the same string resource; ejercicio0Name is what the left arrow speaks,
        // ejercicioName what the countdown end and the right arrow speak.
        ejercicio0Name = (getResources().getString(R.string.man_m2_8)); // PREVIOUS
        ejercicioName = (getResources().getString(R.string.man_m2_8));  //ACTUAL
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m2_8));
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory before the view decodes it; if opening or reading
        // fails the exception is ignored, the view gets no GIF, and later start and stop calls
        // still run.
        try
        {
            // load the gif from assets
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }

        ImageView ejerc1 = findViewById(R.id.ejer21);
        ejerc1.setImageResource(R.drawable.ic_ejercicios);
        ejerc1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image1 = findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_02);


        LinearLayout ver = findViewById(R.id.info);
        // Copied into final locals so the anonymous listener can capture them; the detail screen
        // receives them as the titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs for the detail screen,
                // resumeOnStart stays false, so on return the countdown stays paused until
                // continue is tapped.
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Visibility depends on the monthly flag alone: when true the banner is hidden whatever
        // the other two flags hold, and when false an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences: "pito" controls the whistle and "voz"
        // the spoken cues, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // countdown duration in seconds
        String s = "10";
        // Duration is in seconds and also scales the progress formula in both tick handlers.
        duration = Integer.parseInt(s);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar runs in the opposite direction to its default fill.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialize text to speech engine.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //    Time is converted from seconds to milliseconds
        long timeCountInMilliSeconds = duration * 1000; //1000 is = 1second;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_21.this);

            }
        });

        // The second argument is a 100 ms tick interval.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {

                // Pause the timer if the user is in the pause menu
                if (isPaused) {
                    cancel(); // cancel the timer
                }
                else if (isCanceled) {
                    cancel(); // cancel the timer
                }
                else {
                    // Integer division floors, so 9950 ms left shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms maps to 100 and 4200 ms to
                    // 42, giving a value that falls from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both cues default to on when the keys were never saved.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from the next exercise does not return here.
                finishAffinity();

            }

        }.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)  {
                // The dialog offers exit or dismissal; dismissing leaves the countdown paused
                // because isPaused is set here.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)  {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through a system chooser; the countdown stays paused while the
                // chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume the timer
                if(sharedPref.getBoolean("voz",true)) {
                    // Spoken resume cue, only when voice is on.
                    String w = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(w);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer for the time that was left, after cancelling the earlier
                // timer in case it still runs.
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from writing to the same views.
                    countDownTimer.cancel();
                }
                // Counting restarts from timeRemaining, but progress still divides by duration *
                // 10, so the bar resumes where it stopped: 6300 ms left shows 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Pause the timer if the user is in the pause menu
                        if (isPaused) {
                            cancel(); // cancel the timer
                        }
                        else if (isCanceled) {
                            cancel(); // cancel the timer
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Ends exactly as the first timer does, so a resumed countdown leads to the
                    // same next screen.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer notices on its next tick and cancels
                // itself.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops a timer still ticking before MainActivity20 opens;
                // plain finish is used here, unlike the finishAffinity at countdown end.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tv = ejercicio0Name;
                    ttsManager.initQueue(tv);
                }
                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same screen the countdown end
                // would open, without the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tv = ejercicioName;
                    ttsManager.initQueue(tv);
                }

                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, including right after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue view's handler, so the spoken resume cue plays as well.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had already paused, it stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels now rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Built and shown entirely by its constructor; callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as the close and continue buttons do, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTON CERRAR
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //BOTON SALIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)  {
                    // isCanceled stops any timer still ticking; this screen then finishes and the
                    // workout screen Clase13ActivityEntreno2 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
                }
            });

            //BOTON CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)  {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }



    // BOTTOM BANNER
    public static final String DEVICE_ID= "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private void setUpBottomBanner(){
        // addTestDevice marks requests from the device with the given id as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events trigger nothing.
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
        // mBottomBanner is assigned in onCreate; the null check guards these calls if the layout
        // has no banner view.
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
        // destroy releases the ad view's resources when the activity goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
