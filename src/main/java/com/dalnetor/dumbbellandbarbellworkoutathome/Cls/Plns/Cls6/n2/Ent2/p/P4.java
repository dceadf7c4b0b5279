/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and a GIF
 * loaded from assets, counts down 50 seconds on a text label and a progress bar, and then moves on
 * to the M4 screen. Controls such as pause, info, share, close, back, previous and next set the
 * shared isPaused/isCanceled flags, and the running timer cancels itself on its next tick while
 * timeRemaining keeps the last value. Continue builds a fresh timer from that value. onStop and
 * onStart use resumeOnStart to pause, and later auto-continue, only a timer that was still
 * running. Ads appear unless a stored subscription flag is set, and two default preferences switch
 * the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; both the starting milliseconds and the progress divisor come
     * from it.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Read on every tick: once it is true the timer cancels itself at its next tick instead of
     * updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via previous, next or exit, so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue restarts the
     * countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Name of the exercise spoken when the user steps back to the previous screen.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Mode 0 opens the file privately to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the animation and flags a pause, so the timer
                // stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(P4.this);
            }
        });



        // Only the spoken name of the previous exercise; it is not shown on screen.
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView ejerName = (TextView) findViewById(R.id.titulo);
        String titulo = ejercicioName;
        ejerName.setText(titulo);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;

        try {
            // The whole asset is read into memory because the GIF view takes raw bytes; a read
            // failure is caught here so the rest of setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }



        ImageView icon = findViewById(R.id.ejer4);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        LinearLayout info = findViewById(R.id.info);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // The values are copied to final locals so the anonymous listener can capture them.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause is set before leaving, so when onStop runs for the detail screen it
                // sees isPaused and does not set resumeOnStart; on return the timer stays paused
                // until Continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });





        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // A stored true monthly flag hides the banner and skips loading it; otherwise the banner
        // is set up and loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }










        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);
        // For example, 50 gives counterTime 50 * 1000 = 50000 ms, and the progress divisor becomes
        // 50 * 10 = 500.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The same TTS instance serves every spoken cue on this screen, including those fired from
        // the timer and the buttons.
        ttsManager.init(P4.this);

        long counterTime = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect within about one tick interval.
        countDownTimer = new CountDownTimer(counterTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused == false && isCanceled == false) {
                    long timeLeft = millisUntilFinished;
                    // Integer division drops the fraction, e.g. 49950 ms shows 49.
                    textView.setText(String.valueOf(timeLeft / 1000));
                    // Maps remaining time onto a 0 to 100 scale: 50000 / 500 = 100 at the start,
                    // 25000 / 500 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeft;
                } else {
                    // The timer cancels itself, so a pause or cancel from any control stops it
                    // without that control holding a reference to the timer.
                    cancel();
                }
            }

            public void onFinish() {
                // Both cue preferences default to true, so a missing setting plays the whistle and
                // speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz =  ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so Back
                // from M4 does not return to a finished countdown.
                finishAffinity();

            }
        }.start();





        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the local reference is not
                // otherwise used.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        final ImageView share2 = findViewById(R.id.buttonShare);
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, just as opening the info screen does.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });







        final ImageView contiune = findViewById(R.id.continuar);
        contiune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces resuming before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last recorded remaining time, e.g. pausing at 31400 ms restarts
                // a 31400 ms timer and keeps the same 500 divisor, so the bar continues from about
                // 62.
                long counterTime = timeRemaining;
                // Cancels any timer still alive, so two timers never drive the label and the bar
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a resumed countdown ends the
                // same way.
                countDownTimer = new CountDownTimer(counterTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused == false && isCanceled == false) {
                            long timeLeft = millisUntilFinished;
                            textView.setText(String.valueOf(timeLeft / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeft;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer object cancels itself on its next tick,
                // and timeRemaining keeps the last value for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer stops at its next tick and onStop does not
                // arrange a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz =  ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish rather than finishAffinity, so only this screen is removed from the
                // task.
                finish();

            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz =  ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(P4.this, M4.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        // The interstitial is built and loaded even for subscribers; only the exit path decides
        // whether it is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // A new ad is requested each time one closes, so a loaded ad is ready for the next
                // show.
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();


    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a Continue tap reuses its restart logic, including the spoken resume cue
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is paused and marked for resume; one paused by
        // the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner() {
        // Built with the test device ID, the same way as the interstitial request.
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
        // The null check covers lifecycle calls before the banner field is assigned in onCreate.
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
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Builds and shows the exit confirmation from its constructor; it reaches the activity's
     * fields and methods as an inner class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with Back or a tap outside, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // Clears this task and starts the workout overview screen, in that order.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));

                    // A stored true monthly flag skips the interstitial; otherwise it is shown on
                    // exit.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();

                    }
                    // Marks the routine as cancelled, so onStop does not arrange a resume while
                    // the activity shuts down.
                    isCanceled = true;
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps the pause; the user must tap Continue to restart the
                    // countdown.
                    dialog.dismiss();
                }
            });



            dialog.show();
        }
    }

























}
