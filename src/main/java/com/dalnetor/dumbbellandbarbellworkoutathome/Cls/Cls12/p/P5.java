/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF from assets,
 * counts down a fixed 40 seconds, then opens M5 and clears the task's activity stack. The fields
 * isPaused, isCanceled, timeRemaining and resumeOnStart are shared by the click handlers, the
 * timers and the lifecycle callbacks. Setting a flag makes the running timer cancel itself on its
 * next tick, and continuing builds a fresh timer from the last remaining time. Whistle and voice
 * cues are read from the default preferences "pito" and "voz", and a bottom banner ad loads unless
 * a subscription flag in MyPrfDB is set. Closing or pressing back opens an inner confirmation
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the same PREF_FILE store is read here and written by the
     * editor below, so both sides see the same subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor each call, so the caller must commit on the editor it received for a
     * change to stick.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the banner is shown until a subscription flag
     * has been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the flag is on disk before the
     * method returns.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }


    /**
     * Separate from the default preferences used for the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when moving back to M4; ejercicioName is the title and the phrase
     * spoken when moving on to M5; the other three are passed to the detail screen.
     */
    String ejercicio0Name ;
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Default shared preferences; it must be set before any timer tick or click handler reads
     * "pito" or "voz".
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it also scales the progress bar in every tick.
     */
    private int duration;
    /**
     * Set by every action that stops the countdown. Running timers cancel themselves when they see
     * it on a tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving via the arrows or the exit dialog; it keeps onStop from arming a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick; the continue button restarts from this
     * value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only if the countdown was running, then consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // All exercise data for this screen is fixed here rather than read from the intent.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z50);
        ejercicioDesc = getResources().getString(R.string.Desc_z50);
        ejercicioGif = "z50.gif";
        ejercicioVideo = "ZCYXlIwMCVw";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen continues
        // without the animation.
        try {
            byte[] bytes;
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
    } catch (IOException ignored) {

    }
        // Tints this screen's indicator with colorRojo; SRC_IN keeps the icon's shape and replaces
        // its colour.
        ImageView imageViewClases = findViewById(R.id.ejer5);
        imageViewClases.setImageResource(R.drawable.ic_ejercicios);
        int rojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo );
        imageViewClases.setColorFilter( rojo, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the GIF and sets isPaused, so the running timer cancels
        // itself on its next tick. The user must press continue to resume.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });

        // The three subscription keys are checked in order; the first true one hides the banner,
        // and only when all are false is an ad requested.
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref( SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textViewPreparate = ((TextView) findViewById(R.id.textPausa));
        textViewPreparate.setText(R.string.preparate);

        // The duration comes from a fixed "40" string, not from these preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationPref = "40";
        duration = Integer.parseInt(durationPref);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated, so the progress value that falls with the remaining time is
        // shown upside down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // Multiplied as ints, then widened: 40 * 1000 = 40000 ms.
        final long TIME_COUNT = duration * 1000;






        ((ImageView) findViewById(R.id.buttonInfoClases))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;

                                new DialogInfoClases12NoEquip(P5.this);
                            }
                        });



        // Ticks every 100 ms. Each tick updates the text, the bar and timeRemaining, or cancels
        // the timer once a pause or cancel flag is set.
        countDownTimer = new CountDownTimer(TIME_COUNT, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 39950 ms shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time to 0 to 100: the divisor is 40 * 10 = 400, so 40000
                    // ms gives 100 and 30000 ms gives 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancels without updating timeRemaining, so the value from the last running
                    // tick is where continue resumes.
                    this.cancel();
                }
            }

            public void onFinish() {

                // Both cues default to on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                progressBar.setProgress(0);


                Intent myIntent = new Intent(P5.this, M5.class);
                P5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons' finish(), this removes every activity in the task
                // below this one, so back from M5 does not return here.
                finishAffinity();



            }
        }.start();



        ((ImageView) findViewById(R.id.buttonClose))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is shown before the pause flag is set. Dismissing it
                                // does not restart the countdown; only the continue button does.
                                new DialogCerrarRutina(P5.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
                            }
                        });




        ImageView sendButton = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the GIF and the countdown before handing a plain-text message to the system share
        // chooser.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });


        ((ImageView) findViewById(R.id.continuar))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Announces the resume, restarts the GIF and clears both flags
                                // before the new timer is built, so its first tick is not
                                // cancelled.
                                if (sharedPref.getBoolean("voz", true)) {
                                    String nombre = getResources().getString(R.string.sn_weiter);
                                    ttsManager.initQueue(nombre);
                                }

                                gifImageView.startAnimation();

                                isPaused = false;
                                isCanceled = false;

                                // Copied before the old timer is cancelled. That timer can no
                                // longer overwrite timeRemaining, and the new timer updates it as
                                // it runs.
                                long timeRemainingND = timeRemaining;

                                // Cancelling the current timer first means only one timer drives
                                // the text and bar at a time.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Has the same tick and finish logic as the first timer, but
                                // starts from the stored remaining time. For example, pausing at
                                // 25000 ms restarts a 25000 ms countdown, and the bar resumes at
                                // 62.
                                countDownTimer = new CountDownTimer(timeRemainingND, 100) {

                                    public void onTick(long millisUntilFinished) {
                                        if (!isPaused && !isCanceled) {
                                            textView.setText("" + millisUntilFinished / 1000);
                                            int progress = (int) (millisUntilFinished / (duration * 10));
                                            progressBar.setProgress(progress);
                                            timeRemaining = millisUntilFinished;
                                        }else{
                                            this.cancel();
                                        }
                                    }

                                    public void onFinish() {



                                        if (sharedPref.getBoolean("pito", true)) {
                                            SoundPool.playWhistle(getApplicationContext());
                                        }
                                        if (sharedPref.getBoolean("voz", true)) {
                                            String frase = ejercicioName;
                                            ttsManager.initQueue(frase);
                                        }

                                        progressBar.setProgress(0);


                                        Intent myIntent = new Intent(P5.this, M5.class);
                                        P5.this.startActivity(myIntent);
                                        overridePendingTransition(0, 0);
                                        finishAffinity();

                                    }
                                }.start();
                            }
                        });


        ((ImageView) findViewById(R.id.pausa))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Pausing only sets the flag; the timer stops itself on its next
                                // tick, within about 100 ms.
                                gifImageView.stopAnimation();
                                isPaused = true;
                                if (sharedPref.getBoolean("voz", true)) {
                                    String nombre = getResources().getString(R.string.sn_pause);
                                    ttsManager.initQueue(nombre);
                                }
                            }
                        });

        ((ImageView) findViewById(R.id.left))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isCanceled is set too, so onStop does not arm a resume for this
                                // activity, which is being finished.
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {
                                    String nombre0 = ejercicio0Name;
                                    ttsManager.initQueue(nombre0);
                                }

                                // Moves back to M4 and finishes this activity, so a later back
                                // press from M4 does not return here.
                                Intent myIntent = new Intent(P5.this,  M4.class);
                                P5.this.startActivity(myIntent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });

        ((ImageView) findViewById(R.id.right))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // As with the left arrow, both flags are set so the countdown ends
                                // and no resume is armed in onStop.
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {
                                    String nombre1 = ejercicioName;
                                    ttsManager.initQueue(nombre1);
                                }

                                // Skips the rest of the countdown and opens the same screen the
                                // timer opens when it finishes.
                                Intent myIntent = new Intent(P5.this, M5.class);
                                P5.this.startActivity(myIntent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // True only if onStop interrupted a running countdown. Clicking the continue button reuses
        // its resume path from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left alone, so returning to the
        // screen does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks for confirmation through the dialog.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }




    /**
     * Called only when no subscription flag is true, so mBottomBanner is loaded only in that case.
     */
    private void setUpBottomBanner() {
        // The constant is registered as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();

        // The null checks guard the lifecycle calls in case onCreate did not reach the banner
        // assignment.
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

        // Make sure to call the destroy method on the adView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }












    /**
     * Inner class that only builds and shows the dialog in its constructor. Its listeners change
     * the outer activity's state directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: tapping outside or pressing back dismisses it like the close and
            // continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            // Exit marks the countdown cancelled so onStop will not arm a resume, then leaves for
            // Cl12Act.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isCanceled = true;

                    // finish() runs before startActivity, but both calls go through this activity,
                    // which stays valid until the system destroys it after this handler returns.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl12Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes only the dialog; the paused state stays until the continue button is
                    // pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }


    }
}
