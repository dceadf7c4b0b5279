/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and a detail link, with a counter and progress bar fed by the timer's ticks. Every
 * control shares two flags, isPaused and isCanceled: handlers only set them, and the running timer
 * cancels itself on its next tick, while timeRemaining keeps the last ticked value so the continue
 * button can build a fresh timer from it. When a timer finishes, or the right arrow is pressed,
 * MainActivity6 opens; the left arrow opens MainActivity5. A banner and an interstitial ad are
 * used unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose onCreate wires every view and starts the first timer; onStop and onStart save and
 * restore a running countdown, and the remaining lifecycle callbacks forward to the banner ad.
 */
public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Rest length in seconds; also the base of the divisor that turns remaining milliseconds into
     * a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (pause button, info, detail, share, close, back); the tick
     * handlers read it and cancel the current timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows, exit dialog) so a tick arriving after navigation
     * stops the timer instead of updating views; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; 0 until the first tick, and the start value
     * for the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user had paused stays paused across a stop and start.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken by the left arrow, ejercicioName by the finish and right-arrow
     * paths and shown as the title.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Preferences file holding the subscription flags; separate from the default preferences, read
     * through sharedPref, that hold the sound switches.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        // Keys never stored read as false, so a device with no saved purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String sku, boolean value)
    {
        // commit writes synchronously and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.barra_m1_14);
        ejercicioName = this.getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_14);
        // Asset file name opened below and also passed to the detail screen as the "gif" extra.
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        String gif = ejercicioGif;
        gifImageView = findViewById(R.id.gifImageView);
        // setBytes takes the whole GIF as a byte array, so the asset is read fully into memory; if
        // opening or reading fails the IOException is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] gifByteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        int colorRed0 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer6.setColorFilter(colorRed0, PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Local copies captured by the detail listener below.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gifDetail = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout GoDetailEjercicio = findViewById(R.id.info);
        GoDetailEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; because isPaused is already set
                // when onStop runs, returning does not auto-resume, and the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detallesDetalles = new Intent(Pause_6.this, DetailActCls.class);
                detallesDetalles.putExtra("titulo", titulo);
                detallesDetalles.putExtra("desc", desc);
                detallesDetalles.putExtra("gif", gifDetail);
                detallesDetalles.putExtra("video", video);
                startActivity(detallesDetalles);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the banner: when it is true the banner is hidden (the
        // nested biyearly and yearly checks only hide it again), and when it is false
        // setUpBottomBanner loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // disabilita l'annuncio
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // disabilita l'annuncio
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // disabilita l'annuncio
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            // abilita l'annuncio
            setUpBottomBanner();
        }

        TextView textPausa= findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" switch that gates the whistle and the "voz" switch
        // that gates spoken prompts; both read as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracionPau = "60";
        // 60 seconds, so milisegundos below is 60000.
        duration = Integer.parseInt(duracionPau);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored while its value falls from full to zero.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // init gets this activity as context before any initQueue call in the handlers below.
        ttsManager.init(this);
        long milisegundos = duration * 1000;


        //Opens up a Dialog
        ImageView infoClasesB = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown the same way; nothing in it resumes the timer.
        infoClasesB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_6.this);
            }
        });

        // First timer starts at once from 60000 ms with 100 as its tick interval argument; each
        // tick rechecks the shared flags, so a pause takes effect at the next tick rather than at
        // the click.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 600, so progress is ms/600: 60000 ms gives 100, 30000 gives
                    // 50, 599 gives 0, i.e. the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so after a pause it holds the value to resume
                    // from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() from inside the tick stops this timer; the text and bar keep the
                    // last values shown.
                    cancel();
                }
            }

            // Whistle and voice are independent; the voice announces the exercise, then
            // MainActivity6 opens with no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent main6 = new Intent(Pause_6.this,MainActivity6.class);
                startActivity(main6);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, while the arrow buttons call finish and close only this
                // one.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens and the countdown is paused in the same click, so the
                // timer stops at its next tick while the dialog is on screen.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing also pauses the countdown; the text sent is the app's store page address
                // as plain text through a chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes by replacing the timer rather than restarting it: speaks the continue
            // phrase, clears both flags, cancels any old timer and starts a new one for
            // timeRemaining ms; onStart reaches this same path through performClick.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisegundosW = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from writing to the same views when
                    // continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundosW, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer, since duration is unchanged: with
                            // 45000 ms left the bar shows 75.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one reads the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent main6 = new Intent(Pause_6.this,MainActivity6.class);
                        startActivity(main6);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pause only raises the flag, stops the GIF and optionally speaks; the timer cancels
            // itself at its next tick, and timeRemaining keeps the value continue will use.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });


        // Registering function for left arrow button
        ImageView left = findViewById(R.id.left);
        // Sets isCanceled as well as isPaused so the timer stops even though continue is never
        // pressed here; it speaks ejercicio0Name, opens MainActivity5 and finishes only this
        // activity.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent main5 = new Intent(Pause_6.this,MainActivity5.class);
                startActivity(main5);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Registering function for right arrow button
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause: stops the timer the same way and opens MainActivity6
        // straight away.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent main6 = new Intent(Pause_6.this,MainActivity6.class);
                startActivity(main6);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // initialize the InterstitialAd:
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // add ad listener to handle new ad request
        mInterstitialAd.setAdListener(
                new AdListener() {
                    // Each close requests a fresh ad, so another one loads for the next exit
                    // through the dialog.
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                }
        );
        // The first load is requested here; the interstitial is shown only from the exit dialog's
        // leave button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start right
        // after onCreate.
        gifImageView.startAnimation();
        // Only true after onStop caught a running countdown; the programmatic click reuses
        // continue's restart path, including its spoken phrase when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left alone, so it will not auto-resume later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here instead of waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, and the default back
        // handling is not run.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers only write
     * new DialogCerrarRutina(...); its close and keep-going buttons just dismiss, leaving the
     * countdown paused until continue is pressed, and setCancelable(true) lets back dismiss it the
     * same way.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens Clase9ActivityEntreno1 first, then shows the interstitial only
                    // when the monthlyId flag is false; isCanceled is set so a late tick stops the
                    // timer, and this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // unsubscribe the ad
                        // nothing to do here
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            // unsubscribe the ad
                            // nothing to do here
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                // unsubscribe the ad
                                // nothing to do here
                            }
                        }

                    } else{
                        // subscribe interstitial ads
                        mInterstitialAd.show();
                    }

                    isCanceled=true;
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

    // request a new interstitial ad
    private void requestNewInterstitial() {

        // addTestDevice with DEVICE_ID marks that device as a test device in the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        // Banner uses the same test-device request; both listener callbacks do nothing.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with the screen.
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
     * Device identifier passed to addTestDevice by both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2"; //TestDevice

}
