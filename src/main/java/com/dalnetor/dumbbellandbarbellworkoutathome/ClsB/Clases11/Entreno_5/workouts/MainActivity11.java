/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown with a progress bar, and speaks cues when enabled. One shared timer
 * drives the countdown; its ticks check the isPaused and isCanceled flags and cancel themselves,
 * while timeRemaining keeps the last ticked value so the continue button can build a new timer
 * from it. When time runs out or the user skips, the screen opens one of two pause screens and
 * finishes. Subscription flags in a separate preference file decide whether the banner ad and the
 * exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {


    /**
     * Created near the end of onCreate; the click handlers and onCountdownFinish queue speech
     * through it only when the "voz" preference is true, which defaults to true.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set from a fixed "35" in onCreate; it sets the first timer's
     * length and scales the progress bar in both tick handlers.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back; the running timer only sees it on its next tick,
     * where it cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user skips or exits, so onStop does not arrange a resume; continuar clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar starts the next
     * timer from this value, and it is 0 until a first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it just once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the private preference file that holds one boolean per subscription SKU, kept apart
     * from the default preferences used for voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to each ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    /*
        Retreiving the SharedPreference object that holds the subscription values
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*
        Retreiving the SharedPreference object to edit/write values to it
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*
        Get the current boolean subscription value for the corresponding SKU. The default value is false
     */
    public boolean getSubscribeItemValueFromPref(String SKU) {
        // An SKU that was never saved reads as false, so the ads stay on until a true value is
        // written.
        return getPreferenceObject().getBoolean(SKU, false);
    }

    /*
        Write the corresponding boolean subscription value for the corresponding SKU
     */
    public void saveSubscribeItemValueToPref(String SKU, boolean value) {
        // commit writes synchronously and blocks until the value is stored, so a read right after
        // sees it.
        getPreferenceEditObject().putBoolean(SKU, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioName and ejercicioNext read the same string resource here, so every spoken
        // "next" cue names this same exercise.
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        // Asset file name; it is loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m7_14.gif";
        // Passed unchanged to the detail screen as its "video" extra.
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        TextView title = (TextView) findViewById(R.id.titulo);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);
        title.setText(ejercicioName);
        //ejercicio Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view; if opening
            // fails, the view keeps no animation and the screen still works.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }



        // Final copies let the anonymous click listener below use the strings.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imageEjercicio = (ImageView) findViewById(R.id.ejer11);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it resumes only through
                // continuar, since onStop does not set resumeOnStart when isPaused is already
                // true.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent act_detail = new Intent(MainActivity11.this, DetailActCls.class);

                act_detail.putExtra("titulo", titulo);
                act_detail.putExtra("desc", desc);
                act_detail.putExtra("gif", gif);
                act_detail.putExtra("video", video);

                startActivity(act_detail);
            }
        });

        // Prefs instance
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView muscles = (ImageView) findViewById(R.id.buttonInfoClases);

        // Set duration
        String durationPref = "35";
        // parseInt of "35" gives 35, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(durationPref);

        muscles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Constructing the dialog object is what shows it; no reference is kept.
                new DialogInfoClase16(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        /*
            Hide the bottom banner if the corresponding subscription value is true
         */
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            /*
                Show ads if the subscription ID value is false
             */
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume handler, also triggered from onStart through performClick.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Timer
                long tiempo = timeRemaining;
                // Any old timer is cancelled first so two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    public void onTick(long millisUntilFinished) {
                        long seconds = millisUntilFinished;
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction: 20480 ms shows "20".
                            textView.setText("" + seconds / 1000);
                            // Remaining ms divided by duration * 10 gives a value from 100 down to
                            // 0; with duration 35, 35000 / 350 = 100 and 17500 / 350 = 50.
                            progressBar.setProgress((int) ((seconds / (duration * 10))));
                            timeRemaining = seconds;
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {

                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag; the timer stops itself on its next tick, and that
                // tick does not update timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop Countdown-Timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    s += ejercicioName;
                    ttsManager.initQueue(s);
                }

                // Going back opens Pause_11; going forward and the normal finish both open
                // Pause_12.
                Intent act = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(act);
                // Zero animation ids make the switch between screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop Countdown-Timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    s += ejercicioNext;
                    ttsManager.initQueue(s);
                }

                Intent act = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(act);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the countdown stays paused while it
                // is open.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(MainActivity11.this);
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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar's fill from the opposite edge.
        progressBar.setRotation(180);
        // textView and progressBar must be assigned before the timer below starts, because its
        // first tick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        long tiempo = duration * 1000;
        // First run of the countdown, for the full duration and with 100 as the tick interval; its
        // tick body matches the one in continuar.
        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished;
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + seconds / 1000);
                    progressBar.setProgress((int) ((seconds / (duration * 10))));
                    timeRemaining = seconds;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded here and loaded again each time one closes, so one is ready
        // when the exit dialog calls show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs right after onCreate; resumeOnStart is false then, so only the
        // animation restarts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the restart also clears the flags and speaks the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a screen already paused or
        // canceled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes the screen directly; leaving goes
        // through the dialog's exit button.
        DialogCerrarRutina mDialog = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar because the last tick before finishing may leave a small value on it.
        progressBar.setProgress(0);
        // Sound Ton
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Ausgabe Sprache
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            s += ejercicioNext;
            ttsManager.initQueue(s);
        }

        // Natural end of the exercise leads to the same pause screen as the forward button.
        Intent ah = new Intent(this, Pause_12.class);
        startActivity(ah);
        overridePendingTransition(0, 0);
        finish();
    }

//CUADRO DIALOGO TERMINAR ENTRENAMIENTO

    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable confirmation dialog with a transparent window background,
         * so only the layout's own shape is visible.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses; isPaused stays true, so the countdown
                    // waits for the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase11ActivityEntreno5 before finishing this screen.
                    Intent act = new Intent(getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(act);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();
                    }

                    // Marks the screen as canceled so the onStop that follows finish does not set
                    // resumeOnStart.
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

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequestBT = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBT);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                /*
                    Ad loaded
                 */
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy so it can start and
        // stop its own work; the null checks guard calls made when no banner was found.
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
        // Built the same way as the banner request, with the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
