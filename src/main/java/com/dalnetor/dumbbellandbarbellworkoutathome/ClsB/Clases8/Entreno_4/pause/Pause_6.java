/*
 * Runs a 60-second countdown screen for one workout step. It shows the step's title, animated GIF
 * and a progress bar, then moves to MainActivity6 when time runs out. The isPaused and isCanceled
 * flags are shared by every click handler and by the timer; each tick checks them, and the timer
 * stops itself once either is set, keeping the last remaining time in timeRemaining. Resuming,
 * through the continuar button or through onStart after onStop stopped a running countdown,
 * replaces the timer with a new one built from timeRemaining. Ads depend on the stored monthly
 * subscription flag, and the voice and whistle cues follow the "voz" and "pito" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity
{
    /**
     * Private preferences file holding the subscription flags; the helpers below open it with mode
     * 0, which is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every AdRequest this class builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name){
        return getPreferenceObject().getBoolean(pref_name, false);
    }
    /**
     * commit() writes synchronously before returning, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean is_subscribed){
        getPreferenceEditObject().putBoolean(pref_name, is_subscribed).commit();
    }

    private AdView mBottomBanner;


    /**
     * Countdown length in seconds; the progress divisor is also derived from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; only the continuar handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Like isPaused, it stops the timer at its next tick and
     * keeps onStop from arming a resume; only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the resume timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that
     * countdown but not one the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    /**
     * Announced when the left button goes back; ejercicioName is the title and is announced when
     * moving forward.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        ejercicio0Name = getResources().getString(R.string.man_m7_4);
        ejercicioName = getResources().getString(R.string.man_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4);
        ejercicioGif = "man_m7_4.gif";
        // Only passed on to DetailActCls as the "video" extra.
        ejercicioVideo = "X-YRKOOHBUw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; an IOException is caught, so
            // the screen still opens without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints it in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_08);

        // Final copies so the anonymous click listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return from the detail screen the countdown stays paused, because onStop
                // already sees isPaused set; only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_6.this, DetailActCls.class);
                detail.putExtra("titulo", titulo1);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });
        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: true hides the banner, and the inner checks only
        // set the same GONE again; false loads a banner ad.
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
        //FIN ADS
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user settings "pito" and "voz", both read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Comienza
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, well inside int range before widening to long.
        long timeCountInMilliSeconds = duration * 1000;

        ImageView info_weider = findViewById(R.id.buttonInfoClases);
        info_weider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor; afterwards the countdown
                // stays paused until continuar.
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_6.this);
            }
        });

        // Ticks every 100 ms, so a pause set by any handler takes effect within one interval.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Calculo del progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Se pausa o se cancela
                    cancel();
                }
            }

            public void onFinish() {
                // Dejar que el pito suene depende de la configuración
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                //Progreso al cero
                progressBar.setProgress(0);
                // Opens the next step.
                Intent startPageIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(startPageIntent);
                //Animación del paso
                overridePendingTransition( 0, 0);
                // Unlike the left and right buttons, which only call finish(), this also finishes
                // the activities beneath it in the task that share its affinity.
                finishAffinity();
            }
        }.start();

        ImageView stop = findViewById(R.id.buttonClose);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, but the pause still lands before the next tick
                // because both run on the main thread.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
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

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent setIntent = new Intent(Intent.ACTION_SEND);
                setIntent.setType("text/plain");
                setIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(setIntent, "Share with"));

            }
        });
        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume is announced before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer so that two timers never tick at once, for example when
                // continuar is pressed while the countdown is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, for example 35400 ms after a pause at 35 s; progress
                // still divides by 600, so the bar resumes at 59.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Calculo del progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // Se pausa o se cancela
                            cancel();
                        }
                    }

                    // Same end handling as the first timer: whistle, voice, zero progress, next
                    // step, finishAffinity.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        //Progreso al cero
                        progressBar.setProgress(0);
                        Intent startPageIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(startPageIntent);
                        //Animación del paso
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Pausa el ejercicio
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick, and timeRemaining keeps the last value for
                // continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        // Vuelve al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from arming a resume once this screen leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                // Goes back to the previous step.
                Intent startPageIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(startPageIntent);
                //Animación del paso
                overridePendingTransition(0, 0);
                // finish() closes only this activity.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same destination as the end of the timer, but with no whistle and with finish()
                // instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent startPageIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(startPageIntent);
                //Animación del paso
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ////////////////////////////////////ANUNCIO ENTERSTICIAL//////////////////////////////////////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close, so a later show() has a new ad loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loading starts at creation so an ad can be ready by the time the salir button shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, and resumes a countdown
        // onStop paused; one the user paused stays stopped.
        gifImageView.startAnimation();
        // Cleared before the click so that a later start does not resume twice; performClick runs
        // the whole continuar handler, including the announcement and a new timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is interrupted; a paused or canceled one has already stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly here rather than left to the next tick, since ticks may not arrive
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the confirm dialog and pauses, and the activity
        // stays.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirm-exit dialog that is built and shown entirely by its constructor and acts on the
     * outer activity's fields and methods.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or an outside touch dismisses it like the close
            // button, and the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set; the countdown resumes only through
                    // continuar.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's main screen.
                    Intent startPageIntent = new Intent(getApplicationContext(), Clase8ActivityEntreno4.class);
                    startActivity(startPageIntent);

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the inner checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    } else
                        {
                            mInterstitialAd.show();
                        }

                    // Setting isCanceled before finish() keeps onStop from arming a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cerrar tu diálogo y regresar a la misma página
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Each request carries the test device; loading runs in the background, and the onAdClosed
     * listener starts the next load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The null check guards against a layout without the banner view; resume, pause and
        // destroy forward the activity lifecycle to the banner.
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
