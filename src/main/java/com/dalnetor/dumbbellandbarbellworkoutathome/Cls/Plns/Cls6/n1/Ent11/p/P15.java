/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and a looping
 * GIF, counts down 45 seconds, and then moves on to M15. One timer field is shared by the first
 * start, the continue button and onStart. Pausing only sets isPaused; the running timer's tick
 * callback sees that flag, cancels itself, and leaves the remaining time in timeRemaining, from
 * which continue builds a fresh timer. onStop pauses a running countdown and sets resumeOnStart so
 * that onStart can replay the continue click. Subscription flags in a private preference file
 * decide whether an ad banner loads, and the default preferences switch the whistle and spoken
 * cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are both checked on every tick, and either one makes the timer
     * cancel itself, so setting them is how every button stops the countdown. isCanceled also
     * marks that the screen is being left, which keeps onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It starts at 0.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart once it has
     * replayed the continue click.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoDetallado = findViewById(R.id.buttonInfoClases);

        buttonInfoDetallado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick
                // before the info dialog opens; it stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // This file name is read from the app's assets just below and is also passed to the detail
        // screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory and handed to the GIF view. If it can't be
            // opened, the exception is swallowed and the view stays blank while the timer still
            // runs.
            byte[] gifArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer_ico = findViewById(R.id.ejer15);
        ejer_ico.setImageResource(R.drawable.ic_ejercicios);
        ejer_ico.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageavatar = findViewById(R.id.image);
        imageavatar.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF name and video value as
                // extras, with the countdown already paused.
                Intent laIntent = new Intent(P15.this, DetailActCls.class);
                laIntent.putExtra("titulo", titulo);
                laIntent.putExtra("desc", desc);
                laIntent.putExtra("gif", gif);
                laIntent.putExtra("video", video);
                P15.this.startActivity(laIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true, and the nested checks only hide it
        // again. When the monthly flag is false, an ad is requested whatever the other two flags
        // hold.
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

        final TextView bar_rep = findViewById(R.id.textPausa);
        bar_rep.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 45, so the countdown lasts 45 seconds, or 45000 ms below.
        int durationSeconds = Integer.parseInt("45");
        duration = durationSeconds;

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite end, so it empties from
        // that side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = durationSeconds * 1000;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 450 for 45 seconds, so the value runs from 100 at 45000 ms,
                    // through 50 at 22500 ms, down to 0. The text shows whole seconds rounded
                    // down, so 44999 ms reads "44".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only on ticks that ran unpaused, so after a pause it holds the last
                    // time shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause flags take effect only here: the timer keeps going until its next
                    // tick sees them and cancels itself.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Both cue settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);

                Intent laIntent = new Intent(P15.this, M15.class);
                startActivity(laIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens below it in the task with the
                // same affinity, so going back from M15 does not land in this sequence. The arrow
                // buttons use plain finish instead.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog opens with the countdown paused, and neither of its
                // dismiss buttons resumes it.
                new P15.DialogCerrarRutina(P15.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Add data to the intent, the receiving app will decide what to do with it
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.dalnetor.dumbbellandbarbellworkoutathome");
                // The shared text is a fixed store-listing string built from the app package name,
                // and the user picks the receiving app in the chooser.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue cue is spoken before the restart, so it also plays when onStart
                // replays this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and starts a fresh one from the saved
                // timeRemaining, so only one timer ticks at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If timeRemaining is still 0 because no unpaused tick has run yet, the new timer
                // is given 0 ms.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same finish path as the first timer: whistle and spoken name according to
                    // the preferences, an empty bar, then M15 with finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);

                        Intent laIntent = new Intent(P15.this, M15.class);
                        startActivity(laIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // This only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and tells onStop not to
                // schedule a resume after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, read from a string resource in onCreate, before
                    // returning to M14.
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent laIntent = new Intent(P15.this, M14.class);
                startActivity(laIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M15 the same way, speaking this screen's own exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent laIntent = new Intent(P15.this, M15.class);
                startActivity(laIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click rebuilds the timer from timeRemaining, so a screen left
            // mid-count resumes where it stopped.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is paused here, so one the user had already paused stays paused
        // on return. countDownTimer is assigned in onCreate, so it is non-null at this point.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation.
        new P15.DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context SwitchActivity) {
            final Dialog dialog = new Dialog(SwitchActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss the dialog, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume while this screen finishes
                    // and the workout's class screen opens.
                    isCanceled = true;
                    finish();
                    Intent laIntent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(laIntent);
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
        // Requests an ad for the bottom banner with DEVICE_ID added as a test device; both
        // listener callbacks are empty.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards this lifecycle event to the banner. The null check covers the case where
        // findViewById found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground, matching the resume call
        // above.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed, under the same null guard.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
