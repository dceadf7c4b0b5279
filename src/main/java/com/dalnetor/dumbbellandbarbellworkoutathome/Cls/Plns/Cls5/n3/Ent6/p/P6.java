/*
 * Runs one timed exercise step. It loads an animated GIF from assets, counts down 35 seconds with
 * a progress bar and a seconds label, and then opens M6. The countdown is driven by the isPaused
 * and isCanceled flags and by timeRemaining: pausing lets the next tick cancel the running timer,
 * and resuming starts a new timer from the saved remainder. Whistle and spoken cues follow the
 * "pito" and "voz" switches in the default preferences. Subscription flags in a separate private
 * preference file decide whether the banner and the exit interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each exit path clears the activity stack with finishAffinity except the left and right arrows,
 * which call finish.
 */
public class P6 extends AppCompatActivity {

    /**
     * Loaded when the screen is created and reloaded each time it closes, so a fresh ad is ready
     * for the exit dialog.
     */
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager
            ttsManager = null;
    /**
     * Set by pause, info, share, close and back. Any running timer checks it on each tick and
     * cancels itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves by arrow or exit dialog, so a timer that is still running cancels
     * on its next tick.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Last millisecond value seen by a live tick. The resume handler restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically and
     * leaves a user-paused timer paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif, ejercicioVideo;

    /**
     * Added to every ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode. This file holds the subscription flags, not the sound and voice
     * switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * An id that has never been saved reads as false, so the user counts as unsubscribed by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String idSubscription) {
        return getPreferenceObject().getBoolean(idSubscription, false);

    }

    public void saveSubscribeItemValueToPref
            (String idSubscription, boolean isPurchased) {
        // commit writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(idSubscription, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built for its side effects and is not kept. The countdown stops on
                // its next tick because isPaused is set.
                new DialogInfoClases5Nivel3Entreno6(P6.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        final TextView ejercicioTitulo = (TextView) findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout btnDesc = (LinearLayout) findViewById(R.id.info);
        btnDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded.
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
        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds: 35, giving a total of 35000 ms.
        long duracion = Integer.parseInt("35");
        duration = (int) duracion;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        ttsManager.init(this);
        final long totalTime = duracion * 1000;
        // Ticks every 100 ms. A tick while paused or canceled cancels this timer instead of
        // updating the view, so pausing takes effect within one tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int sec = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(sec);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            // Reached only if no tick cancelled the timer. It plays the cues, empties the bar,
            // opens M6 without an animation and finishes the whole task stack.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioTitulo = ejercicioName;
                    // Announces the name stored as ejercicioName, the same name the right arrow
                    // speaks before it opens M6.
                    ttsManager.initQueue(ejercicioTitulo);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog shows itself from its constructor. Setting isPaused makes the
                // countdown cancel on its next tick while the dialog is open.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resume handler, also triggered programmatically by onStart. It clears both flags and
        // replaces any existing timer with a new one that starts from timeRemaining. The old timer
        // is cancelled first so two timers never update the views at once.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, timeRemaining is still 0 and the new timer starts from
                // zero.
                final long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 35 s length, so a resumed bar
                            // continues from the level it had when paused.
                            int sec = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(sec);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    // Same completion path as the first timer: cues, an empty bar, then M6 with
                    // the task stack cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioTitulo = ejercicioName;
                            ttsManager.initQueue(ejercicioTitulo);
                        }
                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(P6.this, M6.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pausing only sets the flag and stops the GIF. The running timer cancels itself on its
        // next tick and leaves timeRemaining at the last value it recorded.
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // reaching onFinish after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the other name loaded in onCreate, before moving back
                    // to M5.
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }

                Intent intent2 = new Intent(P6.this, M5.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and moves straight on to M6, speaking the same
                // name that onFinish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                Intent intent2 = new Intent(P6.this, M6.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is discarded.
        mInterstitialAd.isLoaded();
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
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the resume button handler, so the timer is rebuilt from timeRemaining
            // and the spoken "continue" cue plays when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is flagged for auto-resume. It is also
        // cancelled at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor. Closing it or
     * pressing continue only dismisses it and leaves the countdown paused until the user presses
     * play.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes are
            // visible behind the content.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the task stack, then starts C5N3E6.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E6.class));
                    // As with the banner, only the monthly flag matters: users without it get the
                    // interstitial. Any loaded state is not checked before show.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes sure the countdown cancels on its next tick instead of opening M6
                    // after the user has left.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

    /**
     * Called once from onCreate and again from onAdClosed, so each shown ad is replaced by a new
     * load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called. Its empty callbacks react to no ad
        // events.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a lifecycle callback that might arrive when the banner field was
        // never assigned. Subscribers still get pause and resume calls on the hidden banner.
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
            // Releases the banner's resources when the activity is destroyed, including a banner
            // that was hidden and never loaded.
            mBottomBanner.destroy();
        }
    }
}
