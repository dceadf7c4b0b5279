/*
 * Runs one timed step of a workout: it shows a looping exercise animation from the assets, counts
 * 35 seconds down on a progress bar and a number, and then moves on to the Pause_2 screen. Timing
 * is a single CountDownTimer driven by the isPaused and isCanceled flags, which every button, the
 * back key and onStop set. Pausing lets the running timer cancel itself on its next tick, and
 * continuing builds a new timer from the last stored timeRemaining. When the count reaches zero,
 * onCountdownFinish plays a whistle, speaks the next step if the settings allow, and opens the
 * pause screen. A banner and an interstitial are loaded only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * The exercise data is set once in onCreate; ejercicioNext is the name spoken when moving to
     * the pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Registered as a test device on every banner and interstitial request this activity builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * The length of the step in seconds, set in onCreate before any timer is built; the progress
     * formula divides by it.
     */
    private int duration;
    /**
     * The timer is never paused directly; onTick reads these two flags and cancels the timer if
     * either is set, so a pause takes effect at most 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The milliseconds left at the last tick that ran while not paused; the continue button
     * restarts from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes the count.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;


    /**
     * The private preference file where subscription flags are stored; the "voz" and "pito"
     * settings come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A subscription id that was never saved reads as false, which counts as not subscribed and
     * leaves the ads on.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_id, false);
    }

    /**
     * commit() writes synchronously, so the flag can be read straight back through
     * getSubscribeItemValueFromPref.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_id, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise name, description, animation asset and video id are fixed here; the same
        // values go to the detail screen through the info panel.
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView imageViewRayo = (ImageView) findViewById(R.id.image);
        imageViewRayo.setImageResource(R.drawable.clases_b_09);
        TextView textViewPrincipal = (TextView) findViewById(R.id.titulo);
        textViewPrincipal.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is ignored and the screen shows no
        // animation while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies are made because the anonymous click listener below can capture only final
        // locals.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        ImageView imageViewEjer1 = (ImageView) findViewById(R.id.ejer1);
        imageViewEjer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayoutInfo=(LinearLayout)findViewById(R.id.info);
        // The info panel pauses both the animation and the count before opening the detail screen;
        // the count resumes only when continue is pressed or through the onStop and onStart path.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent=new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: a duration of 35 gives a timer of 35000 ms, ticking every 100 ms.
        duration = Integer.parseInt("35");

        ImageView imageViewInfoClasesB = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfoClasesB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object shows itself when constructed, so no reference to it is kept.
                new DialogInfoClase9Entreno13(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and the deeper checks change
        // nothing more; only a false monthly flag loads the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        // Continue clears both flags and replaces any timer with a new one for timeRemaining, so a
        // step cancelled with the previous button can also be resumed here.
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first means two timers never tick together on the same
                // text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress is the share of the full duration left, scaled to 100.
                            // Example: with a duration of 35 the divisor is 350, so 35000 ms gives
                            // 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
// Iniciar la cuenta atrás.
                countDownTimer.start();

                String texto;
                // Speech is on unless the "voz" setting has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        // Pause stops the animation and sets isPaused; the timer stops itself on its next tick and
        // keeps the last timeRemaining.
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                String texto;
                if (sharedPref.getBoolean("voz", true)) {
                    texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView imageViewPrevious = (ImageView) findViewById(R.id.left);
        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, and the flags that follow also mark the step as
                // cancelled, so only continue restarts the count.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView imageViewNext = (ImageView) findViewById(R.id.right);
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Next cancels the count and opens the pause screen without waiting for the
                // countdown, but it leaves this activity open, unlike onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                String texto;
                if (sharedPref.getBoolean("voz", true)) {
                    texto = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(texto + ejercicioNext);
                }
                // The pause screen opens with transition animations turned off.
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // Close only pauses, unlike the previous button, so the count can resume after the dialog
        // is dismissed.
        ImageView imageViewCerrar = (ImageView)findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the step and sends the store link as plain text through the system
        // chooser.
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so that it empties in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The speech manager is created here, after all the click listeners are set up but before
        // any of them can run, since they only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationMillis = duration * 1000;
        // The first timer uses the same tick logic as the continue button; onFinish runs only if
        // the count reaches zero without being cancelled.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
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
            public  void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial closes, a new one is requested, so a later show() has an ad
        // ready to load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested at start so it can be loaded before the exit dialog
        // calls show().
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A step that was already paused or cancelled stays that way after the activity returns,
        // because resumeOnStart is left false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * A modal exit prompt, built and shown by its constructor. Cerrar and Continuar only dismiss
     * it and leave the count paused, and Salir ends the step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be closed by touching outside it or pressing
            // back, with the same effect as Cerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen, then dismisses the dialog and finishes this
                    // activity; isCanceled stops the timer on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));
                    // The nested checks do nothing, so the interstitial is shown only when the
                    // monthly flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Cancelling before finish() makes any tick still pending stop the timer
                    // instead of updating views.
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
     * Runs only from the timer's onFinish, which is reached only when ticks ran to zero without
     * the timer being cancelled.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);

        // The whistle plays unless the "pito" setting has been stored as false.
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        String texto;
        if (sharedPref.getBoolean("voz", true)){
            texto = getResources().getString(R.string.pausa);
            // The spoken text joins the pause string straight to the next exercise name, with no
            // separator added here.
            ttsManager.initQueue(texto + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0,0);

        // Unlike the next button, the finished step is removed from the back stack, so back on the
        // pause screen does not return to it.
        finish();
    }

    private void setUpBottomBanner() {
        // The banner's load and close callbacks are set but do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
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
     * Builds a fresh request each time, because it is called both at start and after every close
     * of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }



}
