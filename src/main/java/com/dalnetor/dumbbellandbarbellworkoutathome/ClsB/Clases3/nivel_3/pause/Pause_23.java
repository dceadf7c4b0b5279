/*
 * Runs a ten-second get-ready countdown before the exercise that MainActivity23 shows. It displays
 * that exercise's title and looping GIF, and either hides the bottom banner or requests an ad,
 * depending on a stored subscription flag. onCreate wires every control. A CountDownTimer ticks
 * every 100 ms into the text, the progress bar and timeRemaining; on finish it whistles, speaks
 * the exercise name and replaces the task with MainActivity23. Pausing controls, dialogs and
 * onStop only set isPaused or isCanceled, which the timer reads on its next tick, while the
 * continuar button builds a fresh timer from timeRemaining. onStop and onStart pair through
 * resumeOnStart so a countdown interrupted by leaving the screen restarts on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in whole seconds, also used to scale progress: the start value is always
     * 1000 * duration / (duration * 10) = 100 points, whatever duration is.
     */
    private int duration;
    /**
     * Set by every control that should halt the countdown; the timer only notices it on its next
     * tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so onStop does not arm resumeOnStart and a
     * resumed timer cannot fire onFinish after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished drawn on screen, kept so continuar can restart from it; it is 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Name of the preceding exercise, spoken only when the left arrow returns to it.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription flags; separate from the default preferences that hold the "pito" and
     * "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context keeps the same file for
        // every screen.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemType) {
        // A key never saved reads as false, so a user with no stored flag sees the banner.
        return getPreferenceObject().getBoolean(itemType, false);
    }

    public void saveSubscribeItemValueToPref(String itemType, boolean Value) {
        // commit writes synchronously and blocks the calling thread until the file is stored.
        getPreferenceEditObject().putBoolean(itemType, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_16);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        // Asset file name, read below as raw bytes for the GIF view and forwarded to the detail
        // screen.
        ejercicioGif = "man_m3_21.gif";
        // Used here only as the "video" extra handed to DetailActCls.
        ejercicioVideo = "v7aAWNSzuS8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory before decoding; if the asset cannot be opened,
            // the view stays blank and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // start detail activity
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening details sets isPaused first, so the following onStop does not arm resumeOnStart;
        // after returning, the countdown waits for continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only in this branch, when the monthly flag is stored true; every
        // other case loads an ad.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold "pito" (whistle) and "voz" (spoken cues), both read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String def = "10";
        // The length is parsed from a fixed string, giving 10 seconds.
        duration = Integer.parseInt(def);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //SET UP TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_23.this);

        // For 10 seconds this is 10000 ms, the first timer's total.
        long durationInMillis = 1000L * duration;

        // show giant set info dialog
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the giant-set info pauses the countdown in the same way, leaving it for
                // continuar to restart.
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_23.this);
            }
        });

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every button that pauses or leaves only sets a flag. The timer then cancels
                // itself on its next 100 ms tick, and timeRemaining keeps the last value shown for
                // a later resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: at 7300 ms left with duration 10, the divisor is 100, giving
                    // progress 73 and text "7".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Completion path: the optional whistle and spoken name announce the exercise
                // before the screen switches.
                boolean pitoPrefValue = sharedPref.getBoolean("pito", true);
                if (pitoPrefValue) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozPrefValue = sharedPref.getBoolean("voz", true);
                if (vozPrefValue) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity23 does not land on this pause.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog shows itself when constructed; the countdown is paused and
                // stays paused if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop will not auto-resume, so returning
                // from sharing leaves the countdown paused.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView reDo = findViewById(R.id.continuar);
        reDo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume path, also triggered by onStart through performClick after the screen was
                // stopped.
                boolean vozPrefValue = sharedPref.getBoolean("voz", true);
                if (vozPrefValue) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused after a tick at 6400 ms, the new timer runs 6400 ms and first
                // shows "6" with progress 64.
                long remainingDuration = timeRemaining; // get remaining time
                // Its finish follows the "pito" and "voz" settings, as the first one's does.
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from writing the text and
                    // timeRemaining at once, or both firing onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by duration * 10, not by the shorter remaining time,
                            // so the bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        boolean pitoPrefValue = sharedPref.getBoolean("pito", true);
                        if (pitoPrefValue) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean vozPrefValue = sharedPref.getBoolean("voz", true);
                        if (vozPrefValue) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only stops the GIF and raises the flag; the timer cancels itself within 100 ms
                // on its next tick.
                gifImageView.stopAnimation();
                isPaused=true;
                boolean vozPrefValue = sharedPref.getBoolean("voz", true);
                if (vozPrefValue) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer stops and onStop does not schedule a
                // resume.
                isCanceled = true;
                boolean vozPrefValue = sharedPref.getBoolean("voz", true);
                if (vozPrefValue) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so activities below this one stay in the
                // task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean vozPrefValue = sharedPref.getBoolean("voz", true);
                if (vozPrefValue) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continuar handler restarts from timeRemaining and plays the same spoken
            // cue as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is armed for resume; one paused by a button
        // stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it pauses and asks through the close
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // The banner view is forwarded the activity's lifecycle so ad work pauses, resumes and is
        // released with the screen.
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
     * Confirmation dialog for leaving the routine; the constructor builds and shows it, so callers
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or an outside tap dismisses it, which leaves the countdown
            // paused like the two dismiss buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button btnBorrar = dialog.findViewById(R.id.buttonSalir);
            Button btnCancel = dialog.findViewById(R.id.buttonContinuar);

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the coming onStop does not arm a resume
                    // for this screen.
                    isCanceled = true;
                    finish();
                    // Exiting goes to Clase3ActivityNivel_3 and does not save any progress.
                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_3.class);
                    startActivity(intent);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
