/*
 * Runs a 60-second rest countdown before one exercise and moves to the next exercise screen when
 * time runs out. The screen shows the exercise title, an animated GIF read from assets and a
 * progress bar. Every click handler and lifecycle callback works through two flags, isPaused and
 * isCanceled. Each timer tick checks them and cancels the timer, while timeRemaining keeps the
 * last ticked value so the continue button can start a new timer from there. onStop pauses a
 * running countdown and marks it, and onStart resumes it by clicking the continue button.
 * Subscription flags in a private preference file decide whether ads are loaded and shown, and the
 * default preferences voz and pito control spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set true by every control that interrupts or leaves the countdown (info, close, share,
     * pause, back, left, right) and by onStop. It is cleared only by the continue button, and a
     * tick that sees it true cancels its timer.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right buttons and by the exit dialog's leave button, all of which leave
     * this screen; the continue button clears it again.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor so that progress
     * stays on one scale across restarts.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continue button
     * starts its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that countdown
     * once and then clears the mark.
     */
    private boolean resumeOnStart = false;

    private TextView textView;

    /**
     * Private file holding subscription flags keyed by product id, separate from the default
     * preferences that hold voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a product id that was never saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    //Declare extra parameters

    String ejercicio0Name;
    /**
     * ejercicio0Name, above, is spoken when the left button goes back; ejercicioName is shown as
     * the title and spoken when moving on to the next screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Fill in the exercise details

        ejercicio0Name = getResources().getString(R.string.barra_m8_9);
        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        // Asset file name, read below for the animation and also passed to the detail screen as
        // the gif extra.
        ejercicioGif = "barra_m8_9.gif";
        ejercicioVideo = "psuFzZ1UwhE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the read fails, the exception
            // is ignored and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);

        int colorEjer = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer.setColorFilter(colorEjer, PorterDuff.Mode.SRC_IN);

        final ImageView buttonInfo = findViewById(R.id.image);
        buttonInfo.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here keeps the countdown paused after the detail screen returns: onStop
                // then finds isPaused already true and does not set resumeOnStart, so only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_8.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome here: when it is set the banner is hidden,
        // otherwise setUpBottomBanner loads it.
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

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so it drains toward the opposite end from its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms for the first timer.
        long durationW = duration * 1000;

        ImageView buttonInfoEjer = findViewById(R.id.buttonInfoClases);
        buttonInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno11 dialogInfoEjercicio = new DialogInfoClase9Entreno11(Pause_8.this);
            }
        });

        // Ticks every 100 ms; pausing works by cancelling this timer from inside onTick rather
        // than from the click handlers.
        countDownTimer = new CountDownTimer(durationW, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // After a flag is set, the next tick cancels the timer without touching the
                // display or timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 60 * 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    // Announces the exercise name as the rest ends.
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);

                // Opens the next screen. finishAffinity then closes this activity and the ones
                // below it in the task that share its affinity, so back cannot return to them.
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Boton cerrar rutina

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it. The countdown pauses while it is open, and the
                // dialog's continue button only dismisses it, so the main continue button must be
                // pressed to resume.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase when voz is on, which includes resumes triggered from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The flags were just cleared, so an old timer that has not yet cancelled itself
                // would pass the tick check and run alongside the new one; it is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but keeps the full-duration divisor. For example,
                // 30000 ms left starts the bar at 50 and the text at 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }
                        // Same ending as the first timer: the bar is zeroed and the next screen
                        // replaces everything with this affinity.
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses without cancelling directly; the next tick cancels the timer and keeps
                // timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of reaching onFinish and opening another screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }
                Intent i = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, this uses finish alone, so activities below this
                // one stay in the task.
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
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a fresh ad after each one is closed, so a later show has one ready.
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog's leave button shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return to the foreground, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler: it clears both flags, speaks the resume phrase if voz is
            // on and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one paused by the user stays paused
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick should run while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Botón cerrar rutina

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the exit confirmation; callers create it only for that
         * effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, and the countdown stays paused in that
            // case as well.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen starts before this activity finishes. The interstitial is
                    // shown over it only when the monthly flag is unset.
                    Intent a = new Intent(getApplicationContext(), Clase10ActivityEntreno22.class);
                    startActivity(a);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so its onFinish does not open the next exercise on top
                    // of the routine screen. This activity itself is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    //Atrás cerrar rutina
    @Override
    public void onBackPressed() {
        // Does not call super, so back opens the exit confirmation and pauses the countdown
        // instead of leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Load a new interstitial ad
    private void requestNewInterstitial() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Testing on a device, Add yours here
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Create Bottom Ad Banner
    private void setUpBottomBanner() {
        // Banner request built the same way as the interstitial's; it is called only when the
        // monthly flag is unset.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        // Both callbacks are empty, so loading and closing the banner have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // code to execute when the ad is closed
            }

            @Override
            public void onAdLoaded() {
                // code to execute when the ad is loaded
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so ad processing restarts with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner processing while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
