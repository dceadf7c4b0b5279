/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise name and an animated
 * GIF from assets, counts down 35 seconds on a text view and a progress bar, then plays an
 * optional whistle, optionally speaks the next exercise and moves to Pause_27. Pausing works
 * through two shared flags, isPaused and isCanceled, which every timer tick checks. A tick that
 * sees either flag cancels the timer, and timeRemaining lets the resume button start a fresh timer
 * from that point. onStop and onStart pause and resume a running timer, and a bottom ad banner
 * loads unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity26 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 35 in onCreate; it also scales the progress value
     * computed on each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the timer; the timer is not cancelled here but on its next
     * tick, when it sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen (left, right, leave dialog); like isPaused it makes the next
     * tick cancel the timer, and it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button builds a new
     * timer from this value, and it stays 0 until a tick records one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running timer, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

   /**
    * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, separate from
    * the PREF_FILE subscription store.
    */
   private SharedPreferences sharedPref;
   private com.felipecsl.gifimageview.library.GifImageView gifImageView;

   /**
    * Exercise name, description, GIF asset name and video id, filled in onCreate and passed on to
    * the detail screen.
    */
   String ejercicioGif;
   String ejercicioDesc;
   String ejercicioName;
   String ejercicioVideo;


    /**
     * Name of the following exercise, spoken when the timer ends or the right button is pressed.
     */
    String ejercicioNext;

    /**
     * Subscription flags live in this separate file, opened in private mode (0), not in the
     * default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";//preference file name

    /** get the preference object from Preference file */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /** get the preference editable object from Preference file */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /** Get the Subscription information from preference file key = product id */
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for any key that has never been saved.
        boolean  result = getPreferenceObject().getBoolean(key, false);
        return result;
    }

    /** Save the Subscription information into preference file key = product id, val = flag */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, val).commit();

    }
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Listeners are attached first, but progressBar, textView and ttsManager must be assigned
     * before the first timer starts at the end, because its ticks and the spoken cues use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";

        ejercicioNext = getResources().getString(R.string.barra_m1_13);

        ImageView ejercicioImagen = (ImageView)findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_b_01);

        //Titulo
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);


        // The whole GIF asset is read into memory and handed to the view as bytes; if it cannot be
        // opened or read, the exception is dropped and no animation shows.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //INICIO Diálogo y VIEW DETALLE DEL EJERCICIO
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView imageViewPrioridad = (ImageView)findViewById(R.id.ejer26);
        imageViewPrioridad.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoNext = (LinearLayout) this.findViewById(R.id.info);
        // Opens the detail screen with the final copies of the exercise texts; isPaused stops the
        // countdown on its next tick, and only the continue button restarts it.
        infoNext.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                    gifImageView.stopAnimation();

                    isPaused = true;



                 Intent intent = new Intent(MainActivity26.this, DetailActCls.class);
                 intent.putExtra("titulo", title);
                 intent.putExtra("desc", description);
                 intent.putExtra("gif", gifName);
                 intent.putExtra("video", videoId);
                 startActivity(intent);

            }

        });

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);


        // Parses a fixed 35, so the countdown runs 35000 ms.
        duration = Integer.parseInt("35");




        ImageView infob = (ImageView) findViewById(R.id.buttonInfoClases);
        infob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                    gifImageView.stopAnimation();

                    isPaused = true;


                    // custom dialog
                    new DialogInfoGiantSet(MainActivity26.this);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        //Check if item is purchased or subscribed
        boolean isPremiumUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        // Only the monthly flag decides whether the banner loads; the biyearly and yearly checks
        // nested inside run only when monthly is already true, and each just hides the banner
        // again.
        if (isPremiumUser) { //hide banner when premium user
            mBottomBanner.setVisibility(View.GONE);

            boolean isPremiumUser1 =getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isPremiumUser1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isPremiumUser2 =getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isPremiumUser2) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else{
            setUpBottomBanner();

        }


        // Resume builds a new timer from timeRemaining instead of restarting the cancelled one;
        // any previous timer is cancelled first so two never tick at once. onStart also triggers
        // this handler through performClick.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();


                //Resume from the remaining time
                isPaused = false;
                isCanceled = false;
                long total = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(total, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Called at regular interval to tick
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / (1000)));
                            // takes millisUntilFinished and gives you time in seconds
                            // takes seconds and converts to progress percent for the daily duration
                            int cantidad;
                            // Maps remaining time to progress: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 0 ms gives 0.
                            cantidad = (int) (millisUntilFinished / ( duration *10)) ;

                            progressBar.setProgress(cantidad);

                            // Saved only on unpaused ticks, so it holds the time that was shown
                            // when the pause took effect.
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();

                        }

                    }

                    public void onFinish() {
                        //  Actions that you wanna do after completion the timer
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless "voz" is false; the same check guards every spoken cue in
                // this activity.
                if (sharedPref.getBoolean("voz", true)) {
                    String buttonDesc = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(buttonDesc);

                }


            }
        });


       //Pause timer
        ImageView pause = (ImageView) findViewById(R.id.pausa);
       // Only sets the flag; the running timer cancels itself on its next tick, scheduled every
       // 100 ms, leaving timeRemaining for resume.
       pause.setOnClickListener(new View.OnClickListener() {


            public void onClick(View arg0) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String buttonDesc = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(buttonDesc);

                }

                //stopCountDown
                isPaused = true;


            }

        });


        // Speaks the pause word plus this exercise's name, then replaces this screen with Pause_26
        // without a transition animation; isCanceled keeps onStop from scheduling a resume.
        ImageView left = (ImageView)this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                //stopCountDown
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Get the text and speak
                    //Speaking
                    String buttonDesc1 = getResources().getString(R.string.pausa);
                    String buttonDesc2 = ejercicioName;

                    ttsManager.initQueue(buttonDesc1 + buttonDesc2);
                }


                //Goto pause page
                Intent next = new Intent(MainActivity26.this, Pause_26.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Next
        ImageView next = (ImageView)this.findViewById(R.id.right);
        // Same as the left button but speaks the next exercise's name and goes to Pause_27, as
        // onCountdownFinish does, minus the whistle.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                //stopCountDown
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                         //Get the text and speak
                        //Speaking
                        String buttonDesc1 = getResources().getString(R.string.pausa);
                        String buttonDesc2 = ejercicioNext;

                         ttsManager.initQueue(buttonDesc1 + buttonDesc2);
                     }


                    //Goto pause page
                     Intent next = new Intent(MainActivity26.this, Pause_27.class);
                     startActivity(next);
                     overridePendingTransition(0, 0);
                     finish();
            }
        });




        //Salir de los ejer
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the leave-routine dialog and pauses; if the dialog is dismissed the timer stays
        // paused until continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // custom dialog
                new DialogCerrarRutina(MainActivity26.this);


                gifImageView.stopAnimation();

                isPaused = true;


            }
        });

        //Share
        ImageView share = (ImageView)this.findViewById(R.id.buttonShare);
        // Pauses, then opens the system chooser for a plain-text share of a fixed text.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                gifImageView.stopAnimation();

                isPaused = true;


                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");


                //message when share button is pressed
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


        //Start Count Down

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees, which flips the direction in which the bar fills as progress falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);

        //Speak Text
        // Load TTS

        // Init TTS Queue
        ttsManager = new TTSManager();
        // Must be ready before any spoken cue; the first timer, which can trigger speech on
        // finish, starts after this.
        ttsManager.init(MainActivity26.this);




        //timer
        // 1 second = 1000 millisecond

        long total = duration * 1000;

        // Ticks every 100 ms over 35000 ms; its tick and finish bodies match those of the resume
        // timer.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                // Called at regular interval to tick
                if (!isPaused && !isCanceled) {

                    // Whole seconds left, rounded down: 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / (1000)));
                    // takes millisUntilFinished and gives you time in seconds
                    // takes seconds and converts to progress percent for the daily duration
                    int cantidad;
                    // Same 100-to-0 mapping as in the resume timer.
                    cantidad = (int) (millisUntilFinished / ( duration *10)) ;

                    progressBar.setProgress(cantidad);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Either flag stops this timer for good; resuming always creates a new one.
                    cancel();

                }

            }

            public void onFinish() {
                //  Actions that you wanna do after completion the timer
                onCountdownFinish();
            }
        }.start();


 }

    /**
     * Also runs on first launch, starting the GIF; resumeOnStart is set only by onStop, so the
     * first start does not click continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and flagged for resume; if the user had already paused
        // or left, nothing is scheduled and it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it shows the same leave dialog as the close button and pauses.
     */
    @Override
    public void onBackPressed() {

              new DialogCerrarRutina(MainActivity26.this);
              gifImageView.stopAnimation();
              isPaused = true;

    }

    /**
     * Reached when the timer runs out: resets the bar, plays the whistle unless "pito" is false,
     * speaks the next exercise and replaces this screen with Pause_27.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            //Speaking
            String buttonDesc1 = getResources().getString(R.string.pausa);
            String buttonDesc2 = ejercicioNext;

            ttsManager.initQueue(buttonDesc1 + buttonDesc2);
        }

        Intent next = new Intent(MainActivity26.this, Pause_27.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Called from onCreate only when the monthly subscription flag is false; the listener
     * callbacks are empty, so loading has no further effect here.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                   .build();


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
     * Builds and shows the dialog from its constructor, so callers create it only for that effect
     * and keep no reference; as an inner class it reaches the activity's flags and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also closes it, like the close icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if decline button is clicked, close the custom dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            // Leaving marks the routine canceled, opens Clase1ActivityNivel_3 and finishes this
            // activity, so the paused timer is never resumed.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave the routine
                    isCanceled = true;

                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));


                    dialog.dismiss();
                    finish();
                }
            });


            // Continue only dismisses; the timer stays paused until the screen's own continue
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Resumes the banner with the activity; the null check covers a layout without the banner
     * view.
     */
    @Override
    public void onResume() {
      super.onResume();

           if (mBottomBanner != null) {
               mBottomBanner.resume();
           }
    }

    /**
     * Pauses the banner whenever the activity pauses.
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
