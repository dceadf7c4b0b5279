/*
 * Runs a 70-second countdown before the next exercise: it shows that exercise's title and animated
 * GIF, counts down with a progress bar and a seconds readout, then whistles, speaks the exercise
 * name and opens MainActivity17. The buttons, the dialogs and onStop never stop the timer
 * directly; they set the shared isPaused/isCanceled flags, and the timer cancels itself on its
 * next 100 ms tick. Each tick records timeRemaining, so the continue button can start a fresh
 * timer from that point. onStop and onStart use resumeOnStart to pause and resume a running
 * countdown across visibility changes. A bottom ad banner is loaded unless a subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {
    /**
     * Passed to the AdRequest builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences store that holds the subscription booleans; it is separate from the
     * default preferences that hold the "pito" and "voz" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Name spoken when the left button returns to MainActivity16.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every interrupting action, but isCanceled only by actions that leave the
     * screen (left, right, exit dialog); onStop auto-pauses only when both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last millisUntilFinished seen by a running tick and the start length of a resumed timer; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is private access.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The previous exercise name, and the current exercise's title and description, come from
        // string resources; the GIF name must match a file in assets.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        //Inicio Gif de ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory; on a missing or unreadable file the IOException
            // is swallowed, the GIF view stays empty and the screen still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }
        //Indicador de la posicion del ejercicio en la rutina
        ImageView imageW17 = findViewById(R.id.ejer17);
        imageW17.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red colour, marking this position in
        // the routine.
        imageW17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Click listener
        LinearLayout llinfo = findViewById(R.id.info);
        llinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused stops the countdown so it can't finish while the detail screen
                // is open; it restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_17.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPaused = findViewById(R.id.textPausa);
        textPaused.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" toggles; every read below treats a missing
        // key as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds, here 70.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 = 70000 is computed in int and then widened to long.
        final long milliseconds = duration * 1000;

        //InfoSuperSet
        ImageView info10 = findViewById(R.id.buttonInfoClases);
        info10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Building the dialog is enough to show it.
                new DialogInfoSuperSet(Pause_17.this);
            }
        });

        //Inicio Countdown
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself on the first tick after one of these flags is set,
                // within 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69950 ms shows as "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 700, so 70000 ms gives 100, 35000 gives 50, and the bar
                    // falls linearly toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound cues default to on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(mainIntent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity17 does not return here.
                finishAffinity();
            }
        }.start();
        //Fin Countdown

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the countdown is paused alongside.
                DialogCerrarRutina dc = new DialogCerrarRutina(Pause_17.this);
                //pausar GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView bcontinuar = findViewById(R.id.continuar);
        bcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter phrase before resuming, when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Reanudar GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Inicio Countdown
                final long timeRemainingLong = timeRemaining;
                // A new timer is built from timeRemaining after the earlier one is cancelled. It
                // runs the same tick logic, so pausing again works the same way.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: a pause at 42300 ms gives a new 42300 ms timer whose first progress is
                // 42300 / 700 = 60, continuing the bar where it stopped because duration is
                // unchanged.
                countDownTimer = new CountDownTimer(timeRemainingLong, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Same ending as the first timer: sound cues, then MainActivity17, closing
                        // this activity's affinity group.
                        Intent mainIntent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(mainIntent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
                //Fin Countdown
            }
        });

        ImageView bpausa = findViewById(R.id.pausa);
        bpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar GIF
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, leaving
                // timeRemaining at the last shown value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView bleft = findViewById(R.id.left);
        bleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels and onStop does not mark the countdown
                // for automatic resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent mainIntent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(mainIntent);

                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so only this activity
                // closes.
                finish();
            }
        });

        ImageView bjump = findViewById(R.id.right);
        bjump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity17.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent mainIntent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(mainIntent);

                overridePendingTransition(0, 0);
                // Closes only this activity, as the left button does.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch as well, restarting the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue handler, including the spoken
            // phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick runs while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving; super is not called, so the activity
        // stays until the dialog's exit button is used.
        DialogCerrarRutina dc = new DialogCerrarRutina(Pause_17.this);
        //pausar GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the request with the test device id, then loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty; loading does not depend on them.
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
     * All work happens in the constructor, which builds and shows the dialog; callers pause the
     * countdown themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it; like the cerrar and continuar
            // buttons, that leaves the countdown paused until the on-screen continue button is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from marking the countdown for automatic resume.
                    isCanceled = true;
                    // finishing activity
                    finish();
                    // finish does not return early, so this line still opens
                    // Clase8ActivityEntreno1.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner when it was found in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the banner, matching onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
