/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title, an animated GIF from
 * assets and a 35-second countdown with a progress bar and seconds text, and speaks actions aloud
 * when the "voz" setting allows. The countdown state lives in the fields isPaused, isCanceled and
 * timeRemaining, which every tick checks. Pause, navigation and lifecycle code stop the timer by
 * setting those flags, and the play button builds a fresh timer from timeRemaining. When time runs
 * out or next is pressed it moves on to Pause_13; previous goes to Pause_12, and a bottom ad
 * banner loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity{

    /**
     * Name of the private preference file holding subscription flags, kept apart from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean status) {
        getPreferenceEditObject().putBoolean(pref_key, status).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress bar, so changing
     * it rescales both.
     */
    private int duration ;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; play restarts the timer from this
     * value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;


    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";

        ejercicioNext = getResources().getString(R.string.man_m9_6);


        ImageView imageViewBack = (ImageView) findViewById(R.id.image);

        imageViewBack.setImageResource(R.drawable.clases_b_09);

        TextView tv = (TextView) findViewById(R.id.titulo);


        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed, the GIF view stays empty and
        // the rest of setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Local copies of the exercise fields that the info listener below puts into the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imgArrow = (ImageView) findViewById(R.id.ejer12);
        imgArrow.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the next tick cancel the timer, and because the flag is
                // already set, onStop will not arm resumeOnStart. After returning, the timer stays
                // paused until play is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // The default preferences hold user settings: "voz" turns speech on and "pito" turns the
        // whistle on, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the countdown starts at 35000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, so the timer stays stopped while the info object is in use.
                DialogInfoClase9Entreno11 cdd = new DialogInfoClase9Entreno11(MainActivity12.this);
            }
        });





        // If any one of the monthly, biyearly or yearly subscription flags is true, the banner is
        // hidden; only when all three are false is an ad requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // subscription status - if subscribed no ads will be shown
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();

                }
            }
        }




        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Used both by the user and by onStart's performClick to resume after the activity
                // was stopped.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // A new timer is made on every press, after the earlier one is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, so a resumed timer
                // continues where the last unpaused tick left off.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps time left to 0–100. With duration 35 the divisor is 350, so
                            // 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing or leaving never cancels the timer directly; the next tick,
                            // within about 100 ms, sees the flag and cancels itself, leaving
                            // timeRemaining at its last value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoALeer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( textoALeer );                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoALeer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoALeer);
                }
                // Only the flag is set here, so the timer stops on its next tick and keeps
                // timeRemaining for the next play press.
                isPaused = true;
            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle previous button click
                isPaused = true;
                // isCanceled stops any tick that still arrives before the activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String encabezado = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    // Speaks the header joined with the current exercise's name. The next button
                    // and onCountdownFinish use ejercicioNext instead.
                    String textoALeer = encabezado + ejercicioNombre;
                    ttsManager.initQueue(textoALeer);
                }


                // Start a new activity for the previous workout
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Turns off the switch animation. finish() then drops this screen from the back
                // stack, so going back does not return to a dead timer.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle next button click
                isPaused = true;
                // Same flow as previous, but it leads to Pause_13, the same screen reached when
                // the countdown ends.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String encabezado = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    String textoALeer = encabezado + ejercicioNombre;
                    ttsManager.initQueue(textoALeer);
                }


                // Start a new activity for the next workout
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor shows it at once. The timer is paused so it does not
                // run out behind the dialog.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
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
                // Shares a plain-text store link through the system chooser, and pauses the timer
                // first.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Initialize the ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other end as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are set, but before any of them can run, because clicks only
        // arrive once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);


        // Converts seconds to milliseconds: 35 × 1000 = 35000.
        long duration1 = duration * 1000;


        // Update the timer every 100 ms
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Starts counting right away, so the exercise runs without a play press; the tick logic
        // matches the play button's timer.
        countDownTimer.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too, but resumeOnStart is false then, so only the GIF restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a play press, which cancels the old timer and starts a new one from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the timer was actually running, so a timer the user paused stays paused
        // when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * super is not called, so back never closes the screen directly; it opens the close dialog and
     * pauses the timer.
     */
    @Override
    public void onBackPressed() {


        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows a confirm-exit dialog in its constructor. The outer activity's fields are
     * changed directly from its buttons.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just like the close icon
            // or continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer cancelled before leaving, so no later tick updates views
                    // while the activity finishes.
                    isCanceled = true;
                    Intent homeIntent = new Intent(MainActivity12.this.getApplicationContext(), Clase13ActivityEntreno18.class);
                    startActivity(homeIntent);

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses. isPaused was set when the dialog opened, so the user must
                    // press play to resume.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }



    /**
     * Called from both timers' onFinish. It zeroes the bar, plays the whistle and speaks the next
     * exercise if enabled, then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }



        if (sharedPref.getBoolean("voz", true)) {
            String encabezado = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            String textoALeer = encabezado + ejercicioNombre;
            ttsManager.initQueue(textoALeer);
        }


        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }







    /**
     * Runs only for users with no subscription flag. DEVICE_ID marks one device as a test device
     * for the ad request.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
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


    /**
     * Forwards the activity's resume to the banner. The null check covers the case where onCreate
     * did not get as far as looking up the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }






}
