/*
 * Runs one timed exercise step of a workout: it shows the exercise title and its animated GIF from
 * assets, counts down 20 seconds in a text view and a progress bar, and then whistles, speaks the
 * next exercise and moves on to P7. The flags isPaused and isCanceled plus timeRemaining are the
 * shared state between the running CountDownTimer and every handler. Handlers only set the flags,
 * and the timer cancels itself on its next tick. The play button starts a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to stop and restart a countdown the
 * system interrupted. Subscription flags in a private preferences file decide whether a bottom
 * banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timer
 */
public class M6 extends AppCompatActivity{


    /**
     * Banner ad view, hidden for monthly subscribers; otherwise it is loaded by setUpBottomBanner
     * and driven by the lifecycle methods at the end of the class.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

     /**
      * Exercise length in seconds, set to 20 in onCreate; it is also the base of the divisor that
      * turns milliseconds left into a progress percentage.
      */
     private int duration;
    /**
     * Default app preferences, read for the "voz" spoken-cue switch and the "pito" whistle switch;
     * both count as on when never saved.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when moving forward, both from the right button and when the countdown finishes.
     */
    String ejercicioNext;

    /**
     * Both flags are checked on every tick, so setting either one makes the running timer cancel
     * itself within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick; play restarts from it, so a resume can replay
     * up to one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes a countdown the system
     * interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;



    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.putBoolean(key, value).commit();
    }
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before the dialog opens, and only the play button
                // resumes it afterwards.
                new DialogInfoClases5Nivel2Entreno3(M6.this);
            }
        });



         ejercicioName =   getResources().getString(R.string.z73);
         ejercicioDesc =  getResources().getString(R.string.Desc_z73);
         ejercicioGif =  "z73.gif";
         ejercicioVideo =  "CfPpScpPQVc";

         ejercicioNext =   getResources().getString(R.string.z102);


        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_05);

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo .setText( ejercicioName );


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {


            // Reads the whole GIF asset into memory; if the asset can't be opened, the empty catch
            // leaves the view without animation and the rest of the screen still sets up.
            byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        // Final local copies that the info listener below captures and passes on as extras.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc ;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView BtnEntr = (ImageView) findViewById(R.id.ejer6);
        BtnEntr.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing first keeps the countdown from running while the detail screen is on
                // top; onStop won't arm auto-resume because isPaused is already true.
                Intent intent = new Intent( M6.this, DetailActCls .class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Twenty seconds, giving 20000 ms for the first timer below.
        duration = Integer.parseInt("20");


        // AdMob
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is true; the inner checks only set the
        // same GONE state again, and the ad loads only when the monthly key is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        //Continuar
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda el cronómetro desde el tiempo restante
                long remaining = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once when play
                // is pressed while a countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: duration 20 gives a divisor of 200, so 20000 ms left shows
                            // 100 and 7300 ms left shows 36.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the voice switch is on; the countdown
                // restarts either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);

                }

            }
        });

        // Pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);

                }

                // The timer sees this flag on its next tick and cancels itself, keeping
                // timeRemaining at the last shown value.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer before leaving, and isCanceled also
                // keeps onStop from arming auto-resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =getResources().getString(R.string.pausa);
                    String ejercicio_leer = ejercicioName ;
                    ttsManager.initQueue( pausa + ejercicio_leer );

                }

                // Opens P6 without a transition animation and finishes this screen, so it leaves
                // the back stack.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =getResources().getString(R.string.pausa);
                    String ejercicio_leer = ejercicioNext ;
                    ttsManager.initQueue( pausa + ejercicio_leer  );

                }


                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        //Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The exit dialog is shown and the countdown pauses; closing or continuing the
                // dialog leaves it paused until play is pressed.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });
        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Sends plain text through the system share chooser; the countdown and animation
                // are paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Init Progressbar , Textview and TTSManager
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it drains from the opposite side as the
        // percentage falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // The TTS manager is created before the first timer starts and before any handler can run,
        // since every cue goes through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // El Timer
        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return; a countdown paused by onStop resumes, one the user
        // paused waits for play.
        gifImageView.startAnimation();
        // Resuming through performClick reuses the play handler, so the restart also speaks the
        // resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; a user pause
        // or a cancelled screen is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // The animation stops on every onStop and starts again on every onStart, whatever the
        // timer state.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back press shows the exit confirmation instead of leaving, and pauses the countdown the
        // same way the close button does.
        new DialogCerrarRutina(M6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It clears the bar, plays the whistle if enabled and
     * speaks the next exercise if voice is on, then opens P7 and finishes, reaching the same place
     * as the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {


            String pausa =getResources().getString(R.string.pausa);
            String ejercicio_leer = ejercicioNext ;
            ttsManager.initQueue( pausa + ejercicio_leer  );

        }

        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Building an instance shows the dialog at once; no reference is kept, and the buttons act on
     * the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

       private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or outside tap dismisses the dialog just like the
            // close and continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


           buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }});
           buttonSalir.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // Marking the screen cancelled keeps the onStop that follows from arming
                   // auto-resume.
                   isCanceled = true;

                   // finishAffinity closes this activity and those below it in the same task;
                   // C5N2E3 is then started as the new screen.
                   finishAffinity();
                   Intent intent20 = new Intent(getApplicationContext(), C5N2E3.class);
                   startActivity(intent20);
               }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   dialog.dismiss();
               }});


            dialog.show();

        }

    }


    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the banner; both
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume, pause and destroy to the banner so the ad follows the screen's
        // lifecycle.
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
        // Destroying the banner here releases the ad view together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Test device identifier passed to the ad request builder in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
