/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and an animated GIF from
 * assets, counts down 50 seconds on a label and a progress bar, and on completion can whistle and
 * speak before opening M8. The buttons, the timer callbacks and the lifecycle methods coordinate
 * through the shared isPaused, isCanceled and timeRemaining fields. A running timer cancels itself
 * on its next tick once either flag is set, and resuming builds a fresh timer from the last
 * remembered remaining time. Subscription flags stored under PREF_FILE decide whether the bottom
 * banner and the exit interstitial are used, while the default preferences switch the whistle and
 * the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state that the timer callbacks, the click listeners and the lifecycle
 * methods read and write.
 */
public class P8 extends AppCompatActivity {
    /**
     * Private preferences file holding the subscription flags, kept apart from the default
     * preferences that hold the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by pause-like actions: the pause button, the info boxes, share, close, back, previous,
     * next and onStop. Only the resume button clears it.
     */
    private boolean isPaused = false;
    private GifImageView gifImageView;
    /**
     * Set when leaving for another screen. It stops the timer like isPaused, and it also keeps
     * onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last accepted tick, and 0 until the first tick records one. The
     * resume button restarts from this value, so a paused count continues within one 100 ms tick
     * of where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was actually running. onStart then resumes it, while
     * a pause the user chose stays in place.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable by this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P8.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Registered through addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds the screen, wires the buttons, decides on ads and starts the first countdown as soon
     * as the activity is created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Bloquear portrait
        setContentView(R.layout.activity_clase_ejercicio);

        // Obtener informacion del ejercicio
        ejercicio0Name = getResources().getString(R.string.z67);
        ejercicioName = getResources().getString(R.string.z68);
        ejercicioDesc = getResources().getString(R.string.Desc_z68);
        // Asset name of the animation and a video identifier; the info box forwards both to the
        // detail screen.
        ejercicioGif = "z68.gif";
        ejercicioVideo = "ZOJA0dN1yUw";

        //Nombre del  ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be opened or read, the IOException is swallowed and the screen runs without animation.
        try {
            InputStream streamForGIFImageView = getAssets().open(ejercicioGif);
            byte[] bytesForGIFImageView = IOUtils.toByteArray(streamForGIFImageView);
            gifImageView.setBytes(bytesForGIFImageView);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Icono ejercicio
        ImageView img_ejercicio8 = (ImageView) findViewById(R.id.ejer8);
        img_ejercicio8.setImageResource(R.drawable.ic_ejercicios);
        img_ejercicio8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Fondo ejercicio
        ImageView back_ejercicio = (ImageView) findViewById(R.id.image);
        back_ejercicio.setImageResource(R.drawable.clases_22);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo_string = ejercicioName;
        final String desc_string = ejercicioDesc;
        final String gif_string = ejercicioGif;
        final String video_string = ejercicioVideo;

        //CAJA DESCRIPCION Y VIDEO
        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the animation and the countdown. Because isPaused is
        // already set, onStop will not arm resumeOnStart, so on return the user resumes with the
        // continue button.
        layoutInfo.setOnClickListener(new LinearLayout.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P8.this, DetailActCls.class);
                i.putExtra("titulo", titulo_string);
                i.putExtra("desc", desc_string);
                i.putExtra("gif", gif_string);
                i.putExtra("video", video_string);
                startActivity(i);
            }
        });

        //CAJA INFO CLASES "I"
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the same way as the info box before constructing the class info dialog.
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22NoEquip(P8.this);

            }
        });

        /* ------------------------ ADMOB BANNER ------------------------ */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner, and an ad is requested only
        // when none is set. The same nested check gates the exit interstitial in
        // DialogCerrarRutina.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ///////////  CONTADOR   ////////////

        TextView textpausa = (TextView) findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        // The "pito" key gates the whistle and "voz" the spoken cues, and both count as on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length is 50 seconds. duration sets the timer length (50 * 1000 = 50 000 ms)
        // and the progress divisor below.
        String seconds = "50";
        int seconds_int = Integer.parseInt(seconds);
        duration = seconds_int;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the fill is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Reproducir contador descendente
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing never stops the timer directly: the next tick sees the flag and cancels,
                // so timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 49 950 ms shows 49.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration * 10 = 500, so 50 000 ms gives 100 and 12 400 ms
                    // gives 24 (24.8 truncated).
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Runs only when the count reaches zero unpaused: an optional whistle and the
                // spoken exercise name, then an empty bar.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String items = ejercicioName;
                    ttsManager.initQueue(items);
                }

                progressBar.setProgress(0);

                // Opens M8 with no transition animation.
                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from M8 does not return here.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ///////////  CERRAR ACTIVITY, DIALOG CERRAR   ////////////

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown and then the countdown pauses. The dialog's close and continue
        // buttons only dismiss it, so the timer stays paused until the resume button is pressed.
        buttonClose.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE APP
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ///////////  BOTONES  ////////////

        // BOTON REANUDAR CONTADOR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Also reached from onStart through performClick, which is why the spoken resume cue plays
        // after returning to the foreground too.
        buttonContinuar.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String items = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(items);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly because it may still be running if resume
                // is pressed without a prior pause; otherwise two timers would update the same
                // views.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but over the remaining
                // milliseconds. The progress divisor still uses the full duration, so the bar
                // continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String items = ejercicioName;
                            ttsManager.initQueue(items);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P8.this, M8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton pausa contador
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag, so the timer cancels itself on its next tick, within about 100 ms.
        buttonPausa.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String items = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(items);
                }
            }
        });

        //BOTON ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        // Previous: isCanceled keeps onStop from arming resumeOnStart while this activity
        // finishes. It speaks ejercicio0Name and opens M7.
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String items = ejercicio0Name;
                    ttsManager.initQueue(items);
                }

                Intent i = new Intent(P8.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON SIGUENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        // Next: skips the rest of the countdown and opens M8 directly. Unlike onFinish it calls
        // finish, so only this activity closes, and no whistle plays.
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String items = ejercicioName;
                    ttsManager.initQueue(items);
                }

                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* ------------------------ ADMOB INTERSTITIAL ------------------------ */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading a new ad as soon as the shown one closes, so another can be shown
                // later.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF each time the activity becomes visible. If onStop interrupted a running
     * countdown, the flag is cleared first, then a simulated click on continue resumes the count.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown with neither flag set is paused and marked for resuming here. Its timer is
     * cancelled at once instead of waiting for the next tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: like the close button, it opens the exit dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///////////  DIALOG CERRAR ACTIVITY   ////////////

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog inside the constructor, so constructing it is all the
         * callers do. Exit opens Cl22Act, shows the interstitial to non-subscribers, marks the
         * screen cancelled and finishes.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, with the same effect as the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonDialogContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl22Act.class));

                    // Subscribers see no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Stops the paused timer for good and keeps onStop from arming an automatic
                    // resume as the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the resume
            // button is pressed.
            buttonDialogContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    ///////////  INTERSTITIAL   ///////////

    private void requestNewInterstitial() {

        // loadAd returns immediately and the ad arrives later. onAdClosed calls this again after
        // each show.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

    /* ------------------------ ADMOB BANNER ------------------------ */

    private void setUpBottomBanner() {
        // Called from onCreate only when no subscription flag is set, so the banner loads only for
        // non-subscribers.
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

    /**
     * mBottomBanner is assigned in onCreate even when the banner is hidden, so it receives resume
     * whether or not an ad was loaded.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
