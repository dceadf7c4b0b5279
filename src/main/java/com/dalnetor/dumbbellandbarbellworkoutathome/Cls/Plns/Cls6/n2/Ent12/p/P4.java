/*
 * Runs one timed exercise step of a workout: it shows the exercise title and its looping gif,
 * counts down 60 seconds on a text view and a reversed progress bar, and when the count ends it
 * whistles and/or speaks the name, then starts M4. The pause, continue, info, share, close and
 * back handlers share the isPaused and isCanceled flags with the timer, which stops itself on its
 * next tick once either flag is set. The continue handler restarts the count from timeRemaining.
 * onStop and onStart use resumeOnStart to hold and restore a running count. The monthly
 * subscription flag in the MyPrfDB preferences decides whether the banner and the interstitial ad
 * are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Set once in onCreate from string resources and fixed literals; read by the timer callbacks,
     * the navigation buttons and the detail screen intent.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, both treated
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Either flag makes the running timer cancel itself on its next tick. isCanceled is set only
     * when the screen is being left, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running, so onStart resumes just that case and leaves a
     * count paused by the user still paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;

    public static  final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is private mode; a missing key falls back to the default the caller passes, so an
     * unknown product reads as not subscribed.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes the flag before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases= (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the gif and setting the flag pauses the screen while the info dialog is
                // open; the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel2Entreno12(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView tituloEjer = (TextView) findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory and hands the bytes to the view; if the asset
        // can't be read, the exception is dropped and the rest of the screen is still built.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView img= (ImageView) findViewById(R.id.ejer4);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image= (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Local copies captured by the click handler below, which puts them in the extras of the
        // detail screen intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Count length in seconds, for example 60 gives a 60000 ms timer below.
        String num = "60";
        duration = Integer.parseInt(num);

        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar shrink from the other end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration seconds; onFinish runs only if the timer was not
        // cancelled first.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilDone) {
                // Pausing has no direct handle on the timer, so the timer checks the flags on each
                // tick and cancels itself, keeping the last timeRemaining.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilDone / 1000));
                    // millisUntilDone / (duration * 10) gives the remaining share on a 0–100
                    // scale, for example 45000 / 600 = 75 for a 60 second count.
                    int progress = (int) (millisUntilDone / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilDone;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name can each be switched off; both default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from M4 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the count stays paused
                // until the user taps continue, even if the dialog is dismissed.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares a plain-text store page address through the system chooser, and pauses
                // the count first.
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(whatsappIntent,"Share with"));
            }
        });

        ImageView continuar= (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    final String speech = continuar;
                    ttsManager.initQueue(speech);
                }
                // Clearing both flags before the new timer starts lets its first tick run instead
                // of cancelling it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any previous timer so that two timers never update the same views.
                    // The new timer counts from timeRemaining but keeps the full duration in the
                    // progress formula, so the bar resumes at the same point.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilDone) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilDone / 1000));
                            int progress = (int) (millisUntilDone / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilDone;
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
                            final String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer stops at its next tick, at most 100 ms
                // later, and timeRemaining keeps the value from the last tick before the pause.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    final String speech = pausa;
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel itself and keeps onStop from
                // arranging a resume while this screen closes.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    final String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                // Unlike the timer's end, these buttons use finish, so only this screen is closed.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is requested here and requested again after each close, so one can be
        // loaded before the next show call.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        final String strInterstitialId = this.getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(strInterstitialId);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Exit confirmation shared by the close button and the back key; its three buttons either
     * dismiss it or leave the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A dismissed or cancelled dialog leaves isPaused true, so the count stays stopped
            // until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activity stack and then starts Clase6Nivel2Entreno12, and
                    // only the monthly flag decides whether the interstitial is shown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as cancelled, so onStop will not arrange a resume.
                    isCanceled=true;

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

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts when the screen becomes visible again, and a countdown paused by onStop
        // resumes; otherwise the countdown stays as the pause flag left it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is held; a count the user paused, or that a screen change
        // cancelled, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen; it pauses the count and opens the same exit dialog as the
     * close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it stops and restarts its work along
        // with the screen.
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
     * Each call loads a new ad into the same interstitial object, using the same test device
     * marking as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
