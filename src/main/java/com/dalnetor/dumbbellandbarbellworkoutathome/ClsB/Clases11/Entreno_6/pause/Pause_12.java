/*
 * A 60-second rest screen shown before the next exercise: it shows that exercise's title and an
 * animated GIF loaded from assets, then counts down with a number and a reversed progress bar.
 * When the countdown ends, it plays a whistle and/or speaks the exercise name, depending on the
 * default shared preferences, opens MainActivity12 and finishes the activities beneath it in the
 * task. Pausing is cooperative: handlers only set isPaused or isCanceled, and the running timer
 * cancels itself on its next tick after saving timeRemaining. Resuming builds a fresh timer from
 * timeRemaining. Subscription flags kept in a separate preferences file decide whether ads load or
 * show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One Activity instance drives one countdown at a time; countDownTimer is replaced, never run
 * twice, because every restart cancels the previous timer first.
 */
public class Pause_12 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private int duration;
    /**
     * Created and initialised in onCreate; used for every spoken cue (exercise name, pause,
     * resume).
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer on its next tick but allows a later resume; isCanceled marks that
     * the screen is being left, so onStop will not schedule an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the play button starts its new timer from
     * this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preferences file holding subscription flags, kept apart from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the preferences file with mode 0 (private) through the application context, so every
     * call reads the same store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An ID that has never been saved reads as false, which the ad code treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeID) {
        return getPreferenceObject().getBoolean(subscribeID, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeID, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before inflating the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields come from the same string resource; ejercicio0Name is what the left
        // button speaks.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be opened, the IOException is swallowed and the screen runs
        // without animation; the countdown is unaffected.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        // Final copies are taken so the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc4 = ejercicioDesc;
        final String gif3 = ejercicioGif;
        final String url4 = ejercicioVideo;
        LinearLayout menu = (LinearLayout) findViewById(R.id.info);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the animation and pauses the countdown. It does
                // not resume by itself; the user must press the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc4);
                i.putExtra("gif", gif3);
                i.putExtra("video", url4);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A banner is requested only when the monthly flag is false. Otherwise the banner is
        // hidden and setUpBottomBanner is never called.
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

        final TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Default preferences hold the user's "pito" (whistle) and "voz" (voice) switches, both
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds; duration also scales the progress value computed on each
        // tick.
        final String time = "60";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visually drain from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds times 1000 gives 60000 ms for the first timer.
        final long millisInFuture = (duration) * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses the countdown and stops the GIF, just like the
                // other overlays.
                new DialogInfoClase14(Pause_12.this);
            }
        });

        // Ticks every 100 ms. Pausing, leaving or resuming never cancels this object directly;
        // each handler only flips flags, and the tick handler below ends the timer itself.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cancel happens inside the tick, so timeRemaining keeps the value from the
                // previous tick, at most about 100 ms stale.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0: the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice cues are read at finish time, so changing the settings during
                // the rest takes effect.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                progressBar.setProgress(0);
                // The next workout screen opens without an animation. finishAffinity then closes
                // this activity and those below it in the same task.
                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back key behave the same: they show the exit dialog and
                // pause. Dismissing the dialog leaves the timer paused.
                new DialogCerrarRutina(Pause_12.this);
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

        // Resumes the countdown, and also serves as the automatic resume from onStart through
        // performClick.
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String textoToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoToSay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; this value is the only link between the
                // paused timer and the new one.
                long millisInFutureAfterPause = timeRemaining;
                // Cancelling here keeps a press while the timer is still running from leaving two
                // timers ticking on the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time. For example, pausing at 42300 ms resumes at 42300 ms and shows
                // 42.
                countDownTimer = new CountDownTimer(millisInFutureAfterPause, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // This button only pauses. It sets the flag and announces the pause; the timer stops on
        // its own next tick.
        ImageView countinuar = (ImageView) findViewById(R.id.pausa);
        countinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and also stops onStop from scheduling a
                // resume, since this screen is finishing.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }
                // Steps back to MainActivity11. Unlike the natural finish, this uses finish(), so
                // only this activity closes.
                final Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest and goes straight to MainActivity12, speaking the next exercise name if
        // voice is on.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The interstitial is loaded now so it can be shown when the user exits through the
        // dialog. Closing it triggers the next load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd
                .setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Runs on first start and on every return. The resume click fires only if onStop had
     * interrupted a running countdown.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the button reuses its logic, including the spoken resume cue when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the screen leaves while counting, the timer is cancelled directly, and not on its next
     * tick, after marking it for resume. An already paused or cancelled timer is left as it is, so
     * it will not resume on return.
     */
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
     * Back does not leave immediately; it routes through the same exit dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class so its buttons can reach the activity's state, ad and navigation. Building an
     * instance shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog without leaving, just like the
            // close icon and the continue button.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button salir = (Button) d.findViewById(R.id.buttonSalir);
            Button continuar = (Button) d.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's class screen, then closes this one.
                    Intent i = new Intent(Pause_12.this.getApplicationContext(), Clase11ActivityEntreno6.class);
                    startActivity(i);
                    // The interstitial is shown only when the monthly flag is false; the other two
                    // branches do nothing.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }
                    // Marking the screen cancelled before finish() means the onStop that follows
                    // will not set resumeOnStart.
                    isCanceled = true;
                    d.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }
    }

    /**
     * Every load request goes through here: once from onCreate and again after each interstitial
     * is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(Pause_12.DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest2);
    }

    /**
     * Reached only from onCreate when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_12.DEVICE_ID).build();
        // Start loading the ad.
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

    /**
     * The banner's pause, resume and destroy calls follow the activity lifecycle. The null checks
     * cover cases where the view was never found.
     */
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

}
