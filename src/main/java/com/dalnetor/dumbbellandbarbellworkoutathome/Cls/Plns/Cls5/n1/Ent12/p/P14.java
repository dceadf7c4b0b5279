/*
 * Runs a single timed exercise screen: it shows the exercise name, an animated GIF read from the
 * app's assets and a 40-second countdown, then moves to the next exercise screen when the
 * countdown ends. The countdown state lives in isPaused, isCanceled and timeRemaining: every pause
 * or leave action sets isPaused, the running timer cancels itself on a tick when a flag is set,
 * and the continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a running countdown while the screen is hidden and resume it by clicking
 * continue when it returns. Subscription flags kept in a private preferences file decide whether
 * the banner and interstitial ads are used, and the close dialog and the left and right buttons
 * leave the screen for other activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Texts for this exercise, set in onCreate: ejercicio0Name is spoken when going back with the
     * left button, ejercicioName is the title and is spoken on finishing or going right, and the
     * GIF and video values are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, since
     * millisUntilFinished / (duration * 10) maps the full run to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause or leave action; the running timer checks it on each tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the left, right or close-dialog exit buttons, so a tick
     * still pending stops the timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts the
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for the given subscription id, or false when that id was never
     * saved.
     */
    public boolean getSubscribeItemValueFromPref(String skuid) {
        SharedPreferences pref = getPreferenceObject();
        boolean has = pref.getBoolean(skuid, false);
        return has;

    }

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean val) {
        SharedPreferences.Editor prefEdit = getPreferenceEditObject();
        prefEdit.putBoolean(sku, val).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /** *********************** DIALOGO INFO CLASES ***************************** */
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and pauses the countdown before the info dialog class is built
                // with this activity; the timer restarts only from the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno12 dialogInfoClases5Nivel1Entreno12 = new DialogInfoClases5Nivel1Entreno12(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // File name inside the app's assets folder, read below into the GIF view.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        /** *********************** TITULO ***************************** */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /** *********************** GIF ***************************** */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view; if the asset
            // cannot be opened the view stays empty and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /** *********************** EJERCICIO NUMERO ***************************** */
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer14);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise-number icon red, drawing the color only where the icon has pixels
        // (SRC_IN).
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /** *********************** IMAGEN ***************************** */
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        /** *********************** INFO ***************************** */
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF file name and video
                // value under the keys titulo, desc, gif and video; the run stays paused when the
                // user returns.
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        /** *********************** BOTTOM BANNER ***************************** */
        // If we're not blocking ads, show the bottom banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Determine whether ads should be blocked and display or hide the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached only when the monthly flag is false; the biyearly and yearly flags are read
            // only inside the monthly branch, where every outcome already hides the banner.
            setUpBottomBanner();
        }
        /** *********************** TEXTO PAUSA ***************************** */
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        /** *********************** PREPARAR CUENTA ATRAS ***************************** */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the timer below runs 40000 ms and ticks every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Text-to-speech is set up here so the later initQueue calls for pause, continue and
        // exercise names have an engine to use.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved so the continue button can rebuild the timer from this point.
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A set flag stops this timer for good; resuming never restarts it but builds
                    // a new one.
                    cancel();
                }
            }

            public void onFinish() {

                // The whistle and the spoken name of the next exercise come before the screen
                // switch, each only if its setting is on.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicio2 = ejercicioName;
                    ttsManager.initQueue(ejercicio2);
                }
                progressBar.setProgress(0);
                // Advances to the next exercise screen without animation; finishAffinity closes
                // this activity and those below it in the task that share its affinity, so back
                // does not return here.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /** *********************** CERRAR ***************************** */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the close dialog and pauses; choosing continue in that dialog only
                // dismisses it, so the countdown waits for the continue button.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /** *********************** SHARE ***************************** */
        ImageView shareButton =(ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text holding the app's store page through the system chooser; the
                // run stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });
        /** ********************* CONTINUAR ***************************** */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces continuing before the timer is rebuilt.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the old timer is cancelled, so the new one starts from the last
                // recorded remaining time.
                long newTimeRemaining = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and finishing
                    // at the same time.
                    countDownTimer.cancel();
                }
                // A fresh timer for the remaining milliseconds whose ticks and finish mirror the
                // first timer; a run paused at 25000 ms restarts showing 25 with progress 62.
                countDownTimer = new CountDownTimer(newTimeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish step follows the "pito" and "voz" settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio2 = ejercicioName;
                            ttsManager.initQueue(ejercicio2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /** *********************** PAUSA ***************************** */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the timer sees it on its next tick and cancels
                // itself, so timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });
        /** *********************** BOTON LEFT *************************** */
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels the timer instead of
                // touching the views of a closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    // Speaks the previous exercise's name, then opens that screen; finish() closes
                    // only this activity.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /** ********************** BOTON RIGHT *************************** */
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    // Skipping ahead opens the same screen the countdown would reach, but without
                    // the whistle, and closes only this activity.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** ************************* INTERSTITIAL *************************** */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one is closed, so another is loading for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start.
        gifImageView.startAnimation();
        // Set only by onStop when the countdown was running; clicking continue restarts it from
        // timeRemaining and announces continuing.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user had paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and pauses the run.
        new DialogCerrarRutina(P14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }
    /** *************************************************************** DIALOGO CERRAR RUTINA**************************************************************** */
    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless, cancelable dialog with a transparent window background;
         * the close icon and continue button only dismiss it, while the exit button leaves the
         * workout.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss(); // Close the dialog
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and those below it that share its affinity, then opens
                    // the workout screen for this plan.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E12.class);
                    startActivity(intent);
                    // Only the monthly flag decides whether the interstitial is shown: it is shown
                    // when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the run canceled so a timer tick still pending stops the timer.
                    isCanceled = true;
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


    private void setUpBottomBanner() {

        // The banner request registers DEVICE_ID as a test device; the listener set after loading
        // has empty callbacks.
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomRequest);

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
        /** *********************** BOTTOM BANNER ***************************** */
        if (mBottomBanner != null) {
            // Banner resume, pause and destroy follow the activity's own lifecycle callbacks.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        /** *********************** BOTTOM BANNER ***************************** */
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /** *********************** BOTTOM BANNER ***************************** */
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /** ***************************************************** REQUEST NEW INTERSTITIAL ******************************************************************* */
    private void requestNewInterstitial() {
        // Each call starts a new load for the single interstitial instance, once from onCreate and
        // again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
