/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title and looping GIF. A CountDownTimer drives the screen, and the shared flags
 * isPaused and isCanceled control it. Each tick checks the flags, and a set flag makes the timer
 * cancel itself; resuming builds a new timer from the last remaining time. When the countdown
 * ends, or the user presses the right arrow, it moves on to MainActivity6; the left arrow goes
 * back to MainActivity5. Subscription flags in a private preferences file decide whether the
 * banner and the exit interstitial are shown, and the default preferences decide whether the
 * whistle and spoken cues play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Spoken cues are queued here. It is initialised in onCreate before any timer or button can
     * use it.
     */
    private TTSManager ttsManager = null;
    /**
     * This is the default preferences store, read for the "pito" (whistle) and "voz" (voice)
     * settings, both defaulting to true. It is separate from the PREF_FILE store that holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * When set, the next tick of whichever timer is running cancels that timer. Info, share,
     * close, back and pause all set this flag, so the countdown freezes within about one 100 ms
     * tick.
     */
    private boolean isPaused = false;
    /**
     * This flag means the screen is being left. It stops the timer like isPaused, and it also
     * keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran, and the continue button restarts from
     * this value. It stays 0 until the first tick, so a resume before any tick starts a timer with
     * no time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it by clicking
     * the continue button.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The rest length in seconds, set to 60 in onCreate. It is used both for the timer length and
     * for scaling the progress bar.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;


    /**
     * Opens the private PREF_FILE store in mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription id that has never been saved, so a user with no stored
     * purchase is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sbc_id) {
        return getPreferenceObject().getBoolean(sbc_id, false);
    }

    /**
     * Uses commit(), which writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String sbc_id, boolean set_reset) {
        getPreferenceEditObject().putBoolean(sbc_id, set_reset).commit();
    }

    /**
     * Sets up the screen, loads the GIF from assets and starts the first countdown at once. It
     * then wires the buttons and starts loading the interstitial ad. The timer is created before
     * the buttons are wired, so countDownTimer is never null by the time continue, pause or onStop
     * use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m2_2);
        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from the assets folder into a byte array. If the asset is missing,
        // the IOException is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageViewEjer = findViewById(R.id.ejer6);
        imageViewEjer.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        // These final copies let the anonymous click listener below capture the exercise details.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops while the user reads. It
        // does not resume by itself on return, because onStop sees isPaused already set and does
        // not arm resumeOnStart.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again; otherwise an ad request loads it.
        boolean prevMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (prevMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean prevBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (prevBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean prevYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (prevYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction while the value counts down
        // from the full rest time.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 60 s × 1000 gives 60000 ms, and ticks arrive every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno14 dialogInfoClase9Entreno14 = new DialogInfoClase9Entreno14(Pause_6.this);
            }
        });

        // This is the first countdown. A tick either cancels the timer because a flag is set, or
        // updates the seconds label, the progress bar and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10, which is 600 here, gives the remaining share as a
                    // percentage. For example, 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Finishing plays the whistle and announces the next exercise, each only if its
                // setting is on. It then opens MainActivity6 without animation, and finishAffinity
                // closes this activity and the ones below it in the task.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent act = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(act);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Closing shows the exit dialog and pauses the countdown. Dismissing the dialog leaves the
        // countdown paused until the user presses continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and sends a plain-text store link through the
                // system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resuming clears both flags before starting, so that the new timer's first tick is not
        // cancelled at once. Any previous timer is cancelled first, so that two timers never
        // update the same views together.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for the time left at the last recorded tick. This local
                // value hides the outer millisInFuture of 60000 ms.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The same tick logic runs here as in the first timer, with the condition
                        // written the other way round.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent act = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(act);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF. The timer cancels itself on its next tick
        // and keeps timeRemaining for continue.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Going back sets both flags, so the running timer cancels itself and onStop does not arm
        // a resume. It then opens MainActivity5. Plain finish() is used here, so earlier
        // activities stay on the stack, unlike in onFinish.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent act = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(act);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // Skipping ahead announces the next exercise and opens MainActivity6 at once, without
        // waiting for the countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent act = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(act);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Define el addIU del anuncio
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // cierra el anuncio y se solicitará un nuevo anuncio para la próxima vez que se muestre.
        mInterstitialAd.isLoaded();
        // When the interstitial is closed, another one is requested, so that a loaded ad is ready
        // for the next time it is shown.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Solicite un nuevo anuncio intersticial
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF every time the activity becomes visible. It resumes the countdown through
     * the continue button only if onStop stopped a running countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so that a repeated onStart cannot resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the activity leaves the screen while counting, it cancels the timer at once instead of
     * waiting for a tick, and records that it should resume later. If the timer was already paused
     * or cancelled, it is left as is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the screen. It shows the exit dialog and pauses, the same as the
     * close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit-confirmation dialog at once, so creating an
     * instance is enough to show it. The dialog can be cancelled, and its close and continue
     * buttons only dismiss it, so the countdown stays paused in those cases.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Leaving opens the workout overview screen and shows the interstitial only when
                // the monthly flag is false. It sets isCanceled so that onStop does not schedule a
                // resume, then finishes this activity.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno14.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
     * Every request lists DEVICE_ID as a test device. Loading runs asynchronously, and the ad is
     * shown later from the exit dialog.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestBuilder);
    }

    /**
     * Used only when the monthly flag is false. The listener's callbacks are empty, so loading and
     * closing cause no further action here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The banner is found in onCreate even when it is hidden, so it is non-null after
        // creation. The null check only guards a call before that. Resume, pause and destroy
        // follow the activity lifecycle.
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
}
