/*
 * Runs a 60-second countdown rest screen before the next exercise, with an animated GIF of that
 * exercise, a progress bar and spoken or whistle cues. One CountDownTimer runs at a time, and all
 * of them share the isPaused, isCanceled and timeRemaining fields: handlers set isPaused to stop
 * the timer, and the continuar button builds a new timer from timeRemaining. When a timer
 * finishes, or the right arrow is tapped, it opens MainActivity21; the left arrow opens
 * MainActivity20. The lifecycle callbacks pause the timer when the screen is hidden while running
 * and resume it when the screen returns, and a banner ad is loaded only when none of three
 * subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file that holds the subscription booleans read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";//key for storing pro version info // this is only for pro version info
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test device for ads

    /**
     * Display name, description, GIF asset file and video id of the upcoming exercise, filled in
     * onCreate and passed to DetailActCls or spoken through TTS.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;

    // THIS IS FOR CONTINUING THE TIMER FROM LAST POSITION AFTER PAUSING THE TIMER.

    private boolean isPaused = false;
    /**
     * Both flags are checked on every timer tick; either one makes the running timer cancel
     * itself. Only the continuar handler clears them, so any other handler that sets them leaves
     * the countdown stopped.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining-milliseconds value seen by a live tick; a resumed timer starts from it, so
     * time is kept to within one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it; a pause the
     * user chose survives leaving and returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Default app preferences; the boolean keys "pito" (whistle) and "voz" (voice) both count as
     * true when absent.
     */
    private SharedPreferences sharedPref; //from preference settings activity
    /**
     * Countdown length in seconds, also used as the progress scale in every tick.
     */
    private int duration;
    private ProgressBar progressBar;

    //check for subscription for removing add
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used so the file does not
        // depend on this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a missing subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //end of add code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = (getResources().getString(R.string.barra_m6_10));

        ejercicioName = (getResources().getString(R.string.barra_m6_10));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m6_10));
        // Asset file name read by getAssets().open below and passed unchanged as the "gif" extra.
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into a byte array for GifImageView; if the asset cannot be opened,
        // the view stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen del  gif
       ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Marks the countdown paused before leaving, so onStop does not set resumeOnStart
                // and the timer stays stopped after returning from the detail screen.
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //this is the add code,,, including if instance/gone
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check to see if they are subscribed to monthly
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {mBottomBanner.setVisibility(View.GONE);}else{
            //check to see if they are subscribed to bi-yearly
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {mBottomBanner.setVisibility(View.GONE);}else{
                //check to see if they are subscribed to yearly
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {mBottomBanner.setVisibility(View.GONE);}else{
                    //if they are not subscribed to anything, then initialize the ad banner
                    setUpBottomBanner();
                }
            }
        }

        //end of add code

        //texto de la parte central superior
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        // The title reads as a "get ready" prompt while the timer runs.
        textPausa.setText(R.string.preparate);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_21.this);
            }
        });


        // load the calling activity preference settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds; sharedPref is not read for the length.
        String string = "60";
        duration = Integer.parseInt(string);
        // setup the progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar shrinks toward the other side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms for the timer; the 100 ms tick interval keeps timeRemaining
        // within a tenth of a second.
        long speed = duration * 1000;

        // timer with 100 millisecond ticks
        countDownTimer = new CountDownTimer(speed,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect on the next tick: the timer cancels itself and leaves
                // timeRemaining at the previous tick value.
                if(isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                }
                else {
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //and make progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is remaining ms divided by duration*10, which is 600 here; for
                    // example, 60000 ms gives 100, 30000 gives 50 and 599 gives 0. The label shows
                    // whole seconds, so 59999 ms shows 59.
                    progressBar.setProgress(progress);
                    // Saved only on live ticks, so the continuar handler can restart from this
                    // point.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Whistle and voice cues each default to on; the voice cue announces the exercise
                // that opens next.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speak =  ejercicioName;
                    ttsManager.initQueue(speak); }

                progressBar.setProgress(0);

                // Opens the exercise screen with no transition animation; finishAffinity then
                // closes this activity and the ones below it with the same task affinity.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_21 p = Pause_21.this;
                // The dialog shows itself from its constructor; the timer is marked paused while
                // it is open and stays paused if the dialog is dismissed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //boton para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
       buttonShare.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gifImageView.stopAnimation();
               isPaused = true;

               // Plain-text share of the store listing through a system chooser; the countdown
               // pauses while the chooser is shown.
               Intent intent = new Intent(Intent.ACTION_SEND);
               intent.setType("text/plain");
               intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
               startActivity(Intent.createChooser(intent,"Share with"));
           }
       });
       //end boton para compartir

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speak =  (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value; on a first tap while the timer is still
                // running, that is the current remaining time.
                long timeCountInMilliSeconds = timeRemaining;

                // Cancels the old timer before starting another, so two timers never update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from the saved remaining
                // time; progress still divides by duration*10, so the bar continues from where it
                // stopped.
                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if(isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // The tick parameter shadows the field, so the field is set through
                            // Pause_21.this.
                            Pause_21.this.timeRemaining = timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak =  ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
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
                // Pausing only sets the flag; the running timer sees it on its next tick and
                // cancels itself, and only continuar restarts it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak2 =  (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(speak2); }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from scheduling a resume while this
                // activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name held in ejercicio0Name before opening MainActivity20.
                    String speak =  ejercicio0Name;
                    ttsManager.initQueue(speak); }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak =  ejercicioName;
                    ttsManager.initQueue(speak); }
                // Skips the rest of the countdown and opens the same screen as onFinish, but
                // closes only this activity with finish().
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart () {
        super.onStart ();
        gifImageView.startAnimation();
        // Cleared first, then continuar is clicked to rebuild the timer from timeRemaining; with
        // voice on, this also speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop () {
        super.onStop ();
        // Only a running countdown is recorded for resuming; a countdown already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, so this cancel cannot hit null.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the leave dialog instead of closing the screen, and the countdown
        // pauses.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests a banner with the fixed device id registered as an ad test device; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        final String TEST_DEVICE = DEVICE_ID;
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(TEST_DEVICE)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // dialog asking whether to leave the routine
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with close, leave and continue buttons; close and
         * continue only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(Context activityContext) {
            final Dialog dialogo = new Dialog(activityContext);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch also dismisses it, with the same effect as
            // close.
            dialogo.setCancelable(true);
            // Transparent window background so only the dialog layout's own shape is drawn.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the countdown canceled before finishing, so onStop does not schedule a
                    // resume, then opens the Clase9ActivityEntreno16 screen.
                    isCanceled = true;
                    Pause_21.this.finish();
                    startActivity(new Intent(getApplicationContext(),Clase9ActivityEntreno16.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume(); // MUST CALL THE SUPER
        // Forwards the activity lifecycle to the AdView so the banner pauses and resumes with the
        // screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // MUST CALL THE SUPER
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy(); // MUST CALL THE SUPER
        // Releases the AdView's resources after the activity is torn down.
        if (mBottomBanner != null) { mBottomBanner.destroy(); }

    }
}
