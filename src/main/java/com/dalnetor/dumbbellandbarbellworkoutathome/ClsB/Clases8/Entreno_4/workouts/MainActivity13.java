/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a GIF read from assets
 * and a 35-second countdown with a progress bar, and when the countdown ends or the user skips, it
 * opens a rest screen and closes itself. The flags isPaused and isCanceled are shared by every
 * button handler and by the timer: handlers set them, and the timer's next tick cancels itself,
 * leaving the last remaining time in timeRemaining so the play button can start a fresh timer from
 * there. onStop and onStart use resumeOnStart to freeze a running countdown and restart it. Spoken
 * prompts and a whistle follow flags in the default preferences, and ads are shown unless the
 * monthly subscription flag is set in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the timer state and widgets; every listener below is an anonymous inner class that reads
 * and writes these fields directly.
 */
public class MainActivity13 extends AppCompatActivity {
    /**
     * Passed to both ad request builders as the test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Name spoken after the "pausa" prompt when leaving to the Pause_14 screen.
     */
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the first timer's length in milliseconds and is also
     * the divisor that scales ticks to progress.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while active; the play button starts its new
     * timer from this value, and it is zero until a first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it froze a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Subscription flags live in this file, which is separate from the default preferences read at
     * sharedPref for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0)
                .edit();
    }


    /**
     * An absent key reads as false, so a plan that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = MainActivity13.this.getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = MainActivity13.this.getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";
        ejercicioNext = MainActivity13.this.getResources().getString(R.string.barra_m7_5);


        ImageView imageEntreno = (ImageView) findViewById(R.id.image);
        imageEntreno.setImageResource(R.drawable.clases_b_08);

        //Nombre del Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view is left
        // without an animation.
        try {
            InputStream inputStream = MainActivity13.this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView infoEjercicio = (ImageView) findViewById(R.id.ejer13);
        infoEjercicio.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the details screen pauses the workout: the GIF stops and the next tick
                // cancels the timer, which then waits for the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown is fixed at 35 seconds.
        int d = Integer.parseInt("35");
        duration = d;


        //Cuadro de Información del Ejercicio
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself when constructed; the countdown stays paused until play
                // is pressed.
                new DialogInfoWeider(MainActivity13.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is set the banner is hidden, and the
        // nested checks only hide it again; when it is not set, the banner loads whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //remove bannerview or hide it
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //remove bannerview or hide it
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //remove bannerview or hide it
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {
            // Load bottom banner
            setUpBottomBanner();


        }


        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play resumes the GIF, clears both flags and replaces the timer with one that
                // starts from timeRemaining.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // Cancel any timer still alive so two timers never tick or call onCountdownFinish
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; each active tick refreshes the seconds label, the bar and
                // timeRemaining, while a tick that finds a flag set cancels this timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage: with duration 35 the divisor is 350, so
                            // 35000 ms left gives 100, 17500 gives 50, and 349 or less gives 0.
                            int progress = (int) (millisUntilFinished / ((int) (duration * 10)));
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
                }.start();

                // "voz" defaults to true, so prompts are spoken unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sen = MainActivity13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sen);

                }


            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                // Pausing only sets isPaused; the timer stops on its next tick, and that earlier
                // ticks stored timeRemaining is what play resumes from.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String sen3 = MainActivity13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sen3);

                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {

                // Setting both flags stops the timer on its next tick before this screen finishes,
                // so no stale onCountdownFinish can open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sen4 = MainActivity13.this.getResources().getString(R.string.pausa);
                    String sen5 = ejercicioName;
                    ttsManager.initQueue(sen4 + sen5);

                }
                // Goes to Pause_13 with no transition animation, then closes this screen.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //para que no se desvanezca las tran
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v4) {

                // Same as the left button, but it goes to Pause_14, the screen onCountdownFinish
                // opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sen4 = MainActivity13.this.getResources().getString(R.string.pausa);
                    String sen6 = ejercicioNext;
                    ttsManager.initQueue(sen4 + sen6);

                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //para que no se desvanezca las tran
                finish();
            }
        });


        /////////////////////Cerrar Video de entrenamiento//////////////////////////////////////////
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the confirm dialog and pauses; dismissing the dialog does not resume the
                // countdown.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the workout like the other buttons that leave the screen, then
                // offers a plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite side, so it shrinks in that
        // direction as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the listeners are attached, but they use it only on
        // click, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);
        // 35 s becomes 35000 ms for the first timer, which starts right away.
        int d1 = duration * 1000;
        countDownTimer = new CountDownTimer(d1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((int) (duration * 10)));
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
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(MainActivity13.this.getResources().getString(R.string.interstitial_ad_unit_id));

        // The result is not read anywhere.
        boolean adLoaded = mInterstitialAd.isLoaded();


        // A new ad is requested each time one is closed, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new ad if an ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the play handler restarts from timeRemaining and also speaks the start
            // prompt again.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen; a user pause is left as is, so
        // returning does not auto-resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for its next tick while the screen
            // is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the same way as the
        // close button.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////////// ANUNCIO/////////////////////////////////////////////////////////////////////////////
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads in the background; show() in the exit dialog has an effect only once an ad has
        // loaded.
        mInterstitialAd.loadAd(adRequest);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have drawn a small nonzero value.
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless disabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sen4 = MainActivity13.this.getResources().getString(R.string.pausa);
            String sen7 = ejercicioNext;
            ttsManager.initQueue(sen4 + sen7);
        }
        // A natural finish always moves to Pause_14, the same screen as the right button.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //para que no se desvanezca las tran
        finish();
    }

    ///////// RUTINA/DIALOGO CERRAR RUTINA///////////////
    private class DialogCerrarRutina {
        /**
         * Building the dialog shows it: no title, cancelable by back or outside touch, with a
         * transparent window background so only the layout's own shape is visible.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; isPaused stays true, so the
            // user must press play to go on.
            cancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit opens the workout screen and, without the monthly flag, the
                    // interstitial; the nested branch only reads the flags and has no effect.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                    // Only non-subscribers see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled so its next tick cancels it and
                    // onCountdownFinish is never reached after this screen finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }


    }

    /**
     * Requests a banner ad; the attached listener callbacks are empty, so load and close events
     * change nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
     * Assigned in onCreate and used by the lifecycle methods below.
     */
    private AdView mBottomBanner;

    @Override
    public void onResume() {
        // The banner is resumed and paused with the activity; the null checks only guard against
        // the view not being found.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
