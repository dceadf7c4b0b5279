/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name, a GIF loaded
 * from assets and a 35-second countdown with a text readout and a progress bar, then moves on to a
 * rest screen. Only one CountDownTimer is meant to be live at a time; the flags isPaused and
 * isCanceled are shared by every button handler and the lifecycle methods, and they make a running
 * timer cancel itself on its next tick. timeRemaining keeps the last ticked value, so play can
 * start a fresh timer from there. When the countdown ends or the user skips forward, it can
 * whistle and speak the next exercise through TTSManager before replacing itself with Pause_13,
 * while skipping back goes to Pause_12. A bottom ad banner is shown unless a stored subscription
 * flag is set, and it follows the activity's resume, pause and destroy calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Holds the subscription flags, in a file separate from the default preferences that hold the
     * voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

        /**
         * Mode 0 is Context.MODE_PRIVATE.
         */
        private SharedPreferences getPreferenceObject() {      return getApplicationContext().getSharedPreferences(PREF_FILE, 0);    }


    private SharedPreferences.Editor getPreferenceEditObject() {        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);         return pref.edit();  }


    /**
     * A key that was never stored reads as false, so a device with no saved subscription gets the
     * banner.
     */
    public boolean  getSubscribeItemValueFromPref(String key) {        SharedPreferences pref = getPreferenceObject();        return pref.getBoolean(key, false);    }


    /**
     * commit writes synchronously on the calling thread, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {        SharedPreferences.Editor editor = getPreferenceEditObject();        editor.putBoolean(key, value);        editor.commit();    }


    /**
     * ejercicioNext names the following exercise; it is spoken when moving forward, either from
     * the right button or at the end of the countdown.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioNext;
    String ejercicioDesc;
    /**
     * isPaused is set by every handler that leaves or covers the screen, and play clears both
     * flags; a tick that sees either one cancels its timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Milliseconds left at the last unpaused tick; it starts at 0 and becomes the start value of
     * any timer created by play.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that case and
     * leaves a screen the user paused alone.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the start value and also serves as the divisor for the
     * progress scale.
     */
    private int duration;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation fixed, turning the device does not recreate the activity, so the
        // timer state held in fields is not reset.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);


        String title = "";
        String desc = "";
        String gif = "";
        String video = "";
        // Each value goes to both a local and a field: the locals feed the final copies captured
        // by the info listener, and the fields are read by the other handlers.
        title = ejercicioName = getResources().getString(R.string.barra_m1_4);
        desc = ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        gif = ejercicioGif = "barra_m1_4.gif";
        video = ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.barra_m1_10);


        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_01);

        TextView nameEty = findViewById(R.id.titulo);
        nameEty.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole asset is read into memory before being handed to the view. If it cannot be
            // opened or read, the exception is dropped and the view stays without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Anonymous listeners can only capture effectively final locals, which is why these copies
        // exist.
        final String finalTitle = title;
        final String finalDesc = desc;
        final String finalGif = gif;
        final String finalVideo = video;




        ImageView imagenEjer12 = findViewById(R.id.ejer12);
        imagenEjer12.setImageResource(R.drawable.ic_tool_8);






        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick. When the detail screen covers this one, onStop
                // sees isPaused set and does not arm resumeOnStart, so after returning the user
                // has to press play.
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitle);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                MainActivity12.this.startActivity(intent);


            }
        });







        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the initial timer below starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(MainActivity12.this);
            }
        });


         mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        //play
        final ImageView boton_play = (ImageView) findViewById(R.id.continuar);
        boton_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                //Player at pause
                long millisUntilFinished = timeRemaining;
                // Resumes from the last value stored by a running tick. The live timer is
                // cancelled first, so only the new one counts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer ticks every 100 ms, and each tick repeats the same flag check and
                // display update as the initial timer.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing never cancels a timer directly; the flag is seen here on the
                        // next tick and the timer cancels itself.
                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so speech stays on until the setting is saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejerciciotext);
                }
            }
        });


        //Pause play
        final ImageView boton_pause = (ImageView) findViewById(R.id.pausa);
        boton_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejerciciotext);
                }
                isPaused = true;

            }
        });


        //left
        final ImageView boton_left = (ImageView) findViewById(R.id.left);
        boton_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes any live timer cancel on its next
                // tick, and it keeps onStop from arming resumeOnStart while the activity finishes.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotext = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ejerciciotext);
                }


                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between this screen and the rest
                // screen.
                overridePendingTransition(0, 0);
                // finish takes this exercise off the back stack, so going back from the rest
                // screen does not land here.
                finish();
            }
        });

        //right
        final ImageView boton_right = (ImageView) findViewById(R.id.right);
        boton_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same sequence as the left button, but it announces ejercicioNext and opens
                // Pause_13, which is also where onCountdownFinish goes.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotext = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ejerciciotext);
                }



                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Button Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and onStop will not resume it, because isPaused is
                // already set when the chooser covers the screen.
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        // These views must be found before the initial timer starts, because every tick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar shrinks from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        //Creacion de obj de palabras a voz
        ttsManager = new TTSManager();
        // Created before the initial timer because onCountdownFinish may speak through it.
        ttsManager.init(MainActivity12.this);

        //Initial
        long millisUntilFinished1 = duration * 1000;
        // Starts automatically with 35000 ms; play later replaces this timer using timeRemaining.
        countDownTimer = new CountDownTimer(millisUntilFinished1, 100) {

            public void onTick(long millisUntilFinished) {
                if ( isPaused || isCanceled ){

                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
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
        // The GIF restarts whenever the screen becomes visible, even if the timer itself stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler, so the resumed timer starts from timeRemaining just as a
            // tap would, including the spoken cue if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resuming; a timer already paused or cancelled
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for a tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }










    // Button Close
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the countdown while
        // the dialog is open.
        new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit confirmation from its constructor, and the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView img_closeinfo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button close = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            img_closeinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();

                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen as leaving, so a timer that is still live cancels itself
                    // instead of reaching onCountdownFinish and opening the rest screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext()  , Clase1ActivityNivel_1.class);
                    startActivity(intent);
                    // The dialog is dismissed before finish so its window is not left attached to
                    // a finished activity.
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until play is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();


        }
    }


    /**
     * Called from a timer's onFinish. It sets the bar to zero explicitly, because the last tick
     * may have left it at a small value.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // pito defaults to true, like voz.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejerciciotext = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ejerciciotext);
        }

        // The same target as the right button, so finishing the countdown and skipping forward
        // both end on Pause_13.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    private void setUpBottomBanner() {

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loading happens only when no subscription flag is set; otherwise the banner is hidden
        // and no request is made.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to lifecyle events for the ad.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {}

        });
    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // reach it in both cases; the null check only matters if the layout lacks the view.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
}
