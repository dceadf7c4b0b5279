/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF from
 * assets, counts down 35 seconds on a text view and a circular progress bar, and then opens M5.
 * The pause, resume, close, back, info and share controls share the isPaused and isCanceled flags,
 * which the timer checks on each tick to stop itself; timeRemaining keeps the last ticked value so
 * Continue can build a fresh timer from it. onStop and onStart pause and later resume a running
 * countdown through resumeOnStart. Whistle and voice prompts follow default preferences, and an ad
 * banner appears unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags read in onCreate; it is
     * separate from the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every voice prompt on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts or leaves the countdown; a running timer sees it on its
     * next tick and cancels itself. Only Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the close dialog's exit button; it also stops the
     * timer on its next tick and keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the latest tick. It stays 0 until the first tick records a
     * value, and it is the length of the timer that Continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and never
     * restarts a countdown the user paused.
     */
    private boolean resumeOnStart = false;

    // MYTEXT
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // PREFERENCIAS

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a missing subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored by the time the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // DialogInfoNivel

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses both the GIF and the countdown. Closing it does not clear
                // isPaused, so the timer stays stopped until Continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(P5.this);
            }
        });


        // EJERCICIO MYTEXT
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        // EJERCICIO GIF
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from assets. If opening or reading fails, the
            // exception is swallowed and the view shows no animation, while the countdown still
            // runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //IMAGE

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_04);


        // INFO

        final String titulo = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // BANNER

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //TEXT PAUSA
        String preparate = getResources().getString(R.string.preparate);
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(preparate);

        // SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // TIMER
        duration = Integer.parseInt("35");

        // CIRCULAR PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Turns the circular bar half a turn, which moves the point where its drawn fill begins.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With a duration of 35 this is 35000 ms, and the timer ticks every 100 ms.
        long totalTimeCountInMilliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            public void onTick(long timeLeftInTime) {
                // Pause and cancel are never applied to the timer directly. Each tick checks the
                // flags and cancels, so the countdown stops within one tick and timeRemaining
                // keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34900 ms shows 34.
                    textView.setText(String.valueOf(timeLeftInTime / 1000));
                    // Maps the remainder to a 0 to 100 scale. Here duration*10 is 350, so 35000 ms
                    // gives 100 and 17500 ms gives 50.
                    int progress = (int) (timeLeftInTime / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = timeLeftInTime;
                }
            }

            public void onFinish() {
                // Both the whistle and the voice are on by default when the user has never set
                // these preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejERcicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejERcicioSiguiente);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from M5 does not return here.
                finishAffinity();

            }
        }.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once; the object is not used afterwards.
                DialogCerrarRutina dialogCerrarRutina =
                        new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                // Pausing makes the running timer cancel itself on its next tick while the dialog
                // is open.
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain text link through the system chooser. The countdown is still
                // paused when the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume prompt before the timer restarts, when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String g = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(g);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is built from the saved remainder because a cancelled timer cannot
                // be resumed. An old timer still running is cancelled first.
                long totalTimeCountInMilliseconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks and finishes the same way as the timer in onCreate but starts from
                // timeRemaining. Progress still divides by the full duration, so the bar resumes
                // at the same level; for example, 17500 ms left still shows 50.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
                    public void onTick(long timeLeftInTime) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeftInTime / 1000));
                            int progress = (int) (timeLeftInTime / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = timeLeftInTime;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejERcicioSiguiente = ejercicioName;
                            ttsManager.initQueue(ejERcicioSiguiente);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the last value for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String g = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(g);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well makes the old timer cancel itself and stops a later
                // onStop from scheduling a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name, read from R.string.z01, before opening M4.
                    String ejERcicioSiguiente = ejercicio0Name;
                    ttsManager.initQueue(ejERcicioSiguiente);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses plain finish, unlike the timer's finishAffinity, so only this screen
                // closes.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same prompt as the timer's finish, then opens M5 at once without
                    // waiting for the countdown to end.
                    String ejERcicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejERcicioSiguiente);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue button's listener, so the timer is rebuilt from
            // timeRemaining and, if voice is on, the resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. One that is already paused or cancelled is left
        // as it is, and onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the GIF while the screen is not visible; a running timer is paused above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the same close dialog as the close
        // button and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina =
                new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable dialog with no title and a transparent window background.
         * Its exit button sets isCanceled, finishes this screen and opens C4N3E1. Its close and
         * continue buttons, like touching outside, only dismiss it, so the countdown stays paused
         * until Continue is tapped on the screen.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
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
                    // isCanceled keeps onStop and onStart from resuming the stopped timer while
                    // the screen closes.
                    isCanceled = true;

                    finish();
                    Intent intent = new Intent(getApplicationContext(), C4N3E1.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // BANNER
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks do nothing.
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
        // Forwards the activity lifecycle to the banner; the null check covers a layout that lacks
        // the banner view.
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
