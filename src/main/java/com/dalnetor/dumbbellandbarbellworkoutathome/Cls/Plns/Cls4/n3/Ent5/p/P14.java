/*
 * Runs a 50-second countdown screen for one exercise. It shows the exercise title and an animated
 * GIF loaded from assets, counts down in a text view and a rotated progress bar, and when time
 * runs out it can whistle and speak the exercise name before opening M14. The pause, continue,
 * info, share and close controls share the isPaused and isCanceled flags; a running timer stops
 * itself on its next tick once either flag is set, and continue builds a fresh timer from
 * timeRemaining. onStop and onStart use the same flags plus resumeOnStart to suspend and resume
 * the countdown. The ads depend on the subscription flags stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    /**
     * Opens PREF_FILE with mode 0 (MODE_PRIVATE) through the application context, so the
     * subscription flags don't depend on this activity's lifetime.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed and the ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds. The progress formula divides by duration * 10, so changing it
     * keeps the bar scaled to the full run.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, close, back and navigation. A running timer checks it on every
     * tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a countdown that was running, so onStart can tell a
     * lifecycle stop apart from a pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Marks the countdown as abandoned (navigation or exit). onStop then doesn't arrange a resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait, so no rotation recreates the activity and restarts the
        // timer from 50.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before building the info dialog, so the countdown halts
        // on its next tick while the dialog is open.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno5 dialog = new DialogInfoClases4Nivel3Entreno5(P14.this);
            }
        });

        // ejercicio0Name is spoken when moving left to M13. ejercicioName is shown as the title
        // and spoken when moving on to M14.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView txNombreEjercicio = findViewById(R.id.titulo);
        txNombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array because GifImageView plays from bytes. If
        // the asset can't be opened, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejNumero = findViewById(R.id.ejer14);
        ejNumero.setImageResource(R.drawable.ic_ejercicios);
        ejNumero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imgEjercicio = findViewById(R.id.image);
        imgEjercicio.setImageResource(R.drawable.clases_04);

        // These final copies let the anonymous click listener below capture the exercise details.
        final String titulo, desc, gif, video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P14.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is false the banner is loaded whatever the
        // other two flags hold, and the inner checks set the same GONE state again.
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

        TextView tx = findViewById(R.id.textPausa);
        tx.setText(R.string.preparate);

        // The default preferences hold the sound settings: "pito" (whistle) and "voz" (voice).
        // Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 50, so timeInMilliseconds below is 50,000 with a 100 ms tick.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation makes the bar drain in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long timeInMilliseconds = (duration * 1000);

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long timeIntervalLeft) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: at 49,950 ms left the text shows 49, and it
                    // shows 0 during the last second.
                    textView.setText(String.valueOf(timeIntervalLeft / 1000));

                    // remaining time as a percentage of the full duration
                    int progress = (int) (timeIntervalLeft / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = timeIntervalLeft;

                } else {
                    // The pause flags don't stop the timer directly. It cancels itself here on the
                    // first tick after they are set, so timeRemaining keeps the last unpaused
                    // value, at most about 100 ms stale.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name are each governed by their own preference,
                // independently.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String input = ejercicioName;
                    ttsManager.initQueue(input);
                }

                progressBar.setProgress(0);
                // The transition override with 0, 0 makes the switch to the next screen without
                // animation.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from M14 doesn't return to this countdown.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        // Resumes from timeRemaining by building a new timer, because a timer that has cancelled
        // itself is not restarted. onStart also triggers this through performClick.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String input = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(input);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled, so the new countdown starts from the
                // last value that timer recorded.
                long counter = timeRemaining;

                // Cancelling first keeps two timers from ticking together when continue is pressed
                // while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(counter, 100) {
                    @Override
                    public void onTick(long timeIntervalLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeIntervalLeft / 1000));
                            // With duration 50 the divisor is 500: 25,000 ms left gives 50, and a
                            // full 50,000 ms gives 100.
                            int progress = (int) (timeIntervalLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeIntervalLeft;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String input = ejercicioName;
                            ttsManager.initQueue(input);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Sets the flag only. The timer stops on its next tick, and the voice prompt plays only
        // when "voz" is enabled.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String input = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(input);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to M13 and speaks the previous exercise's name. finish() closes only this
        // activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the old timer on its next tick, so it can't fire onFinish and
                // open M14 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String input = ejercicio0Name;
                    ttsManager.initQueue(input);
                }

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips straight to M14, the same target as a finished countdown, but closes only this
        // activity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String input = ejercicioName;
                    ttsManager.initQueue(input);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created once per activity and first loaded at the end of onCreate.
        // After that, onAdClosed loads the next one so another is ready after each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();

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
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before clicking continue, so a later onStart doesn't resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets resumeOnStart. One the user paused or
        // abandoned stays as it was when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't call super, so it never leaves the screen directly. It pauses and asks for
     * confirmation through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation when constructed. It uses the outer activity's flags,
     * preferences and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The close icon and "continue" only dismiss the dialog. The countdown stays paused
            // until the on-screen continue control is pressed.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and the activities below it that share its affinity,
                    // then opens C4N3E5 as the screen after exit.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E5.class));

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown. The inner reads have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as abandoned, so onStop after leaving doesn't set
                    // resumeOnStart.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner, marking DEVICE_ID as a test device in the request. It runs only
     * when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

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
     * The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
     * released in onDestroy. The null checks cover a layout without the banner view.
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

    /**
     * Each call builds a new request with the same test device and replaces whatever the
     * interstitial had loaded before.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
