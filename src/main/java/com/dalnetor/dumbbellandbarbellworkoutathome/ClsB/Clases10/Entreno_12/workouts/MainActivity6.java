/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF, counts down 35
 * seconds with a text readout and a progress bar, and speaks cues or plays a whistle when the
 * default preferences "voz" and "pito" allow. Pausing, resuming and leaving all go through the
 * shared flags isPaused and isCanceled plus timeRemaining. The pause paths only set flags, and the
 * running timer cancels itself on its next tick; resuming builds a fresh timer from the last
 * stored remaining time. The countdown's end and the right arrow open Pause_7, the left arrow
 * opens Pause_6, and each then finishes this screen. Lifecycle callbacks suspend and resume the
 * countdown across onStop and onStart, and forward pause, resume and destroy to the banner ad,
 * which is requested only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    String ejercicioVideo;
    String ejercicioGif;

    // Text To Speech
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it also sets the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    // Pausa
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving (arrows, exit dialog); like isPaused it makes the next tick
     * cancel its own timer, and only the play button clears it.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button resumes from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * The timer that should be running; play cancels the current one before replacing it, so an
     * older timer does not keep ticking beside the new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;


    /**
     * Default preferences, read for the "voz" speech and "pito" whistle switches; both count as on
     * when the key is unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /*
     * ---------------------------------------------------------
     * SUSCRIPCIONES
     * ---------------------------------------------------------
     */
    private AdView mBottomBanner;
    // Device ID for ads testing
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // Preference file for saving subscription values
    public static final String PREF_FILE = "MyPrfDB";


    // get values from preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this reads the same file the editor helper below
        // writes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get sharedPreferences object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    // get saved subscription value from preference
    public boolean getSubscribeItemValueFromPref(String itemID){

        SharedPreferences perf = getPreferenceObject();
        // A key that was never saved reads as false, so an unknown item counts as not subscribed.
        return perf.getBoolean(itemID, false);
    }

    // Save subscription value to preference
    public void saveSubscribeItemValueToPref(String itemID, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and its boolean result is ignored.
        editor.putBoolean(itemID, value).commit();
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Names a file in the assets folder, loaded below as raw bytes and also passed to the
        // detail screen.
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        ejercicioNext = getResources().getString(R.string.man_m1_4);

        ImageView toolbarImage = (ImageView) findViewById(R.id.image);
        toolbarImage.setImageResource(R.drawable.clases_b_01);

        String nombre10 = ejercicioName;
        TextView ejercicio10 = (TextView) findViewById(R.id.titulo);
        ejercicio10.setText(nombre10);


        // Display ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because the view takes a byte array; if the asset
        // can't be opened or read, the catch leaves the view without animation and setup carries
        // on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click listener below can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer6);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout myLayoutImageInfo = (LinearLayout) this.findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; because isPaused is already true
        // when onStop runs, resumeOnStart stays false, so on return the GIF restarts but the timer
        // waits for play.
        myLayoutImageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which becomes the 35000 ms of the first timer below.
        duration = Integer.parseInt("35");

        ImageView myImageInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        myImageInfoClases.setOnClickListener(new View.OnClickListener() {
            // Pauses the GIF and countdown behind the info dialog; nothing here resumes them, so
            // the user must press play afterwards.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoWeider dialogQuieresAgregar = new DialogInfoWeider(MainActivity6.this);
            }});


        /*
         * ---------------------------------------------------------
         * SUSCRIPCIONES
         * ---------------------------------------------------------
         */

        // bottom banner ad initialize
        mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);

        // check if user is subscribed
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // show banner Ad
            setUpBottomBanner();
        }

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            // Resumes from timeRemaining rather than the full duration: pausing at 20400 ms and
            // pressing play starts a new 20400 ms timer. Both flags are cleared so the new timer's
            // ticks update the views.
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long remainingDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns remaining time into a bar value: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausa or cancelado, cancelar el temporizador
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is queued only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pause stops the GIF and sets the flag only; the timer cancels itself on its next 100
            // ms tick, and timeRemaining keeps the value from the last unpaused tick for play.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Both flags stop the timer on its next tick; the cue speaks the pause text followed
            // by this exercise's name, then Pause_6 opens with no transition animation and this
            // screen finishes.
            public void onClick(View view) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech1 = getResources().getString(R.string.pausa);
                    String speech2 = ejercicioName;
                    String fullSpeech = speech1 + speech2;
                    ttsManager.initQueue(fullSpeech);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Same steps as the left arrow, but the cue uses ejercicioNext and it opens Pause_7,
            // the same screen the countdown's end leads to.
            public void onClick(View view) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech1 = getResources().getString(R.string.pausa);
                    String speech2 = ejercicioNext;
                    String fullSpeech = speech1 + speech2;
                    ttsManager.initQueue(fullSpeech);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView myImageClose = (ImageView) this.findViewById(R.id.buttonClose);
        myImageClose.setOnClickListener(new View.OnClickListener() {
            // Pauses behind the exit dialog; choosing to continue only dismisses it, so the
            // countdown stays paused until play is pressed.
            public void onClick(View view) {
                DialogCerrarRutina dialogQuieresAgregar = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }});

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Hands the store link to any app that accepts plain text, through the system
                // chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it empties from the opposite side as progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Cuenta regresiva
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000, computed in int and widened to long.
        long totalDuration = duration * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so after a pause it holds the time of the
                    // last tick before the pause was seen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausa o cancelado, cancelar el temporizador
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible again; a countdown paused by
        // onStop resumes, one the user paused stays paused.
        super.onStart();
        /* Add Animation in GifImageView on onStart() */
        gifImageView.startAnimation();

        // Simulating the play tap reuses its resume logic, restarting from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; if the user had paused or the screen is
        // leaving, resumeOnStart stays false and onStart leaves the timer stopped. Cancelling
        // directly stops it now rather than on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        /* Stop Animation in GifImageView on onStop() */
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit confirmation and pauses the exercise.
        DialogCerrarRutina dialogQuieresAgregar = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }



    /**
     * Builds and shows a confirmation dialog in its constructor; callers keep no reference, only
     * the shown Dialog lives on.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon and
            // the continue button, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView myImage = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            myImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marking the screen canceled keeps any pending tick from touching the views
                    // before the workout list opens and this screen finishes.
                    isCanceled=true;
                    startActivity(new Intent(getApplicationContext(),
                            Clase10ActivityEntreno12.class));
                    dialog.dismiss();
                    finish();
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Called from both timers' onFinish. The bar is set to 0 directly instead of relying on
     * whatever value the last tick left.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech1 = getResources().getString(R.string.pausa);
            String speech2 = ejercicioNext;
            String fullSpeech = speech1 + speech2;
            ttsManager.initQueue(fullSpeech);
        }

        // Finishing the countdown moves on to Pause_7 without a transition animation, like the
        // right arrow.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device in the request before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // load banner ad
        mBottomBanner.loadAd(adRequest);

        // set a listener for load status
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // code to execute once an ad has been loaded
            }

            @Override
            public void onAdClosed() {
                // code to execute once an ad has been closed
            }
        });
    }



    // for banner ad resume
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is null-checked before being forwarded the activity's resume.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // for banner ad pause
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused along with the activity; the countdown itself is handled in onStop,
        // not here.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // for banner ad destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases the ad view with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
