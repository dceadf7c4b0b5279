/*
 * Runs a 60-second rest countdown before the next exercise of a workout. It shows that exercise's
 * title, image and looping GIF, and when the countdown ends it whistles and speaks the name as the
 * preferences allow, then opens MainActivity2 and finishes the task's activities. The timers, the
 * pause, continue, skip, info, share and close controls, and the stop and start callbacks all
 * coordinate through the isPaused, isCanceled, timeRemaining and resumeOnStart fields. A tick
 * updates the display only while both flags are false and otherwise cancels its timer, and
 * Continuar replaces the timer with a new one from the saved remaining time. The bottom banner is
 * loaded, and the interstitial shown on exit, only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences read through sharedPref for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, parsed in onCreate; the timers divide by duration * 10 to turn
     * remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken when stepping back and ejercicioName when moving on or finishing;
     * the other three are passed to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that leaves or halts the countdown; the next tick of the running timer
     * sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (skip back, skip forward or exit), so onStop won't
     * treat the countdown as one to resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last unpaused tick; it stays at 0 until the first
     * such tick, and Continuar starts its new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that halted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same file through the application
     * context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a flag that was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, isSubscribed);
        // commit() writes synchronously on the calling thread; its success result is ignored.
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device won't recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        final TextView ejerciciotTxt = findViewById ( R.id.titulo );
        ejerciciotTxt.setText ( ejercicioName );
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be read the exception is dropped,
            // the view gets no frames and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open( ejercicioGif ));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imageViewInfo = (ImageView) findViewById(R.id.ejer2);
        imageViewInfo.setImageResource(R.drawable.ic_ejercicios);
        imageViewInfo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImg = (ImageView) findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_b_09);
        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Halts the countdown while the detail screen is shown; because isPaused is
                // already set when onStop runs, the countdown does not resume on return until
                // Continuar is pressed.
                isPaused = true;
                Intent activity;
                activity = new Intent(Pause_2.this, DetailActCls.class);
                activity.putExtra("titulo", titulo);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        /********
         * ADSENSE
         ***********/
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden and the nested
        // biyearly and yearly checks hide it again without changing anything; when false the
        // banner loads whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        /********
         * TEMPORIZADOR REINICIO
         ***********/
        String timerValueString = "60";

        String textPause = getResources().getString(R.string.preparate);
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(textPause);

        // Default preferences hold the "pito" whistle and "voz" voice switches, both read as on
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(timerValueString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains toward the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up here, before any callback below queues speech.
        ttsManager.init(this);
        // 60 * 1000 gives 60000 ms for the first timer.
        long millisInFuture = duration * 1000;

        ImageView infoTxt = (ImageView) findViewById(R.id.buttonInfoClases);
        infoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Same halt as the info panel: the countdown stays paused after the dialog until
                // Continuar.
                isPaused = true;
                DialogInfoClase9Entreno2 informacion = new DialogInfoClase9Entreno2(Pause_2.this);
            }
        });

        // This timer is kept in countDownTimer, so continue can cancel it. The other buttons
        // stop it by flipping isPaused or isCanceled before onFinish opens the next exercise.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels this timer from inside its own tick, so a pause takes effect within
                    // one 100 ms interval while timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    // The timer started by Continuar whistles too when "pito" is on, like this
                    // first timer.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);

                }

                // Progress is cleared, the next screen opens with no transition animation, and
                // finishAffinity() closes this activity together with those below it sharing its
                // affinity, so back won't return to finished workout screens.
                progressBar.setProgress(0);
                Intent activity7 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(activity7);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /********
         * CERRAR RUTINA
         ***********/
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the flag then halts the countdown
                // while it is open.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /********
         * COMPARTIR
         ***********/
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Share text is the app's store listing address, assembled from the package name.
                String shareBody = "https://" + "play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                // Keeps the countdown from running out while the chooser is open; it stays paused
                // afterwards until Continuar.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /********
         * CONTINUAR
         ***********/
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the value saved at the last unpaused tick. The old
                // timer is not restarted; it is cancelled first.
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking together and both opening the
                    // next screen when they finish.
                    countDownTimer.cancel();
                }
                // Interval is again 100 ms and progress still uses the full duration as its scale,
                // so resuming at 30000 ms starts the bar at 50 rather than full.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            // Like the first timer, the timer started by Continuar whistles when
                            // "pito" is on, then speaks the name.
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);
                        Intent activity7 = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(activity7);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /********
         * PARAR
         ***********/
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF change; the countdown value stays in timeRemaining for
                // Continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);

                }
            }
        });

        /********
         * VOLVER
         ***********/
        final ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled marks this as leaving, so onStop won't schedule a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);

                }

                Intent activity7 = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(activity7);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timers' finishAffinity().
                finish();
            }
        });

        /********
         * AVANZAR
         ***********/
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);

                }

                Intent activity7 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(activity7);
                overridePendingTransition(0, 0);
                // Goes to the same screen the countdown would open, but keeps earlier activities
                // in the back stack.
                finish();
            }
        });

        /********
         * INTERSTICIAL ADSENSE
         ***********/
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so one is loading or ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente anuncio intersticial.
                requestNewInterstitial();

            }
        });
        // First load, so an ad may be ready by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on return, and a countdown that onStop paused resumes. The countdown
        // stays stopped if the user paused it before leaving.
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so only a return after onStop resumes;
        // clicking Continuar reuses its speech, GIF and fresh-timer logic.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts a countdown still running when the screen goes out of view and marks it for
        // resume; one already paused or cancelled is left alone so it stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and halts the countdown.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cargar el siguiente anuncio intersticial.
    private void requestNewInterstitial() {
        // addTestDevice registers DEVICE_ID as a test device, so that device receives test ads
        // instead of live ones.
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {

        // Same test device registration as the interstitial request.
        AdRequest adRequestBannerBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBannerBottom);
        // Set after loadAd, and both callbacks are empty, so the listener changes no behavior.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    /**
     * The {@link DialogCerrarRutina} para confirmar si cierra la rutina.
     */
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so callers only create an instance; each
         * call makes a new dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button; the
            // countdown stays paused either way.
            dialog.setCancelable(true);

            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's class screen before this one finishes.
                    Intent activity0 = new Intent(getApplicationContext(), Clase13ActivityEntreno9.class);
                    startActivity(activity0);

                    /********
                     * INTERSTICIAL
                     ***********/
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        // Shown only when the monthly flag is false; the nested checks above
                        // change nothing.
                        mInterstitialAd.show();
                    }
                    // Set before finish so any tick still arriving cancels the timer and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only; the countdown halted when the dialog opened stays paused
                    // until the screen's own Continuar is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ADSENSE
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy, so it stops refreshing
        // while hidden and releases its resources at the end.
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
}
