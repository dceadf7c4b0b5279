/*
 * Runs a ten-second rest countdown before the next exercise in a giant-set workout. It shows that
 * exercise's title and looping GIF, and hides or loads a banner according to stored subscription
 * flags. A custom CountDownTimer ticks every 100 ms and updates the timer text and progress bar.
 * When it finishes, it whistles, speaks the exercise name and opens MainActivity12. Pausing works
 * through the isPaused and isCanceled flags, which the running timer checks on each tick. The
 * continue button rebuilds the timer from timeRemaining, and onStop and onStart use the same
 * button to resume after the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity{

    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private int duration;

    private TextView textView;

    /**
     * Set by pause, info, share, close and back, and cleared only by the continue button; a
     * running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left this screen by the left arrow, the right arrow or the exit dialog,
     * so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it once.
     */
    private boolean resumeOnStart = false;

    //Preferences holding the subscription state
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the subscription store, which is separate from the default preferences that hold the
     * "pito" and "voz" sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo ="ECw9noQZVXE";

        TextView videoTitulo = (TextView) findViewById(R.id.titulo);
        videoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs on
        // without an animation.
        try {
            // open the GIF asset
            InputStream ims = getAssets().open(ejercicioGif);
            // load the GIF bytes into the view
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

        // Final copies are taken because the click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout video2 = (LinearLayout)findViewById(R.id.info);
        video2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving means onStop finds the countdown already paused
                // and does not arm resumeOnStart; on return the GIF restarts but the timer waits
                // for the continue button.
                isPaused = true;
                Intent detailIntent = new Intent(Pause_12.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly key alone decides: when it is true the banner is hidden, and when it is
        // false the banner is loaded. The biyearly and yearly keys are only read inside the
        // monthly branch.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown always lasts 10 seconds; duration is also the divisor in the progress
        // formula below.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 10 * 1000 gives 10000 ms.
        long millisInFuture = (duration * 1000);

        ImageView buttonImageInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonImageInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor does all the work, so the instance is not kept.
                DialogInfoGiantSet exampleDialog = new DialogInfoGiantSet(Pause_12.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture,100) {

            @Override
            public void onTick(long msRemaining) {

                // The timer cannot be paused from outside; it stops itself on the first tick after
                // a flag is set. The last value stored in timeRemaining is the resume point.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and the display reaches "0"
                    // during the last second.
                    textView.setText("" + (msRemaining / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives progress 100 and 4500
                    // ms gives 45.
                    int progress = (int) (msRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msRemaining;
                }
            }

            @Override
            public void onFinish() {
                // Both sound preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName11 = ejercicioName;
                    ttsManager.initQueue(ejercicioName11);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the activities below it in the task, so
                // back from MainActivity12 does not return here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonImage = (ImageView) findViewById(R.id.buttonClose);
        buttonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself while being constructed. The flag set next then stops
                // the countdown on its next tick.
                DialogCerrarRutina exampleDialog = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonImage2 = (ImageView) findViewById(R.id.buttonShare);
        buttonImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the chooser, so the countdown stays stopped after the
                // share sheet closes.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling first ensures that only one timer drives the text and progress bar,
                // even if continue is pressed while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer mirrors the first one, but it starts from the remaining time, not the
                // full duration. Its finish path does the same whistle, speech and jump to
                // MainActivity12.
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    @Override
                    public void onTick(long msRemaining) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText("" + (msRemaining / 1000));
                            int progress = (int) (msRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName11 = ejercicioName;
                            ttsManager.initQueue(ejercicioName11);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The timer notices it on its next tick, within about
                // 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the timer and also keeps onStop from scheduling a resume while
                // this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name11 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name11);
                }

                // The left arrow goes back to MainActivity11 and announces ejercicio0Name, the
                // previous exercise. The right arrow below skips ahead to MainActivity12.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName11 = ejercicioName;
                    ttsManager.initQueue(ejercicioName11);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish path, this calls plain finish(), so earlier activities
                // in the task stay open.
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Once an interstitial is closed, the next one is requested straight away, so the exit
        // dialog has an ad ready for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }});

        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the screen restarts the GIF. A countdown paused by onStop resumes; one the
        // user paused stays paused while isPaused is true.
        gifImageView.startAnimation();
        // The flag is cleared before the click is replayed, so each onStop causes at most one
        // automatic resume. The replayed click also speaks the resume phrase when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left as it is. Only a running one is
        // stopped and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, not on the next tick, so it cannot finish and open
            // the next exercise while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses the countdown and shows the same exit dialog
        // as the close button.
        DialogCerrarRutina exampleDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest1);
    }
    // banner
    private AdView mBottomBanner;
    /**
     * Called only from onCreate and only when the monthly flag is false; the listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner lifecycle calls are guarded because they run whether or not setUpBottomBanner
        // loaded an ad.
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


    /**
     * A wrapper whose constructor builds, wires and shows the exit dialog. Callers create it only
     * for that effect and pause the countdown themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap closes it the same way as
            // the close and continue buttons. The activity stays open with the countdown still
            // paused.
            dialog.setCancelable(true);

            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // find the dialog's buttons
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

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

                    // Goes back to the routine screen, then dismisses the dialog and finishes this
                    // activity.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno1.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. This mirrors
                    // the condition used for the banner in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled before finishing stops onStop from arming a resume for an
                    // activity that is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing alone does not restart the countdown; the user still has to press
                    // the continue button on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
