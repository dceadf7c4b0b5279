/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise title, an animated GIF
 * read from assets and a 35-second countdown. When the countdown ends it whistles, speaks the next
 * exercise and moves on to the pause screen. Buttons pause, resume, skip, open a detail screen or
 * info dialog, share, and open an exit-confirmation dialog. All of them coordinate through the
 * shared isPaused, isCanceled and timeRemaining fields, which the timer's tick reads every 100 ms.
 * Ads appear only when the stored monthly subscription flag is false, and onStop and onStart pause
 * and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set once in onCreate. It gives the starting value (duration *
     * 1000 ms) and the divisor that maps remaining milliseconds to progress.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView ;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioNext,ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo;

    /**
     * Every control that halts the exercise sets this flag. The next timer tick sees it and
     * cancels the timer, so a pause takes effect within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set by skip, the back arrow and a confirmed exit. Like isPaused it makes the tick cancel the
     * timer, and only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The resume button starts a fresh timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so the next onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    /**
     * Holds the subscription flags in a separate file. The voice and whistle settings live in the
     * default shared preferences held by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id never stored, so a device with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        // commit() writes synchronously, blocking until the flag is stored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //--Detalles ejercicios
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        //--siguiente ejercicio----
        ejercicioNext = getResources().getString(R.string.barra_m2_2);

        //Enseña la imagne en alpha
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //seteo titulo ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //-------seteo el gif----
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory. If opening or reading fails, the exception
        // is swallowed and the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //direcciono a la clase pde información
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Opening the detail screen stops the GIF and flags a pause, so the countdown halts at
            // its next tick.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
            //intenciones de envio informacion
            intent.putExtra("titulo", title);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent); }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first countdown starts at 35000 ms.
        duration = Integer.parseInt("35");

        //Direcciono al pop up detalle giantset
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoGiantSet(MainActivity1.this); }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks only set the same GONE state again. When it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //---iniciar contador
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown by clearing both flags and building a new timer, since a cancelled
        // timer is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // For example, pausing with 20 s left restarts a 20000 ms countdown.
            long millisInFuture = timeRemaining;

            // Cancelling the previous timer keeps two timers from writing to the same views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto a 0 to 100 scale. With duration 35 the divisor
                        // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Cancelling from inside the tick stops this timer while timeRemaining
                        // keeps the last running value.
                        cancel();
                        return;
                    }
                }
                public void onFinish() {
                    onCountdownFinish();
                }
            };

            countDownTimer.start();
            // Voice prompts default to on when the "voz" setting was never saved.
            if (sharedPref.getBoolean("voz", true)){
                String title = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(title);
            }
       }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)){
                String title = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(title);
            }
            isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Besides pausing, this marks the exercise as cancelled. The dialog's continue button only
        // dismisses, so the user must press resume, which clears both flags.
        left.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            new DialogCerrarRutina(MainActivity1.this);
            gifImageView.stopAnimation();
            isPaused = true;
            isCanceled = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips straight to the pause screen without waiting for the countdown. Unlike
        // onCountdownFinish it does not call finish(), so this activity stays on the back stack.
        right.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)){
                String title = getResources().getString(R.string.pausa);
                String titlenext = ejercicioNext;
                // Speaks the pause phrase followed directly by the next exercise's name.
                ttsManager.initQueue(title+ titlenext);
            }
            Intent intent = new Intent(MainActivity1.this, Pause_2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            new DialogCerrarRutina(MainActivity1.this);
            gifImageView.stopAnimation();
            isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text string through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String packageName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String share = packageName;
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls it empties toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Listeners only fire after onCreate returns, so the TTS manager exists before any click
        // calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;

        // Uses the same tick logic as the resume timer: it updates the views while running and
        // cancels itself once paused or cancelled.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                    return;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load the interstitial.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // On the first start resumeOnStart is false, so only the GIF starts. After an onStop that
        // interrupted a running countdown, this resumes it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so the restarted timer continues from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. One already paused by the user stays
        // paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and it pauses the countdown while the
        // dialog is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog as a side effect of construction. Callers just
     * create it and drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView zerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button tvzerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            zerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tvzerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirmed exit opens the workout list screen and shows the interstitial
                    // only when the monthly flag is false. It then marks the exercise cancelled
                    // and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // With isCanceled set, any tick arriving before the activity is gone cancels
                    // the timer instead of updating views.
                    isCanceled = true;
                    dialog.dismiss();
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

    /**
     * Runs when the countdown reaches zero. It zeroes the bar, plays the optional whistle and
     * voice prompt, then replaces this activity with the pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle defaults to on when the "pito" setting was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String title = getResources().getString(R.string.pausa);
            String titlenext = ejercicioNext;
            ttsManager.initQueue(title+ titlenext);
        }

        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device. It is called only
     * when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        // Build the AdRequest including the test device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the banner with that request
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
        // Forwards resume, pause and destroy to the banner so its work follows the activity's
        // lifecycle.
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
        // Builds the same test-device request as the banner and starts loading the interstitial
        // into mInterstitialAd.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
