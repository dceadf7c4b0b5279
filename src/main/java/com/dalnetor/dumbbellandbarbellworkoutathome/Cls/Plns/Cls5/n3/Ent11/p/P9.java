/*
 * Runs one timed exercise of a workout. It loads the exercise GIF from assets and counts down 35
 * seconds on a text view and a progress bar. When time runs out it whistles and/or speaks the
 * exercise name, depending on the "pito" and "voz" default preferences, then opens M9 and clears
 * the task. The pause, continue, navigation and lifecycle handlers coordinate through isPaused,
 * isCanceled and timeRemaining: a ticking timer cancels itself once either flag is set, and
 * continue builds a fresh timer from the last remaining time. A bottom banner ad loads unless a
 * subscription flag in the private preferences file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * Private preferences file holding subscription flags; the "pito" and "voz" sound settings are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, details, share, close, back and onStop; isCanceled is set by
     * left, right and the exit button. The running timer checks both on every tick and cancels
     * itself when either is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was actually running, so onStart resumes
     * just that case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also used to scale progress, so both timers must keep the same
     * value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A missing key reads as false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isPaused stops the countdown on its next tick, at most about 100 ms
                // later; nothing here restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno11 customDialog = new DialogInfoClases5Nivel3Entreno11(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        TextView tituloD = findViewById(R.id.titulo);
        tituloD.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it cannot be opened, the exception is
            // swallowed and the view is left without a GIF.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //ignore
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and fills it with the red color.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The details screen gets title, description, GIF asset name and video id under
                // these keys; the countdown stays paused on return.
                Intent i = new Intent(P9.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Banner Code
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: the nested biyearly and yearly checks just set GONE
        // again. So a user with only a biyearly or yearly flag still gets the banner loaded in the
        // else branch.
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
        // Banner Code

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, giving 35.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P9.this);

        // 35 * 1000 = 35000 ms total, ticking every 100 ms.
        int millisInFuture = duration * 1000;
        int countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If the user request to "stop" or leave the screen
                if (isPaused || isCanceled) {
                    // Only stops this timer; timeRemaining keeps the value from the previous tick
                    // for continue to use.
                    cancel();
                } else {
                    // Integer division truncates, e.g. 34999 ms shows "34" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the remaining time to 0–100: 35000 / 350 = 100
                    // at start, 17500 / 350 = 50 halfway.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Alert the user that time has completed

                //TTS
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P9.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // reset progress bar
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, leaving M9 as the surviving screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; isPaused then stops the countdown
                // until continue is pressed.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the app is left for the chooser, onStop
                // does not set resumeOnStart. The user must press continue after sharing.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // TTS-CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }
                // TTS-CONTINUAR
                // Resume the animation and update the boolean
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown
                if (countDownTimer != null) {
                    // Stops any earlier timer first, so two timers cannot both tick and both reach
                    // onFinish, which would open M9 twice.
                    countDownTimer.cancel();
                }
                // Restarts from the last ticked value with the same interval; duration is
                // unchanged, so progress continues on the same scale, e.g. 20000 ms gives 20000 /
                // 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // If the user request to "stop" or leave the screen
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Alert the user that time has completed
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P9.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // reset progress bar
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause the animation and update the boolean
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // keeping timeRemaining.
                isPaused = true;
                // TTS-PAUSAR
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                // TTS-PAUSAR
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the countdown and keeps onStop from scheduling a resume
                // while this screen closes.
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name rather than this screen's exercise name before
                    // opening M8.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this activity is closed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GIF animates again even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also speaks the continue phrase when "voz" is on
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets auto-resumed; a user-paused or cancelled one
        // stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which runs before any onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks via the close dialog.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner (non-static) class so its listeners can set isCanceled and call finish and
     * startActivity on the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, like the close and continue buttons. In
            // every case isPaused stays true, so the countdown resumes only through the continue
            // control.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine cancelled before finishing, so onStop does not schedule a
                    // resume.
                    isCanceled = true;
                    finish();
                    // Leaves for C5N3E11 after finishing this activity; the current task's other
                    // activities are not cleared.
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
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

    // Banner Code

    private void setUpBottomBanner() {
        // The request is marked with DEVICE_ID as a test device and loaded before the listener is
        // attached; both listener callbacks are empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden with GONE, so it still receives
        // the resume, pause and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view follows the activity pause; the workout countdown is handled
            // separately in onStop.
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

    // Banner Code

}
