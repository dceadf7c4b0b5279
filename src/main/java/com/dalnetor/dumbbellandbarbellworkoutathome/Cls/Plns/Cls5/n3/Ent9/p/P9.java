/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF loaded from
 * assets, counts down 45 seconds with a reversed progress bar, and links to the neighbouring
 * screens. A CountDownTimer drives the display. Pause, info, share, close and back only set
 * isPaused, and the timer's next tick then cancels it while timeRemaining keeps the last value.
 * Continuing builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart to do
 * the same on their own when the screen is hidden and shown again. When the countdown ends it may
 * whistle and speak the exercise name, depending on the default preferences, then opens M9 and
 * finishes the task's affinity stack. A banner ad appears unless a subscription flag is stored in
 * a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private TextView textView;
    /**
     * Full exercise length in seconds. The progress calculation keeps dividing by it even after a
     * resume, so the bar stays scaled to the whole exercise.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * isPaused is set by any interruption. isCanceled is set only when the screen is being left.
     * Both are checked in onTick, so setting either one stops the running timer on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished recorded by a running tick, used as the start value when the
     * countdown resumes. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it just once and
     * leaves a user pause alone.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Name of the preference file that holds the subscription flags, kept apart from the default
     * preferences that hold the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sku) {
        // Returns false for any sku that was never stored.
        boolean isSubscriptionItem = getPreferenceObject().getBoolean(sku, false);
        return isSubscriptionItem;
    }

    public void saveSubscribeItemValueToPref(String sku, boolean bValue) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(sku, bValue).commit();
    }

    /**
     * ejercicio0Name is spoken when the user goes back with the left arrow; the other fields
     * describe this exercise and are passed to the detail screen.
     */
    String ejercicio0Name,
            ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused is enough to stop the countdown, because the next onTick
                // cancels the timer; the user must press continuar to resume.
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno9(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        // Passed to the detail screen as the "video" extra.
        ejercicioVideo = "PCZJbQdYpsI";

        // These five ImageViews are hidden on this screen; they are kept as fields only for that.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view. On an IOException the
        // view is left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer9 icon with colorRojo using SRC_IN, so the colour replaces the drawable's
        // own colours.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below captures the values set above.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the ad banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound options come from the default preferences; "pito" and "voz" are both treated as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sound = "45";
        // Parses to 45, so the countdown lasts 45 seconds.
        int i = Integer.parseInt(sound);
        duration = i;

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the other direction as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // With duration 45 this is 45000 ms, and the timer ticks every 100 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: at 44950 ms it shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0 to 100 scale: 45000 / (45 * 10) = 100 at
                    // the start, 22500 / 450 = 50 halfway, and 0 at the end.
                    int i = (int) ((millisUntilFinished) / ((long) duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here instead of at the moment of the click, so
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0 = ejercicioName;
                    ttsManager.initQueue(ejer0);
                }

                progressBar.setProgress(0);

                // finishAffinity() finishes this activity and the activities below it in the task
                // that share its affinity, so M9 is not shown on top of earlier screens.
                Intent i0 = new Intent(P9.this, M9.class);
                startActivity(i0);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown; the dialog's own buttons
                // decide whether the screen is left.
                new DialogCerrarRutina(P9.this);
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

                // Sends a plain-text share through the system chooser after pausing, so the
                // countdown does not run while another app is in front.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume prompt is spoken before the timer restarts, whenever voice is
                // enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer's first tick would cancel it at
                // once.
                isCanceled = false;

                // Resuming starts a fresh timer from the saved remaining time rather than
                // restarting the earlier one, which is cancelled first.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If continuar is pressed before the first tick has recorded timeRemaining, this
                // timer is built with a length of 0.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 45, so resuming at 20000 ms shows 20000 /
                            // 450 = 44 and the bar continues where it stopped.
                            int i = (int) ((millisUntilFinished) / ((long) duration * 10));
                            progressBar.setProgress(i);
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
                            String ejer1 = ejercicioName;
                            ttsManager.initQueue(ejer1);
                        }

                        progressBar.setProgress(0);

                        Intent i1 = new Intent(P9.this, M9.class);
                        startActivity(i1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining is kept for continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer2);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the timer on its next tick and also stops onStop from arming
                // resumeOnStart while this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer3 = ejercicio0Name;
                    ttsManager.initQueue(ejer3);
                }

                Intent j = new Intent(P9.this, M8.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish(), so only this screen is removed from
                // the stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer4 = ejercicioName;
                    ttsManager.initQueue(ejer4);
                }

                // Skips ahead to M9 without waiting for the countdown to finish.
                Intent i2 = new Intent(P9.this, M9.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after a user pause; the
        // countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an automatic resume also speaks the resume prompt
            // when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }


    //Parar la animación
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is cancelled and marked for resume; a screen
        // the user paused or is leaving stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Exit confirmation dialog. Its constructor builds the dialog, wires its three buttons and
     * shows it, so creating an instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When the dialog is cancelled by touching outside it or pressing back, it closes and
            // the countdown stays paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any later tick and keeps onStop from scheduling a resume
                    // before this screen finishes.
                    isCanceled = true;
                    finish();
                    // Leaves the exercise screen and opens C5N3E9.
                    startActivity(new Intent(getApplicationContext(), C5N3E9.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the screen is not closed directly; it pauses and asks
        // through the exit dialog instead.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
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
        // Guards against the banner view being absent; resume, pause and destroy pass the
        // activity's lifecycle on to the AdView.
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
