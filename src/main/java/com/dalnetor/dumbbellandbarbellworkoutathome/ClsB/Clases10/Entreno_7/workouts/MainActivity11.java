/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF,
 * counts down 35 seconds on a text label and a progress bar, then opens the next rest screen.
 * Pausing is cooperative: click handlers and onStop set isPaused or isCanceled, and the next tick
 * of the running timer sees the flag and cancels itself. timeRemaining keeps the last ticked
 * value, so the continue button can start a fresh timer from there. Voice prompts and a whistle
 * depend on default preferences, while ads depend on subscription flags kept in a separate private
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Set once in onCreate and then only read; ejercicioNext is the name spoken before moving on
     * to the next rest screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The tick math divides by duration*10, so a full countdown maps
     * to a progress value of 100.
     */
    private int duration;
    /**
     * Any action that should stop the countdown sets this flag. The timer is cancelled only at its
     * next tick, when it reads the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, and it blocks ticks the same way isPaused does. Only the
     * continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart restarts it. A pause
     * chosen by the user leaves this false.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Holds the subscription booleans, apart from the default preferences that hold the voice and
     * whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    /**
     * Mode 0 is the private mode, and the file is looked up again on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so an unset subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // ejercicioNext is read from the same string resource as ejercicioName, so the
        // announcement before the next rest speaks this exercise's title.
        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        ejercicioNext = getResources().getString(R.string.barra_m3_9);

        android.widget.ImageView image = (android.widget.ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory. If it can't be opened, the exception is
        // swallowed, the view stays blank and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies that the anonymous click listener captures and passes on as extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        android.widget.ImageView ejer=(android.widget.ImageView)findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // This only flags the pause. Because isPaused is already true when this activity
                // stops, onStop won't set resumeOnStart, so after returning the user resumes with
                // the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the countdown lasts 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity11.this);
            }
        });

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is set and is loaded otherwise. The nested
        // checks set the same visibility, so the other two flags never change the outcome.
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

        android.widget.ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts over from the last ticked value instead of resuming the old timer, which
                // already cancelled itself once it saw the pause flag.
                long remainingTime = timeRemaining;
                // Cancelling any existing timer first keeps two timers from writing to the label
                // and the bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, truncated: 34999 ms displays
                            // as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives progress 100,
                            // 17500 ms gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String anunciar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks are only delivered
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(anunciar);
                }
            }
        });

        android.widget.ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String anunciar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(anunciar);}
                isPaused = true;

            }
        });

        // Left goes to Pause_11 and announces this exercise; right and the natural end of the
        // countdown both go to Pause_12.
        android.widget.ImageView left=(android.widget.ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well so the timer can't trigger onCountdownFinish after the
                // screen is left. overridePendingTransition(0, 0) turns off the switch animation.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String hablar = getResources().getString(R.string.pausa);
                    String hablar1 = ejercicioName;
                    ttsManager.initQueue(hablar + hablar1);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        android.widget.ImageView right=(android.widget.ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String hablar = getResources().getString(R.string.pausa);
                    String hablar1 = ejercicioNext;
                    ttsManager.initQueue(hablar + hablar1);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is enough, because its constructor builds and shows it;
                // the timer is halted here through isPaused.
                final DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser. Like the other overlay actions, it
                // pauses the countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progressBar and textView must be assigned before the first timer starts, because its
        // onTick writes to both. The 180-degree rotation draws the bar mirrored as it empties.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms in total, with a tick every 100 ms.
        long millisInFuture = duration*1000;
        final long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The close listener requests a new ad after each one is dismissed, so a loaded ad can be
        // ready for the next exit. The first request is made at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        gifImageView.startAnimation();
        // On the first start this is false. It is true only after onStop stopped a running
        // countdown. performClick reuses the continue handler, which also restarts the GIF and
        // speaks the resume prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is remembered for restarting; a paused or
        // cancelled one stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't call super, so it never leaves directly. It opens the close dialog and pauses
     * the countdown instead.
     */
    public void onBackPressed() {
        final DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running. The bar is set to 0 because the last
     * tick can leave a small value. The whistle and voice settings both default to on when unset.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String pause1 = ejercicioNext;
            ttsManager.initQueue(pause + pause1);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Used only when the monthly flag is false. The request registers the test device, and the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomAdRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override public void onAdLoaded() {

            }
            @Override public void onAdClosed() {

            }

        });

    }

    /**
     * Forwards the activity lifecycle to the banner so it pauses, resumes and is released along
     * with the screen.
     */
    @Override
    public void onResume() {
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request new interstitial.
    private void requestNewInterstitial() {
        // Built the same way as the banner request, with the same test device registered.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine. The constructor builds the dialog, wires its
     * three buttons and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or an outside tap dismisses the dialog just as Cerrar and Continuar do.
            // In each case isPaused stays true, so the countdown stays stopped until continue is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled stops its timer on the next tick, and this activity is then
                    // finished.
                    Intent intent = new Intent(MainActivity11.this.getApplicationContext(), Clase10ActivityEntreno7.class);
                    MainActivity11.this.startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // reads don't change anything.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // Runs after Clase10ActivityEntreno7 is launched, so this exercise screen is
                    // removed from the back stack.
                    finish();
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
}
