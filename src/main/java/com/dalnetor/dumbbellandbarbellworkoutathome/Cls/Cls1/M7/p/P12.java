/*
 * Runs one timed exercise screen: it loads an animated GIF from the assets, shows the exercise
 * title, and counts down 40 seconds on a text view and a rotated progress bar, then moves on to
 * M12. A single CountDownTimer field is shared by onCreate, the resume button and the lifecycle
 * methods. Most handlers do not stop the timer directly; they set the isPaused or isCanceled
 * flags, and the running timer cancels itself on its next tick. timeRemaining keeps the last
 * tick's value so that the resume button can build a new timer from where the old one stopped. The
 * banner ad is loaded only when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    String ejercicio0Name;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Restarts the GIF each time the screen becomes visible. If onStop interrupted a running
     * countdown, it clicks the resume button in code, so the normal resume path (speech, then a
     * fresh timer from timeRemaining) runs. The flag is cleared first so the resume happens only
     * once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a timer that is actually running (neither paused nor canceled) is marked for automatic
     * resume. A timer the user paused stays paused when the screen returns. The timer is canceled
     * at once instead of waiting for a tick to notice isPaused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();}

    // Confirmation dialog shown when the user tries to leave the routine
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once, so callers just construct it and drop the
         * reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. The caller has already set
            // isPaused, so the countdown stays stopped until the user presses the resume button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Setting isCanceled before finish() keeps onStop from marking the timer for
            // resumption. The interstitial branch is taken only when the monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C1ActM7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { getSubscribeItemValueFromPref(SubsActivity.yearlyId); }
                    } else { mInterstitialAd.show(); }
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
     * The request adds DEVICE_ID as a test device. Both listener callbacks are empty, so loading
     * and closing the banner have no side effects here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener.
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
        // mBottomBanner comes from findViewById in onCreate. For subscribers it is only hidden, so
        // it is still paused, resumed and destroyed here.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called at the end of onCreate and again from onAdClosed, so a new interstitial is requested
     * after every one that is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back. The active timer checks it on every tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen. It also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop and consumed by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Milliseconds left at the last running tick. It is the starting length of the timer the
     * resume button builds.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    /**
     * Holds the subscription flags. The sound and voice settings ("pito", "voz") are read from the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }

    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }

    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) { return getPreferenceObject().getBoolean(key, false); }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) { getPreferenceEditObject().putBoolean(key, value).commit(); }


    /**
     * Wires up the views, listeners, ads and TTS, and starts the countdown straight away. It does
     * not wait for a user action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back to M11. ejercicioName is spoken when moving
        // forward to M12 or when time runs out.
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z40);
        ejercicioDesc = getResources().getString(R.string.Desc_z40);
        ejercicioGif = "z40.gif";
        ejercicioVideo = "Mg-fZKe2OuA";

        TextView tituloRutina = findViewById(R.id.titulo);
        tituloRutina.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is silently ignored. The GIF view stays empty and the rest
        // of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageEjercicio = findViewById(R.id.ejer12);

        imageEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagensegundo = findViewById(R.id.image);
        imagensegundo.setImageResource(R.drawable.clases_01);

        // Final copies let the anonymous click listener capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        // Opening details only sets isPaused, so the timer cancels on its next tick. Since onStop
        // then sees isPaused, no automatic resume is scheduled and the user must press the resume
        // button after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P12.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView infoClases = findViewById(R.id.buttonInfoClases);

        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM7(P12.this);
            }
        });

        // Only the monthly flag decides whether the banner is hidden or loaded.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check if the user is a subscriber or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Remove banner ad since user is a subscriber
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Remove banner ad since user is a subscriber
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Remove banner ad since user is a subscriber
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Show ad for free user.
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed constant gives 40 seconds, so durationMiliSec is 40000.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int durationMiliSec = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(durationMiliSec,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    timeRemaining = millisUntilFinished;
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps remaining milliseconds onto 0–100. For example,
                    // 40000/400 gives 100 at the start and 20000/400 gives 50 halfway. The label
                    // truncates to whole seconds, so 39950 shows 39.
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);
                } else {
                    // Canceling from inside onTick stops all further callbacks, including
                    // onFinish. A paused timer is therefore thrown away, and resume creates a new
                    // one.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle and the spoken name default to on when the settings were never
                // saved.
                if (sharedPref.getBoolean("pito",true)) { SoundPool.playWhistle(getApplicationContext()); }

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                Intent iniciar = new Intent(P12.this, M12.class);
                startActivity(iniciar);
                overridePendingTransition(0,0);
                // finishAffinity() closes this activity and the ones below it with the same
                // affinity, so pressing back in M12 does not return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);

        // The dialog is built before the pause flag is set. Both happen in the same click, so the
        // timer still stops on its next tick.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown like the other buttons that open another screen.
                // The user resumes it by hand afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    String stringContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringContinuar);
                }

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive, for example after a double press, so two timers
                // never update the same views.
                if (countDownTimer != null) { countDownTimer.cancel(); }
                // The new timer starts from timeRemaining, but progress is still divided by the
                // full duration, so the bar continues from where it stopped. For example, resuming
                // at 25000 ms shows 62.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            timeRemaining = millisUntilFinished;
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz",true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent iniciar = new Intent(P12.this, M12.class);
                        startActivity(iniciar);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        // Sets only isPaused. The timer cancels itself within about 100 ms, and timeRemaining
        // keeps the last running value for resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String stringPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringPausa);
                }

            }
        });

        ImageView left = findViewById(R.id.left);

        // Setting both flags stops the old timer and prevents a resume from onStop. finish()
        // closes only this screen, unlike finishAffinity() on completion.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent iniciar = new Intent(P12.this, M11.class);
                startActivity(iniciar);
                overridePendingTransition(0,0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        // Skips straight to M12 without the whistle. The spoken text is this exercise's name, the
        // same as on normal completion.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent iniciar = new Intent(P12.this, M12.class);
                startActivity(iniciar);
                overridePendingTransition(0,0);

                finish();
            }
        });

        // The close listener requests a new ad after each display, so the exit button in the
        // dialog always has a fresh interstitial requested behind it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Replaces the default back behaviour with the confirmation dialog. super is never called, so
     * pressing back alone never finishes the activity; only the dialog's exit button does.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
}
