/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, its
 * animated GIF loaded from assets and a progress bar that drains as time passes. A CountDownTimer
 * ticking every 100 ms updates the seconds text, the bar and timeRemaining. When it finishes, it
 * plays a whistle and speaks the exercise name if the preferences allow, then opens MainActivity12
 * and calls finishAffinity. Every interruption shares two flags, isPaused and isCanceled, which
 * make a running timer cancel itself on its next tick. Continuing builds a fresh timer from
 * timeRemaining, and onStop/onStart pause and auto-resume through resumeOnStart. Banner and
 * interstitial ads load unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting handler; timers read it on each tick and cancel themselves, so the
     * countdown stops within about 100 ms while timeRemaining keeps the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or quitting the routine; it stops ticking like
     * isPaused and also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; the continue handler starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was actually running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Private preferences file holding the subscription booleans, keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the preferences do not
     * hold on to this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never saved, so a user with no stored subscription gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Default preferences: the "pito" key gates the whistle and "voz" the spoken cues, both read
     * with true as the default when absent.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor scale for the progress value.
     */
    private int duration;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Both names read the same string; ejercicio0Name is only spoken by the left button,
        // ejercicioName by the right button and on finish.
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory; an IOException is swallowed, leaving the
        // view without an animation while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors only the icon's opaque pixels with the red resource color.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so onStop will not arm resumeOnStart and the
        // countdown stays paused on return until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // A stored true monthly flag hides the banner; in every other case the banner request is
        // made.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(monthly == true){
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(biyearly == true){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yearly == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, giving millisInFuture = 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side, so it drains toward
        // the other end.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        // The speech engine is initialised here, before any handler queues text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses the countdown; closing it does not resume the
                // countdown.
                new DialogInfoClase9Entreno10(Pause_12.this);
            }
        });

        // The first timer is started immediately, so the countdown runs as soon as the screen
        // opens.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            int time_in_seconds;

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how the pause, close, info, share and
                // navigation buttons actually stop the countdown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows 59.
                    time_in_seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(time_in_seconds));
                    // Divides by duration * 10 = 600: 60000 ms gives 100, 30000 ms gives 50 and
                    // 600 ms gives 1, so the bar scales from 100 down to 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and speech are queued before navigating, and finishAffinity also closes
            // the activities beneath this one in the task, so back cannot return to this rest
            // screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String desc = ejercicioName;
                    ttsManager.initQueue(desc);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only asks for confirmation; the countdown stops here and leaving happens
                // only through the dialog's exit button.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume if voice is on, clears both flags, then replaces the timer
                // with one built from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String textB = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textB);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking and updating the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 42350 ms left, the new timer runs 42350 ms and the bar
                // resumes at 42350 / 600 = 70.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    int time_in_seconds;

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            time_in_seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(time_in_seconds));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped instead of refilling.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // The same finish sequence as the first timer, so a resumed countdown ends
                    // exactly like an uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String desc = ejercicioName;
                            ttsManager.initQueue(desc);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only raises the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textA = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textA);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer and stops onStop from scheduling a resume
                // while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to MainActivity11 with plain finish, unlike the countdown's own end,
                // which uses finishAffinity.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and opens MainActivity12 at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is shown only by the dialog's exit button; its listener requests a new
        // ad after each close, so one is loading for the next time.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * When resumeOnStart is set, performClick reuses the continue handler, which also speaks the
     * resume cue if voice is on.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Example: the app goes to background with 20 s left and running, so resumeOnStart is set and
     * the timer cancelled; on return onStart resumes with 20 s. If the user had paused first,
     * nothing is armed and it stays paused.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses instead of leaving the screen directly.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds each request with DEVICE_ID registered as a test device, the same way the banner
     * request does.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog right away; callers discard the instance and the
     * dialog's own listeners do all the work.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonAction = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonAction1 = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens Clase10ActivityEntreno21 and shows the interstitial unless the monthly
            // flag is true. It then sets isCanceled, so the coming onStop does not arm
            // resumeOnStart, and finishes.
            buttonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(intent);
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly == true) {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly == true) {
                            boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearly == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Choosing to continue just dismisses the dialog; the countdown stays paused until the
            // continue button is tapped.
            buttonAction1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Called only when the monthly flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate; the guard keeps these lifecycle calls from
        // dereferencing a null view.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroying the banner releases its ad resources along with the activity.
        super.onDestroy();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

}
