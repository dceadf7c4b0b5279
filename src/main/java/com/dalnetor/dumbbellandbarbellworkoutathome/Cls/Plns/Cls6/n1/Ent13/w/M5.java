/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title, a looping GIF,
 * and a 20-second countdown with a draining progress bar and a seconds readout, then moves on to
 * the next step. Pause, continue, info, share and close controls all share the isPaused and
 * isCanceled flags, which the timer reads on each tick to stop itself. Continuing builds a fresh
 * timer from timeRemaining, the last value a running tick saved. The left and right arrows, and
 * the end of the countdown, replace this screen with the previous or next step activity without a
 * transition animation. Spoken cues and a whistle follow two switches in the default preferences,
 * while subscription flags in a separate preference file decide whether the banner and
 * interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every listener is wired in onCreate, and the countdown state lives in the fields below, where
 * the listeners, the timers and the lifecycle methods all read and write it.
 */
@SuppressLint("SetTextI18n")
public class M5 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in the private "MyPrfDB" file (mode 0), kept apart from the default
     * preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // this is a function to retrieve boolean value from SharedPreferences
    public boolean getSubscribeItemValueFromPref(String value) {
        // A key that was never stored reads as false, so a device with no saved subscription
        // counts as unsubscribed.
        return getPreferenceObject().getBoolean(value, false);
    }
    // save boolean value to SharedPreferences
    public void saveSubscribeItemValueToPref(String value, boolean state) {
        // commit writes synchronously, so the flag is already stored when this method returns.
        getPreferenceEditObject().putBoolean(value, state).commit();
    }

    /**
     * Created in onCreate and reloaded each time a shown ad is closed, so the exit dialog has a
     * loaded ad to show.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    // DeviceID means that this device will always receive Test Ad
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Set once in onCreate: the name is shown in the title and spoken when going back, and the
     * next value is spoken when leaving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Each timer tick reads both flags, and either one being true makes the running timer cancel
     * itself on that tick, which is how every control stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as saved by the most recent tick that ran unpaused; continue starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Info only freezes the GIF and raises the pause flag; the timer stops on its next
                // tick and comes back only through the continue button.
                gifImageView.stopAnimation();
                isPaused =true;

                new DialogInfoClases6Nivel1Entreno13(M5.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = this.getResources().getString(R.string.z15);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory and handed to the view; if the asset
            // cannot be opened, the view stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ico = (ImageView) findViewById(R.id.ejer5);
        ico.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new
                                                 View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View clickedView) {
                                                         gifImageView.stopAnimation();
                                                         isPaused =true;
                                                         // The detail screen receives the same four values
                                                         // under the keys titulo, desc, gif and video.
                                                         Intent intent = new Intent(M5.this, DetailActCls.class);
                                                         intent.putExtra("titulo", titulo);
                                                         intent.putExtra("desc", desc);
                                                         intent.putExtra("gif", gif);
                                                         intent.putExtra("video", video);
                                                         startActivity(intent);
                                                     }
                                                 });

        //Obtenga la configuración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length in seconds: 20 gives 20000 ms for the first timer and a divisor of 200 in
        // the progress formula.
        String strSecond = "20";
        duration = Integer.parseInt(strSecond);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthly flag is true, whatever the other two flags
        // hold; an ad is requested only when it is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers cannot both tick and both
                // call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, not the full duration; paused at 12340
                // ms, the new timer counts down from 12340 and the readout resumes at 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText((millisUntilFinished / 1000) + "");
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
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any tap can reach this
                    // listener.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pause announces first and then sets the flag, so the timer cancels on its next
                // tick (within about 100 ms) and timeRemaining keeps the last shown value.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels on its next tick while the activity
                // is finishing, and onStop will not mark it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String textoEjer = ejercicioName;
                    ttsManager.initQueue(texto + textoEjer);
                }
                // Goes to the previous step; finish removes this screen so it is not left beneath
                // the new one.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the left arrow, but it goes forward to P6 and speaks ejercicioNext,
                // matching onCountdownFinish without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String textoEjer = ejercicioNext;
                    ttsManager.initQueue(texto + textoEjer);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; dismissing that dialog does not resume, so the
                // continue button must be pressed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Shares a fixed plain-text line through the system chooser after pausing the
                // exercise.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor." +
                                "dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered but before any of them can fire, so a tap
        // always finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run uses the full duration, 20 * 1000 = 20000 ms, with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19950 ms shows 19 and the readout reads 0
                    // during the last second.
                    textView.setText((millisUntilFinished / 1000) + "");
                    // millis / (duration * 10) maps the remaining time to 100..0: 20000 / 200 =
                    // 100, 10000 / 200 = 50, 150 / 200 = 0.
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
        }.start();

        //OPCION ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing a shown interstitial immediately requests another, so the next exit has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
        //FIN OPCION ADMOB
    }

    // Enables the support of GIF animation on start
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // Only a countdown that onStop interrupted is resumed; one the user paused stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener so resuming follows the same path: a new timer
            // from timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Stops when app is not in use
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels directly instead of waiting for a tick, so no tick runs while the screen is
        // stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // if pressed back
    @Override
    public void onBackPressed(){
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    private void onCountdownFinish() {
        // Forces the bar to 0 so it ends empty whatever value the last tick drew.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String textoEjer = ejercicioNext;
            ttsManager.initQueue(texto + textoEjer);
        }
        // Same target as the right arrow, so finishing and skipping both land on the following
        // step.
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Both ad requests in this class register DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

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
        // These three overrides forward the activity lifecycle to the banner so it pauses, resumes
        // and is released together with the screen.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Configura adMod Para anuncios FullScreen
    private void requestNewInterstitial() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(request);
    }

    //Clase pdir al volver
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a touch outside dismisses it just as the close icon
            // does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new
                                                    View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View clickedView) {
                                                            dialog.dismiss();
                                                        }
                                                    });
            buttonSalir.setOnClickListener(new
                                                   View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View clickedView) {
                                                           // Leaving opens the workout overview screen before
                                                           // this activity finishes.
                                                           Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class);
                                                           startActivity(intent);

                                                           // The interstitial is shown only when the monthly
                                                           // flag is false; when it is true, the nested checks
                                                           // do nothing.
                                                           if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                                               if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                                                   if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                                                   }
                                                               }
                                                           } else{
                                                               //OPCION ADMOB
                                                               mInterstitialAd.show();
                                                               //FIN OPCION ADMOB
                                                           }
                                                       // The flag makes the still-running timer cancel
                                                       // itself on its next tick, so it cannot reach
                                                       // onCountdownFinish and open the next step after the
                                                       // user has left.
                                                       isCanceled = true;
                                                           dialog.dismiss();
                                                           finish();
                                                       }
                                                   });


            buttonContinuar.setOnClickListener(new
                                                       View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View clickedView) {
                                                               // Only dismisses; the countdown stays paused until
                                                               // the screen's own continue button is pressed.
                                                               dialog.dismiss();
                                                           }
                                                       });

            dialog.show();
        }
    }
}
