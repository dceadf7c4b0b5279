/*
 * Runs one timed exercise of a giant-set workout: it plays the exercise GIF from assets, counts
 * down 35 seconds on a text view and progress bar, and speaks cues through TTSManager. When the
 * countdown runs out it can whistle, then it opens Pause_27 and finishes. The flags isPaused and
 * isCanceled are shared by the click handlers, the lifecycle methods and each timer's onTick,
 * which cancels its own timer at the next tick once either flag is set. timeRemaining keeps the
 * last ticked value, so play can build a fresh timer that continues from there. A banner ad is
 * requested only when none of three subscription flags stored in preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity26 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags; it is separate from the
     * default preferences read into sharedPref for the voice and whistle options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds; besides setting the first timer's length, it scales the
     * progress value in both onTick handlers.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back; only the play button, or onStart after onStop,
     * clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so ticks that still arrive cancel their timer instead of
     * updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick, starting at 0; play uses it as the length of
     * its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that was running got halted by onStop, telling onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * Returns false for a key that was never written, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyName, false);
    }

    public void saveSubscribeItemValueToPref(String keyName, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning, unlike apply.
        editor.putBoolean(keyName, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // The GIF is an asset file name, the video string is handed to DetailActCls as is, and the
        // next exercise name is spoken when moving on.
        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";
        ejercicioNext = getResources().getString(R.string.barra_m1_13);

        //FOTO PRESENTACION
       final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //PONGO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; an IOException is swallowed, leaving the view
            // without animation while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies captured by the info listener, so the detail screen gets the values as they
        // were set here.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer = (ImageView) findViewById(R.id.ejer26);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping here only pauses; the timer halts at its next tick, and the user
                // presses play after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent goToManager = new Intent(MainActivity26.this, DetailActCls.class);
                goToManager.putExtra("titulo", titulo2);
                goToManager.putExtra("desc", desc);
                goToManager.putExtra("gif", gif);
                goToManager.putExtra("video", video);
                startActivity(goToManager);
            }
        });


        // Default preferences hold the options "voz" and "pito"; both read as true when unset, so
        // cues are on by default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog's constructor builds and shows it; the countdown stays paused until
                // play is pressed.
                new DialogInfoGiantSet(MainActivity26.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The three subscription keys are checked in turn; any true one hides the banner, and only
        // when all are false is an ad requested.
        boolean value = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (value == true){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean valueS = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (valueS == true){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean valueT = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (valueT == true){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    //Show ads
                    setUpBottomBanner();
                }
            }
        }


        /*************** PLAY / CONTINUAR EL EJERCICIO ***************/

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer keeps two timers from ticking at once and both writing
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time left; a pause at 12400 ms resumes showing
                // 12 and a progress of 12400 / 350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 and 17500 ms left, 17500 / 350 = 50 while a full
                            // 35000 ms gives 100, so the bar shows percent remaining; the text
                            // shows 17500 / 1000 = 17 because integer division truncates.
                            int progress = (int) (millisUntilFinished/ (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Si las opciones del usuario están activadas , voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);}

            }
        });

        /*************** PAUSAR EL EJERCICIO ***************/

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();


                // Si las opciones del usuario están activadas , voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                   ttsManager.initQueue(pausa); }

                // Pause only sets the flag; the timer stops at its next tick and timeRemaining
                // keeps the value of its last processed tick.
                isPaused = true;
            }
        });

        /*************** LEFT ***************/

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Setting both flags makes any tick still arriving cancel the timer before the
                // activity finishes.
                isPaused = true;
                isCanceled = true;


                // Si las opciones del usuario están activadas , voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The cue is R.string.pausa joined directly to the name, with no separator
                    // added here.
                    ttsManager.initQueue(ejer + nombre);  }

                // Left goes to Pause_26, while right and the end of the countdown both go to
                // Pause_27.
                Intent intent = new Intent(MainActivity26.this, Pause_26.class);
                startActivity(intent);
                // Zero for both animations turns off the transition between the screens.
                overridePendingTransition(0, 0);
                // finish takes this exercise screen out of the back stack once the pause screen is
                // open.
                finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;


                // Si las opciones del usuario están activadas , voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(ejer + nombre);  }

                Intent intent = new Intent(MainActivity26.this, Pause_27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        /*************** CERRAR LA VENTANA ***************/

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same path as the back button: confirm first, pausing meanwhile.
                new DialogCerrarRutina(MainActivity26.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        /*************** BOTON COMPARTIR ***************/

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Paramos el GifImageView
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        /*************** INICIO DE LAS FUNCIONES DE VALOR DE TIEMPO - * ***************/

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking fill drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered; they use it only on clicks, which arrive
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms, and it starts as soon as the screen is
        // created.
        int durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/ (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here; a countdown paused by onStop resumes, one the user paused
        // waits for play.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resuming; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: it opens the close dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity26.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when a timer reaches zero uncancelled: it empties the bar, plays the whistle and speaks
     * the next exercise name if those options are on, then opens Pause_27 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Si las opciones del usuario están activadas , pito.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); }

        // Si las opciones del usuario están activadas , voz.
        if (sharedPref.getBoolean("voz", true)) {
            String ejer = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(ejer + nombre);  }

        startActivity(new Intent(this, Pause_27.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so callers only need new. Close
     * and continue just dismiss, leaving the countdown paused until play is pressed; leave sets
     * isCanceled, opens Clase13ActivityEntreno1 and finishes this screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose= dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled makes any pending tick cancel the timer before this screen is
                    // finished.
                    isCanceled = true;

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /*************** BANNER ***************/

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    @Override
    public void onResume() {
        // The ad view gets the activity's resume, pause and destroy calls; each null check covers
        // a layout without that view.
        super.onResume();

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

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
