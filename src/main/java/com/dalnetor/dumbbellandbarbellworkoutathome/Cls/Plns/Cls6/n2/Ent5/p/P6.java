/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF read
 * from assets, then counts down 60 seconds on a text label and a progress bar before opening M6.
 * Pause, info, share, close and back set isPaused, and the countdown's tick callback checks that
 * flag to cancel itself; timeRemaining keeps the last ticked value so the continue button, or
 * onStart after a stop, can build a new timer from it. The left and right arrows set isCanceled
 * and jump to M5 or M6. Voice prompts and a whistle follow the "voz" and "pito" preferences, and
 * ads are skipped only when the monthly subscription flag in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Started in onCreate and onStart, and stopped by most actions that pause the countdown or
     * leave the screen.
     */
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name spoken when the left arrow returns to M5, while ejercicioName is spoken on the way to
     * M6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the subscription flags, kept apart from the default preferences that store the voice
     * and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets both the first timer's total and the divisor that maps
     * milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Polled by each tick of whichever timer is running. Setting it makes the next tick cancel
     * that timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value a tick displayed. It starts at 0 and is updated only by ticks, and
     * the continue handler builds its replacement timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user counts as unsubscribed until a flag has been stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the GIF and pauses the countdown. Nothing in
                // this handler resumes it; only the continue button or onStart does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(P6.this);
            }
        });

       ejercicio0Name = getResources().getString(R.string.z38);
       ejercicioName = getResources().getString(R.string.z73);
       ejercicioDesc = getResources().getString(R.string.Desc_z73);
       // Asset file name opened below and also passed to DetailActCls through the info intent.
       ejercicioGif = "z73.gif";
       ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback. If the asset cannot be opened, the
        // exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView Ejer6 = (ImageView) findViewById(R.id.ejer6);
        Ejer6.setImageResource(R.drawable.ic_ejercicios);
        Ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P6.this, DetailActCls.class);
                i.putExtra("titulo", titulos);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and never loaded,
        // otherwise setUpBottomBanner loads it. The nested checks only hide the banner again.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 60, so the timer below is built with 60000 ms total and a 100 ms interval.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Started at once in onCreate. It is the only timer until the continue handler replaces
        // it.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millis) {

                // The pause and cancel paths stop the timer here, on the next tick, not at the
                // moment of the click.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division truncates the label. For example 59999 ms shows 59 and 999
                    // ms shows 0.
                    textView.setText(String.valueOf(millis / 1000) );
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and 0 gives 0, a 0 to 100 scale.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {

                // Both prompt preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P6.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                   final String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);

                // finishAffinity clears this task's activities after M6 starts, so back cannot
                // return to a finished countdown.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button and the back key share one path: show the confirm dialog,
                // freeze the GIF and pause the timer.
                new DialogCerrarRutina(P6.this);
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

                // Sharing also pauses the countdown, which stays paused after the chooser returns
                // until continue is pressed.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        final ImageView boton_continuar = (ImageView) findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The continue phrase is spoken even when onStart triggers this handler after the
                // app returns to the foreground.
                if (sharedPref.getBoolean("voz", true)) {
                    // The first timer is cancelled, and a fresh timer is built from timeRemaining.
                    final String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first means only one timer ever updates the label and
                // can fire onFinish. Without it, pressing continue while the countdown runs would
                // start a second timer and could open M6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last ticked value. If the pause came at 42300 ms, the new timer
                // shows 42 and progress 70 (42300 / 600 = 70.5, truncated), and the full-length
                // divisor keeps the bar's scale unchanged.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millis) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millis / 1000) );
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and leaves timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }


            }
        });
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer on its next tick. finish() then
                // removes only this screen, unlike the finishAffinity used when the countdown
                // completes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead to the same screen the countdown opens on completion, but without
                // the whistle and without clearing earlier activities.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    final String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // A single interstitial instance is reused. It is loaded here and reloaded each time one
        // is closed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Requesting a new ad on close keeps one ready for the next exit through the close dialog.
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

        // The GIF restarts on every start even if the countdown stays paused, for example after
        // the info screen returns.
        gifImageView.startAnimation();
        // A resume happens only when onStop paused a running countdown. A user pause stays in
        // effect.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so a fresh timer is built from
            // timeRemaining and the flags are cleared.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left as it is, so a manual pause is
        // not turned into an automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, because no further tick can be relied on to do
            // it while the screen is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The default back action is replaced: back asks for confirmation through the same dialog
        // as the close button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its side effect. The constructor creates, wires and shows the dialog, and
     * callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own shapes are visible around
            // the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused. The user must press continue to
                    // resume.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving clears this task's activities and starts Clase6Nivel2Entreno5
                    // afresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno5.class));

                    // As with the banner, only the monthly flag suppresses the interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so any tick that still arrives stops the timer
                    // instead of updating the views.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is cancelable, so back or an outside tap also dismisses it and keeps the
            // countdown paused.
            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner. Its
     * listener callbacks take no action.
     */
    private void setUpBottomBanner() {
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
        // The null checks guard the lifecycle forwarding, so these calls run only after onCreate
        // has assigned the banner.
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

    //Loads a new fullscreen interstitial ad.
    private void requestNewInterstitial() {

        // The same test-device request as the banner. It is sent once from onCreate and again
        // after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

}
