/*
 * Shows a 10-second rest screen before the exercise named by man_m2_9, with its GIF, a countdown
 * label and a progress bar that empties as time runs out. onCreate wires everything up and starts
 * a CountDownTimer that ticks every 100 ms. When the timer finishes it plays a whistle and speaks
 * the exercise name, each according to its preference, and then opens MainActivity10. The flags
 * isPaused and isCanceled and the value timeRemaining are shared by every button handler, both
 * timers and the lifecycle methods. A pausing action only sets a flag, and the next tick cancels
 * the timer. The continue button builds a fresh timer from timeRemaining, and onStop and onStart
 * reuse that path to pause and resume across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    //************* START AD MOB CONSTANTS*********************
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Bottom banner and interstitial ads
    private AdView mBottomBanner;
    /**
     * Created and loaded in onCreate and reloaded after each close; it is shown only when leaving
     * through the exit dialog, and only to non-subscribers.
     */
    private InterstitialAd mInterstitialAd;
    //************* END AD MOB CONSTANTS *********************

    //************* START TEXT TO SPEECH MANAGER *********************
    private TTSManager ttsManager = null;
    //************* END TEXT TO SPEECH MANAGER *********************

    private SharedPreferences sharedPref;

    /**
     * Stopped by every action that pauses the countdown, and restarted by continuar and by
     * onStart.
     */
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it sets the first timer's length and is also the divisor that
     * scales milliseconds into progress values.
     */
    private int duration;

    /**
     * Set by pause, info, share, the close icon and the back key; only continuar clears it. The
     * timer is not stopped at once: the next onTick sees the flag and cancels.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, or exit in the dialog), so onStop does not arrange
     * a resume for an activity that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused; the resumed timer starts from
     * this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running; onStart reads it once and resets it
     * before resuming.
     */
    private boolean resumeOnStart = false;

    //Subscription related constant variables
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in PREF_FILE, separate from the
        // default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(Pause_10.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Pause_10.PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a missing subscription record counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    //************* END Subscription CONSTANTS *********************

    String ejercicio0Name;
    /**
     * ejercicio0Name is what the left button announces, while ejercicioName is the title, the
     * announcement on finish and on right, and the detail screen's title; here both come from the
     * same resource.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m2_9);

        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        // Passed unchanged to DetailActCls as the "video" extra, together with the title,
        // description and GIF name.
        ejercicioVideo = "ZtcHYLIKiho";

        /*******************************
        ** Titulo dialogo
        *******************************/

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*******************************
        ** Animacion GIF
        *******************************/

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the view stays empty, and the later startAnimation and
        // stopAnimation calls still run on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        /*******************************
        ** Texto Acciones
        *******************************/

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        /*******************************
        ** Entrada a Instrucciones
        *******************************/

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Copied into final locals so the anonymous listener can capture them; the values are
        // fixed at this point.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs for the detail screen,
                // resumeOnStart stays false, so coming back leaves the countdown paused until
                // continuar is tapped.
                isPaused = true;
                Intent i = new Intent(Pause_10.this, DetailActCls.class);
                i.putExtra("titulo",titulo2);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        /*******************************
        ** CHECK IF ITS ON SUBSCRIACION
        *******************************/
        // Any active subscription hides the banner; otherwise the banner ad is loaded.

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Set up bottom banner ad
            setUpBottomBanner();
        }

        /*******************************
         ** SONIDOS Y TIMER
         *******************************/

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles; both count as
        // on when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Assign the received string value to the time duration variables
        String t = "10";
        // A duration of 10 makes the first timer 10 000 ms long.
        duration = Integer.parseInt(t);
        //Initialize your other layout.xml variables here
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its drawing direction, so it visibly drains as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //*** START init TEXT TO SPEECH
        ttsManager = new TTSManager();
        // Must run before any initQueue call, because the buttons and the timers all speak through
        // this manager.
        ttsManager.init(this);
        //*** END init TEXT TO SPEECH

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is not kept; it only pauses the countdown, and closing it does not
                // resume anything.
                DialogInfoSuperSet dialoginfoclases = new DialogInfoSuperSet(Pause_10.this);
            }
        });

        //set the timer here and initialize it
        long milliSeconds = duration * 1000;
        // Ticks every 100 ms. The pause and exit buttons stop it by setting isPaused or isCanceled
        // and letting the next tick call cancel().
        countDownTimer = new CountDownTimer(milliSeconds, 100) {

            //This method will be invoked on finishing or expiring the timer
            public void onFinish() {

                //After the timer is finished play the whistle and announce the exercise
                boolean sonido = sharedPref.getBoolean("pito", true);
                // The whistle plays unless the "pito" preference is false.
                if (sonido) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String madefor = ejercicioName;
                    // The exercise name is queued for speech before the screen switches.
                    ttsManager.initQueue(madefor);

                }

                //Updating progress
                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity10 does not return here.
                Intent go = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

            //This method will be invoked every 100 ms until the timer expires
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick stops the ticks; the label, the progress bar
                    // and timeRemaining keep the values from the last running tick.
                    cancel();
                } else {
                    //Displaying the timer on the textView in terms of seconds
                    textView.setText("" + millisUntilFinished / 1000);

                    //Updating progress
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // With duration 10 the divisor is 100, so 10 000 ms left gives 100 and 4 500
                    // ms gives 45. The label above divides by 1000 with integer truncation, so 9
                    // 950 ms shows "9".
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }

            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialocerrar = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //*******************************
        //** Boton Compartir rutina
        //*******************************

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View views) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // On resume the app speaks the sn_weiter string rather than the exercise name.
                    String madefor = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(madefor);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, so this also revives a countdown that was marked
                // cancelled.
                isCanceled = false;
                long milliSeconds = timeRemaining;
                // Uses the same tick logic as the first timer. On finish it follows the "pito" and
                // "voz" settings, like the first timer.
                if (countDownTimer != null) {
                    // The old timer is cancelled first; if it were still running, for example when
                    // continuar is tapped without a pause, two timers would tick and each would
                    // reach onFinish and open MainActivity10.
                    countDownTimer.cancel();
                }
                // The resumed timer runs only for what was left: paused at 6 300 ms, it starts
                // from 6 300 and the bar continues from 63 under the same divisor.
                countDownTimer = new CountDownTimer(milliSeconds, 100) {

                    //This method will be invoked on finishing or expiring the timer
                    public void onFinish() {

                        //After the timer is finished announce the exercise
                        boolean sonido = sharedPref.getBoolean("pito", true);
                        if (sonido) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String madefor = ejercicioName;
                            ttsManager.initQueue(madefor);
                        }

                        //Updating progress
                        progressBar.setProgress(0);

                        Intent go = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(go);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                    //This method will be invoked every 100 ms until the timer expires
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Displaying the timer on the textView in terms of seconds
                            textView.setText("" + millisUntilFinished / 1000);

                            //Updating progress
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                };
                countDownTimer.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is stopped only through the flag, on its next tick, at most about 100
                // ms later.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String madefor = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(madefor);
                }
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well stops onStop from scheduling a resume while the next
                // screen opens.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String nextEx = ejercicio0Name;
                    ttsManager.initQueue(nextEx);
                }

                Intent go = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity.
                finish();

            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String madefor = ejercicioName;
                    ttsManager.initQueue(madefor);
                }

                // Skips the rest of the countdown and goes straight to the exercise, speaking its
                // name first if "voz" is on.
                Intent go = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Initializing the ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is taken from resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Check if ad loaded finished
        boolean isLoaded = mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has a fresh one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load new ad
                requestNewInterstitial();
            }
        });

        // The first load starts here; loading runs in the background, so the ad may not be ready
        // yet when the exit dialog shows it.
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        // Runs on first display and on every return to the foreground.
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible again. A countdown paused by
        // onStop is resumed here too.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its whole path: it speaks the resume phrase if "voz" is
            // on, restarts the GIF, clears the flags and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended; one that is already paused or
        // cancelled stays as it is, so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick;
            // countDownTimer is never null because onCreate always creates it.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialocerrar = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        /**
         * Being an inner class, it reaches the activity's startActivity, flags, subscription
         * helpers and interstitial ad directly.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);

            //Quitar el Titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //Permitir cancelar clickeando fuera de la caja de dialogo
            dialog.setCancelable(true);

            //Quitar Color del Fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Decirle a Android que use nuestra caja de dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exit opens Clase12ActivityEntreno2, shows the interstitial to
                    // non-subscribers, marks the countdown cancelled, then dismisses the dialog
                    // before finishing.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));

                    // Only non-subscribers see the interstitial ad
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    // Marking the countdown cancelled keeps onStop from arranging a resume while
                    // this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Continuar only closes the dialog; the countdown stays paused until the
                    // screen's continuar button is tapped.
                    dialog.dismiss();
                }
            });

            //Mostrar
            dialog.show();

        }
    }

    //Requesting a new interstitial ad
    private void requestNewInterstitial() {
        // The request marks DEVICE_ID as a test device, so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only for non-subscribers; for subscribers the banner stays hidden and never
        // loads.
        mBottomBanner.loadAd(adRequestBanner);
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
        //Resuming the bottom banner ad
        if (mBottomBanner != null) {
            // Passes the activity's resume on to the banner's own lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the bottom banner ad.
        if (null != mBottomBanner) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }
    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the bottom banner ad.
        if (mBottomBanner != null) {
            // Frees the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
