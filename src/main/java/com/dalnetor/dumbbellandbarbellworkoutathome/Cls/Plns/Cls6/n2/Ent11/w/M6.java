/*
 * Runs one timed exercise screen in a chain of exercise activities. It shows an animated GIF from
 * the assets, a 40-second countdown with a progress bar and an ad banner that is hidden for
 * subscribers. Pause, continue, previous and next buttons share the isPaused and isCanceled flags
 * and the timeRemaining field with the running timer. When the time runs out, or the next button
 * is pressed, it opens P7 and finishes; the previous button opens P6. onStop and onStart pause a
 * running countdown and resume it from where it stopped.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each countdown tick reads two flags to decide whether to keep going, so pausing takes effect on
 * the next tick, within 100 ms, and not at the moment of the click.
 */
public class M6 extends AppCompatActivity {

    // View Objects
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, which is millisUntilFinished divided by 1000 and rounded down.
     */
    private TextView textView;
    /**
     * Created near the end of onCreate, before any click handler can run, so the handlers that
     * speak can call it without a null check.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, separate from PREF_FILE; "voz" turns spoken cues on or off and "pito"
     * turns the whistle on or off, and both default to true.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Exercise length in seconds, set to 40 in onCreate; the progress bar scale is also derived
     * from it.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and stop; a tick that sees it calls cancel() and
     * leaves timeRemaining at the last value it showed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting the routine, so a tick that is already
     * queued stops the timer instead of updating views.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that was shown; the continue button starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a timer that is running, so onStart resumes only a
     * countdown the user had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags, each stored under its SKU id as a boolean.
     */
    public static final String PREF_FILE = "MyPrfDB";  //Reference ID for preference file
    //0 means private mode
    private SharedPreferences getPreferenceObject() {//Returns shared preference object
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        //Editor used to edit and commit changes in SharedPreferences
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE,
                0).edit();   //get SharedPrefereces object  and get its editor
        return editor;
    }
    /**
     * Returns false when the SKU was never saved, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeSkuId) {//Returns true if required Subscription is purchased
        return getPreferenceObject().getBoolean(subscribeSkuId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeSkuId, boolean value) {//Set and Save Subscription value into a Preference

        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(subscribeSkuId, value).commit(); //Edit and save into a preference
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so a rotation does not recreate the activity and restart the timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoDialog = (ImageView) findViewById(R.id.buttonInfoClases);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only pauses the timer; nothing here resumes it, so the user must press continue
                // after the dialog.
                new DialogInfoClases6Nivel2Entreno11(M6.this);
            }
        });

        // Ejercicio
        //  Strings
        ejercicioName=getResources().getString(R.string.z49);
        ejercicioDesc=getResources().getString(R.string.Desc_z49);
        ejercicioGif="z49.gif";
        ejercicioVideo="P7nsub4t6AE";
        ejercicioNext=getResources().getString(R.string.z52);

        //  Image Preview Rutina
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //  Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //  Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the failure is ignored and the GIF view stays empty while
        // the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //  Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej = (ImageView) findViewById(R.id.ejer6);
        final int[] info = new int[]{R.drawable.ic_tool_8};
        ej.setImageResource(info[0]);

        LinearLayout detailActivity = (LinearLayout) findViewById(R.id.info);
        detailActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF file name and video id
                // under the keys "titulo", "desc", "gif" and "video". The timer pauses first, so
                // onStop does not set resumeOnStart and the countdown stays paused on return.
                Intent movePage = new Intent(M6.this,DetailActCls.class);
                movePage.putExtra("titulo",titu);
                movePage.putExtra("desc",des);
                movePage.putExtra("gif",gif);
                movePage.putExtra("video",video);
                startActivity(movePage);
            }
        });

        // Preferencias Rutina
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M6.this);

        // Preference duracion ejercicio de Clases
        duration= Integer.parseInt("40");

        // Setup Banner Ads Rutina
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly subscription flags hides the banner and skips
        // loading an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
            mBottomBanner.setVisibility(View.GONE);
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            mBottomBanner.setVisibility(View.GONE);
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
            mBottomBanner.setVisibility(View.GONE);
        else
            setUpBottomBanner();

        // Button Continuar Rutina
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting it. Any old timer is cancelled,
        // and a new one counts down from timeRemaining with ticks every 100 ms.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancelling first stops two timers from running at once when continue is pressed
                // while one is still counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer in onCreate, so both behave alike
                        // after a pause.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf("" + (millisUntilFinished / 1000)));

                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50; progress falls from 100 to 0 over the exercise.
                            int reverseProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(reverseProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            //pausar y cancel()
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when voice is enabled.
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Button Pausa Rutina
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Stops the animation and sets the flag; the running timer cancels itself on its next
        // tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Button Left Rutina
        ImageView left = (ImageView) findViewById(R.id.left);
        // Previous exercise. Both flags are set before leaving so a pending tick cannot update
        // views or reach onCountdownFinish.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name=ejercicioName;
                    ttsManager.initQueue(pause+name);
                }

                // The previous and next screens are separate activity classes P6 and P7.
                Intent my = new Intent(M6.this, P6.class);
                startActivity(my);

                // Passing 0 and 0 turns off the transition animation, so moving between exercises
                // looks like one continuous screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Button Right Rutina
        ImageView right = (ImageView) findViewById(R.id.right);
        // Next exercise; the voice cue announces the name of the next exercise, the same cue
        // onCountdownFinish speaks.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name=ejercicioNext;
                    ttsManager.initQueue(pause+name);
                }

                Intent my = new Intent(M6.this, P7.class);
                startActivity(my);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button Close Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown before the pause is set, and closing it does not resume the timer.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // Button Share Rutina
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Setting up Progress bar Rutina
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite side as progress falls.
        progressBar.setRotation(180);

        // Timers Rutina
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, so the speech in
        // onCountdownFinish finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds becomes 40000 ms. The int multiply cannot overflow at this size.
        long durationInMillis = duration * 1000;
        // First timer for the full duration. The continue button replaces it with one that starts
        // from timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf("" + (millisUntilFinished / 1000)));

                    int reverseProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(reverseProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    //pausa y cancel()
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }    private class DialogCerrarRutina {
        /**
         * Exit (buttonSalir) leaves the whole routine, while the close icon and continue button
         * only dismiss, leaving the countdown paused.
         */
        private DialogCerrarRutina(Context context) {//Shows a dialog that asks whether to close the routine
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);  //pressing back button closes the dialogue
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // transparent background
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marks the timer as cancelled so no tick fires onCountdownFinish and moves to
                    // the next exercise after leaving.
                    isCanceled = true;

                    // finishAffinity() finishes this activity and those below it in the task with
                    // the same affinity. The routine screen then starts from the application
                    // context, giving a fresh entry point.
                    finishAffinity();
                    Intent my = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);

                    startActivity(my);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Restarts the GIF on every start. It resumes the countdown only when onStop had interrupted a
     * running timer.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // Clears the flag before the click so a later start does not resume twice; the click runs
        // the same code as the continue button, spoken cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and marked for resume; a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it shows the exit dialog and pauses, so only the dialog's
     * exit button finishes the routine.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It resets the bar, plays the whistle and announces the
     * next exercise if those options are on, then moves to P7 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true))
            SoundPool.playWhistle(getApplicationContext());
        // The voice cue joins the pause string and the next exercise name with no separator.
        if (sharedPref.getBoolean("voz",true)) {
            String pause = getResources().getString(R.string.pausa);
            String name=ejercicioNext;
            ttsManager.initQueue(pause+name);
        }
        // Finishing after starting P7 keeps finished exercises off the back stack.
        Intent my = new Intent(M6.this, P7.class);
        startActivity(my);

        overridePendingTransition(0, 0);
        finish();
    }

    /** BANNER AD */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Stays null only in a case onCreate never reaches, as it is always looked up there;
     * subscribers still have it assigned, just hidden, so the lifecycle methods below still call
     * it.
     */
    private AdView mBottomBanner;

    /**
     * Only called for users with no subscription flag set.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Showing Banner Ads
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity: resumed here, paused in onPause and
        // destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Only the banner is released here; the TTS manager and any timer are not touched.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
