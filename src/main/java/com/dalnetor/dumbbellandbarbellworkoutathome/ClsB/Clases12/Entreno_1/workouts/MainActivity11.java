/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise name, looping gif and a
 * 35-second countdown, speaks cues, and on completion moves to a rest screen. The countdown timers
 * share the isPaused and isCanceled flags and timeRemaining with the button handlers and lifecycle
 * callbacks. A handler pauses by setting a flag, and the running timer cancels itself on its next
 * tick. Resuming starts a new timer from timeRemaining. Subscription flags in a private preference
 * file decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the "voz" and "pito" sound settings read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. Timers multiply it by 1000 to get milliseconds and by 10 to get
     * the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused makes the timer cancel itself on its next tick. isCanceled marks that the screen is
     * being left. Only the resume button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set. Resume restarts from
     * this value, so both timers must keep it current.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId,
                                             boolean subscribed) {
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(productId, subscribed).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // These fields fix which exercise this screen shows. ejercicioNext is the name announced
        // when moving on to Pause_12.
        ejercicioName = this.getResources().getString(R.string.man_m1_4);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        ejercicioNext = this.getResources().getString(R.string.barra_m1_7);

        ImageView ejercicioImagen = (ImageView) findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_b_01);

        final TextView passedTitle = (TextView) findViewById(R.id.titulo);
        passedTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif is read from assets into memory. If it cannot be read, the IOException
            // is dropped and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The detail listener captures these values as they stand at this point in onCreate.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView imageEjer = (ImageView) findViewById(R.id.ejer11);
        imageEjer.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // With isPaused left set, onStop will not arm the automatic resume, so after
                // returning from the detail screen the user must press resume.
                isPaused = true;
                Intent detail = new Intent(MainActivity11.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dauer = "35";

        // With "35" the countdown lasts 35 × 1000 = 35000 ms.
        duration = Integer.parseInt(dauer);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity11.this);
            }
        });


        //check For ads here
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set the banner is hidden whatever the
        // other two flags hold, and when it is clear the banner is loaded.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the duration field, which is why the progress line below
                // reaches the field through MainActivity11.this.
                long duration = timeRemaining;

                // Each tick checks the flags and cancels its own timer. Resuming cancels the
                // old timer and starts a fresh one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so two timers never tick into the same views
                // and timeRemaining at once.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Milliseconds divided by seconds × 10 starts at 100: with 35 s, 35000
                            // / 350 = 100, and 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity11.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues play unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = MainActivity11.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });




        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = MainActivity11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set here. The timer stops itself within one 100 ms tick, and
                // timeRemaining keeps the value that resume will use.
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not arm
                // the automatic resume before finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = MainActivity11.this.getResources().getString(R.string.pausa);
                    String tx = ejercicioName;
                    ttsManager.initQueue(voz + tx);
                }
                // Left returns to Pause_11 and announces the current exercise. Right and a
                // finished countdown go to Pause_12 and announce the next one.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Disabling both transition animations makes the switch to the pause screen
                // instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = MainActivity11.this.getResources().getString(R.string.pausa);
                    String tx = ejercicioNext;
                    ttsManager.initQueue(voz + tx);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing here stops the countdown
                // while it is open, and it stays stopped after Cerrar or Continuar until resume is
                // pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS has to be set up here because the handlers above and onCountdownFinish queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration = this.duration * 1000;
        // This is the initial run of 35000 ms ticking every 100 ms. It uses the same tick logic as
        // the resume timer, so either one keeps timeRemaining current.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity11.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one ready for the next exit through the close
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // The first ad load is started at creation so an ad can be ready by the time the user
        // exits.
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first so the resume fires once per stop. performClick reuses the
        // resume handler, which restarts from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked. A screen that is already paused or being
        // left keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the close dialog instead of finishing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when a timer reaches its end without being cancelled. "pito" defaults to true, so
     * the whistle plays unless turned off.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = MainActivity11.this.getResources().getString(R.string.pausa);
            String tx = ejercicioNext;
            ttsManager.initQueue(voz + tx);
        }
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Both ad requests in this class register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.
                Builder().
                addTestDevice(DEVICE_ID).
                build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's own resume, pause and destroy are forwarded from the matching activity
        // callbacks, guarded against a null view.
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
        // This is called once from onCreate and again after every close of the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the exit dialog at once, so callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside tap dismiss it, like Cerrar and Continuar.
            // All of these leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This starts the routine overview; the dialog is dismissed and this activity
                    // finished at the end. Subscribers with the monthly flag set skip the
                    // interstitial.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno1.class);
                    startActivity(intent);
                    // Only the monthly flag decides whether the interstitial shows. show is called
                    // after the overview has been started and before this activity finishes.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // do nothing
                            }
                        }
                    } else {
                        //SHOW AD HERE
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes any tick that still arrives cancel its own timer
                    // rather than update the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar only closes the dialog. The countdown stays paused until the resume button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }}
