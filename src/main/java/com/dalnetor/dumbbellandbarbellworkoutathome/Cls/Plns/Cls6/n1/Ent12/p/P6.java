/*
 * Runs one timed exercise step of a workout: it shows an animated GIF from assets and counts down
 * 65 seconds with a reversed progress bar. When the count ends it can play a whistle and speak the
 * exercise name, then replaces itself with the M6 screen. Pause, info, share, close and back stop
 * the GIF and set isPaused, and the running CountDownTimer cancels itself on its next tick; Play
 * builds a new timer from timeRemaining, the value stored by the last running tick. onStop and
 * onStart use resumeOnStart to halt a running countdown while the screen is hidden and restart it
 * by clicking Play. Banner and interstitial ads are shown unless the monthlyId subscription flag
 * in the MyPrfDB store is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when the left arrow leads back to M5; ejercicioName is both the
     * on-screen title and the phrase spoken on the way to M6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * The video id is only passed on to DetailActCls, while the GIF file name is also loaded from
     * assets in onCreate.
     */
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file that holds the subscription booleans, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Both helpers reopen the same MyPrfDB file in private mode (0) on every call, so no
     * preference object is cached in the activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device that never stored a subscription is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit() writes synchronously, so the caller waits until the value is stored.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the progress bar scale on every tick.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the next onTick cancel its timer; isCanceled additionally marks a
     * countdown abandoned by navigation or exit.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick that ran while not paused; Play restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here lets the info dialog be read without time running; the countdown
                // continues only through Play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read whole into memory from assets; if opening or reading fails, the
            // exception is caught, the view stays without animation and the rest of onCreate still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjer = findViewById(R.id.image);
        imageEjer.setImageResource(R.drawable.clases_06);

        // Local copies captured by the listener below, so the extras carry the values assigned
        // just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives title, description, GIF file name and video id under the
                // keys titulo, desc, gif and video. Because isPaused is already true when onStop
                // runs, no automatic resume is scheduled.
                Intent accion = new Intent(P6.this, DetailActCls.class);
                accion.putExtra("titulo", titu);
                accion.putExtra("desc", des);
                accion.putExtra("gif", g);
                accion.putExtra("video", v);
                startActivity(accion);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever monthlyId is true; the nested checks for biyearlyId and
        // yearlyId also end in GONE, so the outcome depends on monthlyId alone.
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

        // TEMPORIZADOR

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Sound settings come from the default preferences: pito toggles the whistle and voz the
        // spoken cues, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 65 seconds, giving a 65000 ms countdown that ticks every 100 ms.
        duration = Integer.parseInt("65");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so it drains from the other end as the progress value
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer runs from the full duration; its handlers match the copy the Play button
        // builds, so changes must go into both.
        countDownTimer = new CountDownTimer((long) duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 64999 ms shows as 64.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the time left as a percentage: the divisor is duration*10 = 650,
                    // so 65000 ms gives 100, 32500 gives 50 and 649 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only on running ticks, so it keeps the value from just before a
                    // pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is stopped here through the flags. Once cancelled, onFinish does
                    // not run, so the move to M6 does not happen.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String hint = ejercicioName;
                    ttsManager.initQueue(hint);
                }

                progressBar.setProgress(0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from M6 does not return here.
                Intent accion = new Intent(P6.this, M6.class);
                startActivity(accion);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's Cerrar and Continuar buttons only dismiss it, so the timer stays
                // stopped until Play is pressed.
                new DialogCerrarRutina(P6.this);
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
                // Shares the app's store listing as plain text through the system chooser, after
                // pausing the countdown.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String mHint = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mHint);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; if either stayed set, its
                // first tick would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and creates a new one from the last saved
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than duration, so a pause with 40 s left
                // resumes at 40 s. Progress still divides by duration*10, so the bar continues
                // from the same spot instead of refilling.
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
                        // Same end-of-exercise sequence as the first timer: optional whistle and
                        // spoken name, then the move to M6.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String hint = ejercicioName;
                            ttsManager.initQueue(hint);
                        }
                        progressBar.setProgress(0);

                        Intent accion = new Intent(P6.this, M6.class);
                        startActivity(accion);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next onTick sees isPaused and cancels
                // itself, leaving timeRemaining at the last running value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mHint = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mHint);
                }

            }
        });

        // PREVIOUS
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick, so
                // its onFinish does not open M6 from a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String hint = ejercicio0Name;
                    ttsManager.initQueue(hint);
                }

                // finish() closes this activity alone, unlike the finishAffinity call used when
                // the countdown completes.
                Intent accion = new Intent(P6.this, M5.class);
                startActivity(accion);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // NEXT
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String hint = ejercicioName;
                    ttsManager.initQueue(hint);
                }

                // Reaches the same M6 screen the countdown would, but without the whistle.
                Intent accion = new Intent(P6.this, M6.class);
                startActivity(accion);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // PUBLI - mInterstitialAd

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Loaded up front so the exit dialog's Salir button has an ad to show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps an ad ready for a later show call.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, but resumeOnStart is false then; only a return
        // after onStop clicks Play, which restarts from timeRemaining and speaks the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted, so a screen the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, instead of waiting for the next tick, stops the timer as soon
            // as the activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // CERRAR ACTIVIDAD

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation from the constructor, so callers only create an
         * instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it without exiting, as
            // Cerrar and Continuar do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button salir = dialog.findViewById(R.id.buttonSalir);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Salir finishes this workout's activities and opens Clase6Nivel1Entreno12,
                    // then shows the interstitial unless monthlyId is true; the nested checks for
                    // the other plans have empty bodies.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown abandoned, so a timer still running cancels itself on
                    // its next tick instead of reaching onFinish.
                    isCanceled = true;

                }
            });

            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when monthlyId is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the banner so its ad view resumes, pauses and is
        // destroyed with the screen; the null checks guard against findViewById having returned
        // null.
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

    private void requestNewInterstitial() {
        // Builds a fresh request on every load, marking DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
