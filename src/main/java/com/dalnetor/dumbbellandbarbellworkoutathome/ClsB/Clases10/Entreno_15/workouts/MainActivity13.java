/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF from assets, counts 35 seconds down on a text view and a progress bar, and then opens the
 * next pause screen. Every control shares the isPaused and isCanceled flags, which each timer tick
 * checks, and timeRemaining, which each running tick updates so the continue button and onStart
 * can rebuild the timer from where it stopped. The "voz" and "pito" settings in the default
 * preferences gate the spoken cues and the whistle, while subscription flags in a separate
 * preference file decide whether ads are shown. The back and close buttons open an inner
 * confirmation dialog that can leave the workout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set once in onCreate. It is both the timer start (duration *
     * 1000 ms) and the divisor that scales the remaining milliseconds to progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that stops the exercise. A tick that sees it cancels the timer, so a
     * pause takes effect within one 100 ms tick. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so any tick that still arrives stops the timer without
     * touching the views. The continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused. The continue button uses it as
     * the new start time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running. onStart then resumes automatically after the
     * app returns, but a pause the user made stays in place.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data filled in onCreate from resources. ejercicioNext is spoken when moving on to
     * the following pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Mode 0 opens the file as private to the app. Each call fetches it again from the
         * application context.
         */
        private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user counts as unsubscribed until a flag
     * is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_superset);

            // These must be assigned before the listeners below, because the info listener copies
            // them into final locals when it is created.
            ejercicioName = this.getResources().getString(R.string.barra_m7_18);
            ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m7_18);
            ejercicioGif = "barra_m7_18.gif";
            ejercicioVideo = "HM6dOVRtag4";
            ejercicioNext = this.getResources().getString(R.string.barra_m7_21);

            ImageView clase_ejer = (ImageView) findViewById(R.id.image);
            clase_ejer.setImageResource(R.drawable.clases_b_04);


            TextView titulo;
            titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            try {
                // Reads the whole GIF asset into memory. If opening or reading fails, the
                // exception is swallowed and the view shows no animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

        final String titu= ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer13;
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);


            LinearLayout info;
            info = (LinearLayout) findViewById(R.id.info);
            // Pauses before opening the detail screen. When that screen covers this one, onStop
            // finds isPaused already set, so onStart will not resume the countdown and the user
            // resumes with the continue button.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String tiem_p = "35";
            // Fixes the exercise at 35 seconds. Parsing gives the int used for both the timer
            // length and the progress scale.
            duration = Integer.parseInt(tiem_p);
            ImageView clase_info;
            clase_info = (ImageView) findViewById(R.id.buttonInfoClases);
            clase_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Only pauses. The countdown restarts when the continue button is pressed.
                    new DialogInfoSuperSet(MainActivity13.this);
                }
            });


            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // When the monthly subscription flag is stored as true, the banner is hidden.
            // Otherwise a banner ad is requested and shown.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }

            } else {
                setUpBottomBanner();
            }


            final ImageView restart = (ImageView) findViewById(R.id.continuar);
            // Continue button. onStart also clicks it in code after a background pause. It
            // restarts the GIF, clears both flags and rebuilds the timer.
            restart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false; // reset the flag
                    long startTimeInMillis = timeRemaining;
                    // Resuming cancels the paused timer and builds a fresh one from
                    // timeRemaining, the last value a tick stored. If no tick has run yet,
                    // timeRemaining is still 0.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Uses the same tick logic as the first timer in onCreate, so a change to one
                    // must be copied to the other. Example: resuming at 12400 ms, the first tick
                    // shows "12" and progress 12400 / 350 = 35.
                    countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) { // check if the countdown should be paused or canceled
                                textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                                int prog = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(prog);
                                timeRemaining = millisUntilFinished; // update the time remaining
                            } else {
                                cancel(); // stop the countdown
                            }
                        }

                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();

                    // announce resuming
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn1 = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sn1);
                    }
                }
            });


            ImageView pause = (ImageView) findViewById(R.id.pausa);
            // Pause does not cancel the timer object itself. The next tick sees isPaused and
            // cancels, so timeRemaining keeps the value from the tick before the pause.
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        gifImageView.stopAnimation();

                        if (sharedPref.getBoolean("voz", true)) {
                            String sn1 = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sn1);
                        }
                        isPaused = true;


                }
            });

            ImageView left = (ImageView) findViewById(R.id.left);
            // Previous button, which goes back to the Pause_13 screen. Both flags stop the old
            // timer at its next tick, and finish() removes this screen so back navigation does not
            // return to it.
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;


                    if (sharedPref.getBoolean("voz", true)) {
                        String sn = getResources().getString(R.string.pausa);
                        String text = ejercicioName;
                        // The spoken text is the pause phrase followed directly by the exercise
                        // name, with no separator added.
                        ttsManager.initQueue(sn + text);
                    }
                    Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                }
            });



            ImageView right = (ImageView) findViewById(R.id.right);
            // Next button. It leads to the same Pause_14 screen that onCountdownFinish opens, but
            // it skips the whistle.
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set the flags to pause and cancel the countdown
                    isPaused = true;
                    isCanceled = true;

                    // announce the next exercise
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn = getResources().getString(R.string.pausa);
                        String text = ejercicioNext;
                        ttsManager.initQueue(sn + text);
                    }

                    // start the activity
                    Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            // Shows the confirmation dialog and pauses. If the user dismisses it, the timer stays
            // paused until continue is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogCerrarRutina(MainActivity13.this);
                    gifImageView.stopAnimation();
                    isPaused = true;

                }
            });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing pauses the exercise first, since the chooser covers the screen.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

                }
            });


            //Comenzar progressbar

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
            // towards 0.
            progressBar.setRotation(180);


            textView = (TextView) findViewById(R.id.timer);


            // start the text-to-speech engine
            ttsManager = new TTSManager();
            ttsManager.init(MainActivity13.this);


            // 35 * 1000 = 35000 ms, ticking every 100 ms.
            long startTimeInMillis = duration * 1000;
            countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) { // check if the countdown should be paused or canceled
                        textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 is the milliseconds per progress unit, so 35000 / 350 =
                        // 100 at the start and 17500 ms gives 50, with integer division flooring
                        // each value. The text shows whole seconds, so 34999 ms shows "34".
                        int prog = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(prog);
                        timeRemaining = millisUntilFinished; // update the time remaining
                    } else {
                        cancel(); // stop the countdown
                    }
                }

                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();

            // Instantiate an InterstitialAd object.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();


            // Load a new interstitial ad when the current one is closed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });


            // Request the first interstitial ad.
            requestNewInterstitial();


        }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation starts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue listener, which rebuilds the timer from timeRemaining and
            // speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks only a running countdown for automatic resume. Canceling here stops the timer at
        // once instead of waiting for the next tick to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirmation dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from the timer's onFinish. It empties the bar, plays the whistle if "pito" is on and
     * speaks the pause phrase plus the next exercise if "voz" is on. It then opens Pause_14
     * without a transition animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        // Announce the next exercise
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(sn + text);
        }

        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }





    private void setUpBottomBanner() {
        // The request marks the device with DEVICE_ID as a test device. The listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Pauses, resumes and destroys the banner together with the activity, so its ad work
        // follows the screen's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Called once from onCreate and again each time an interstitial closes, always with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows its dialog entirely in the constructor. Callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key can also dismiss the dialog. The countdown then stays
            // paused, as the caller set it.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView clase_cerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button clase_salir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button clase_continuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. Neither restarts the
            // timer, which still needs the continue button on the screen.
            clase_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                }
            });

            clase_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the workout's overview screen. Users without the monthly flag are
                    // then shown the interstitial.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));

                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                                }
                            }

                        } else {
                            mInterstitialAd.show();
                        }
                        // Stops this screen's countdown so it does not open Pause_14 behind the
                        // started activity. This activity itself is then finished.
                        isCanceled=true;
                    mDialog.dismiss();
                    // Finishing removes this exercise screen from the back stack, so returning
                    // from the overview does not land here.
                    finish();
                }
            });

            clase_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                }
            });
            mDialog.show();

        }

    }
}
