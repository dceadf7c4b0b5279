/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise name, an animated GIF
 * read from assets and a 45-second countdown, then moves on to the next step screen, M4, when time
 * runs out. Pause, continue, info, details, share, close and the arrows all work through two
 * shared flags, isPaused and isCanceled. Each timer tick checks these flags and cancels itself
 * when either is set, while timeRemaining carries the last ticked time so continue can start a new
 * timer from there. onStop and onStart use resumeOnStart to stop a running countdown while the
 * screen is hidden and restart it on return. Voice and whistle cues follow the default
 * preferences, and ads are set up or shown only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step. The left arrow leads back to M3, while the right arrow or
 * the end of the countdown leads forward to M4.
 */
public class P4 extends AppCompatActivity{

    String ejercicioName;
    /**
     * Name spoken when stepping back to M3, while ejercicioName is spoken when moving forward to
     * M4 or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    /**
     * Private preferences file that holds the subscription flags. The voice and whistle toggles
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns the stored flag for a subscription id, or false when it was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemID, false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemID, value).commit();
    }

    private GifImageView gifImageView;

    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so the bar stays
     * scaled if it changes.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;


    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Info:

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The GIF stops at once, but the countdown stops only on its next tick, when it
                // sees isPaused. The user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno15(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        // Final copies that the details listener below captures and sends as extras to
        // DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view before
            // animation starts.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        LinearLayout layoutDesc = (LinearLayout) findViewById(R.id.info);
        layoutDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //---------Banner Ad---------

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner. An ad is requested only
        // when none of them is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Audio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer

        duration = Integer.parseInt("45");// seconds

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text-to-speech helper shared by every spoken cue in this class.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CountDown

        int duracion = (duration * 1000);

        // First timer: it ticks every 100 ms over the full duration. Each press of continue
        // replaces it with a new timer.
        countDownTimer = new CountDownTimer(duracion, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or leave does not stop the timer directly. The next tick sees the flag
                // and cancels, and timeRemaining keeps the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds, truncated, so 44999 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Maps remaining milliseconds onto 0 to 100. With duration 45 the divisor is 450,
                // so 45000 ms gives 100 and 22500 ms gives 50.
                final int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;
            }
            }

            @Override
            public void onFinish() {

                // "pito" and "voz" both default to true when never set, so the whistle and voice
                // play unless the user switches them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }

                progressBar.setProgress(0);

                // Opens M4 with no transition animation. finishAffinity also finishes the
                // activities below this one in the task, so back cannot return here.
                Intent ent = new Intent(P4.this, M4.class);
                startActivity(ent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close only opens the confirmation dialog. The countdown halts on its next tick
                // because isPaused is set.
                new DialogCerrarRutina(P4.this);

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

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue cue before the timer is rebuilt. This also runs when onStart
                // triggers continue in code.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Snapshot of the remaining time, taken after the flags are cleared; the old timer
                // is cancelled just below.
                long timeRemain = timeRemaining;

                // A fresh timer replaces the earlier one, which is cancelled first; it ticks every
                // 100 ms like the first and writes back to timeRemaining so a later pause can
                // resume again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemain, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the same scale as the first timer, based on the full duration,
                            // so the bar continues from where it stopped.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }

                        progressBar.setProgress(0);

                        Intent ent = new Intent(P4.this, M4.class);
                        startActivity(ent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing leaves isPaused true. onStop then does not set resumeOnStart, so the
                // countdown stays paused when the app returns.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick and keeps
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }

                // Uses finish() rather than finishAffinity, so only this screen closes.
                Intent ent = new Intent(P4.this, M3.class);
                startActivity(ent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }

                Intent ent = new Intent(P4.this, M4.class);
                startActivity(ent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //------------- Ads ------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each close of the interstitial loads the next one, so a later show has an ad ready.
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
        gifImageView.startAnimation();
        // Resumes by clicking the continue button in code, so the spoken cue and timer rebuild run
        // exactly as for a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume. A user
        // pause, or a step already left, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and pauses like the close button does.
        new DialogCerrarRutina(P4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the whole dialog, so creating an instance is how the dialog
     * is opened.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button below only dismiss the dialog. isPaused stays
            // true, so the countdown stays stopped until the screen's own continue button is
            // pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Finishes this activity and those below it in the task, then opens
                    // Clase6Nivel3Entreno15.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class);
                    startActivity(intent);
                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        // Shown only when none of the three subscription flags is stored.
                        mInterstitialAd.show();
                    }

                    // Marks the step as left, so the timer cancels on its next tick and onStop
                    // does not set resumeOnStart.
                    isCanceled = true;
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
     * Builds a request with DEVICE_ID as a test device and loads it into the interstitial. It is
     * called once in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner. Neither listener callback does anything.
     */
    private void setUpBottomBanner() {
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
        // Forwards the activity lifecycle to the banner, as onPause and onDestroy below also do.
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
