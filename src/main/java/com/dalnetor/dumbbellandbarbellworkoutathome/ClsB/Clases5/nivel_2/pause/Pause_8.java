/*
 * Runs a ten-second rest countdown before a superset exercise: it shows the upcoming exercise's
 * title and an animated GIF loaded from assets, counts down with a number and a progress bar, and
 * when time runs out plays a whistle, speaks the exercise name and opens MainActivity8. Pause,
 * info, share, close and navigation handlers only set the shared isPaused and isCanceled flags,
 * which the running timer reads on each tick to cancel itself. The continue handler builds a fresh
 * timer from timeRemaining. onStop and onStart pause a running countdown and resume it when the
 * screen returns. A bottom banner and an exit interstitial are shown only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Anonymous listeners and timers share state with the lifecycle methods through this activity's
 * fields, so the flags and timeRemaining must stay consistent across all of them.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Names a private preferences file that holds subscription booleans keyed by SKU id. It is
     * separate from the default shared preferences, which hold the "pito" and "voz" sound
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set once in onCreate. ejercicio0Name is spoken only when going back to the previous
     * exercise, and ejercicioName is spoken when moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Creates a new editor on each call, so each save is a separate commit.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
    }

    /**
     * Returns false for any SKU that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku){
        return getPreferenceObject().getBoolean(itemSku,false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemSku, boolean value){
        getPreferenceEditObject().putBoolean(itemSku,value).commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It also scales the progress value in both onTick bodies.
     */
    private int duration;
    private TTSManager ttsManager=null;
    /**
     * Set by pause, dialogs, info, share and navigation. It is cleared only by the continue
     * handler.
     */
    private boolean isPaused=false;
    /**
     * Set only when leaving this screen. It stops the timer just as isPaused does, and it also
     * keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that ran. It is 0 until the first tick, and continue
     * restarts the countdown from this value.
     */
    private long timeRemaining=0;
    /**
     * Replaced on each continue. Only the current instance is cancelled directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which avoids the recreation that rotation would cause;
        // recreation would build a second timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m8_9);
        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif = "man_m8_15.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "ClC3hbqmor0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //******************************* SHOW GIF **********************************/
        // Set GifImageView byte array from assets directory
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened, the exception is swallowed and the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView verEjercicio = (ImageView) findViewById(R.id.ejer8);
        verEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        verEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        // Final copies that the anonymous info listener below captures.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer cancels itself on the next tick. Because isPaused is already true when
                // onStop runs, returning from the detail screen does not auto-resume, and the user
                // must press continue.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ////////// AD BANNERS /////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks set the same GONE state. When it is false an ad is requested.
        boolean isSup1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSup1){
            mBottomBanner.setVisibility(View.GONE);
            boolean isSup2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSup2){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSup3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSup3){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ////////// AD BANNERS /////////

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the countdown is 10 seconds.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is set up once here and reused by every spoken prompt below.
        ttsManager.init(this);


        // The 1000L literal makes the multiplication long, giving 10 * 1000 = 10000 ms.
        long durationInMillis = duration * 1000L;

        // INFORMÁCIÓN
        ImageView infoB = (ImageView) findViewById(R.id.buttonInfoClases);
        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's handlers are not shown, so the countdown stays paused until
                // continue is pressed.
                new DialogInfoSuperSet(Pause_8.this);
            }
        });

        // MOSTRAR CRONOMETRO
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, navigation and exit only set flags, and the next tick (at most 100 ms
                // later) cancels the timer, so onFinish does not fire.
                if (isPaused||isCanceled){
                    cancel();
                }else {
                    // Whole seconds, truncated: 9999 ms shows as 9, and 999 ms shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100. For example, 7300 ms left gives 7300 /
                    // 100 = 73, so the value falls from 100 toward 0 over the countdown.
                    int pro = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pro);
                    // Updated only on ticks that were not cancelled, so after a pause it keeps the
                    // last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when their keys are absent.
                if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task that share its affinity,
                // so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        // CERRAR RUTINA
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first and the flag is set right after. The timer still stops
                // within one tick.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE APP
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a plain-text store link through a chooser so the user can pick the app to
                // share with.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar Cronometro
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt, restarts the GIF, and clears both flags before the new
                // timer starts. Otherwise its first tick would cancel it.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. For example, pausing at 6400 ms restarts a
                // 6400 ms countdown.
                long durationInMillis = timeRemaining;

                // MOSTRAR CRONOMETRO
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value is still scaled by the full duration, so the bar
                            // continues from where it stopped instead of refilling.
                            int pro = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSAR CRONOMETRO
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer sees it on its next tick and
                // cancels, and timeRemaining keeps the last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Anterior
        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // finish() closes only this activity, unlike the finishAffinity used at the end of
                // the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same next screen that onFinish
                // opens, without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front and reloaded after each close, so an ad is ready
        // when the user exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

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
        // The GIF restarts every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so the spoken prompt, the flag
            // reset and the timer rebuild all happen exactly as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-pause applies only to a countdown that was actually running. A pause made by the
        // user or by navigation stays paused on return. The timer is cancelled at once here rather
        // than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Replaces any ad already loaded with a new request.
        mInterstitialAd.loadAd(adRequest);
    }

    ////////// AD BANNERS /////////
    private void setUpBottomBanner(){
        // Loads the banner before its listener is attached. Both listener overrides only call
        // super.
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Each lifecycle callback is forwarded to the banner. The null check covers a banner view that
     * was never found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
    ////////// AD BANNERS /////////


    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog within the constructor itself, so callers need only create
         * an instance.
         */
        private DialogCerrarRutina (Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog closes it. Like the close icon and the continue button,
            // this does not resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the class screen. An interstitial is shown only when the monthly
                    // subscription flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
                    boolean isSup1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSup1){
                        boolean isSup2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSup2){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // SHOW INTERSTITIAL
                        mInterstitialAd.show();
                    }
                    // Leaving to the class screen also finishes this activity, and the countdown is
                    // cancelled here to keep its onFinish from opening MainActivity8 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog. The timer stays paused until the on-screen continue
                    // button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
