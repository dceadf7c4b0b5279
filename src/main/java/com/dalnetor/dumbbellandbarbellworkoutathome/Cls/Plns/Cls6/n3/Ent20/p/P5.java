/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF, counts
 * down 40 seconds with a number and a progress bar, then whistles, speaks the exercise name and
 * opens M5. The countdown state is shared through isPaused, isCanceled and timeRemaining. Each
 * timer tick checks both flags and cancels its own timer when either is set. The continue button
 * builds a new timer from timeRemaining, and onStop/onStart pause and resume a running countdown
 * through resumeOnStart. A bottom ad banner loads unless the monthly subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags; sound and
     * voice settings are read from the default preferences in sharedPref instead.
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
     * Returns false for a key that was never written, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; a running timer reads it on each 100 ms tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step through left, right or the exit dialog; only the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. Continue restarts from this value, so it
     * can trail the real remainder by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Step length in seconds; it also scales the progress value in both timers.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * ejercicio0Name is spoken when going back to M4; ejercicioName is the title, goes to the
     * detail screen, and is spoken on moving to M5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag is set here, so the countdown stays stopped after the info dialog
                // closes until continue is tapped.
                new DialogInfoClases6Nivel3Entreno20(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "W-whbDygCLM";

        // Hides the layout slots this step does not use.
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
        // Reads the whole GIF asset into memory before animating; on an IOException the view stays
        // empty and the rest of setup, including the countdown, still runs.
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in colorRojo and keeps its shape.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutinfo = findViewById(R.id.info);
        linearLayoutinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Animation
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent1 = new Intent(P5.this, DetailActCls.class);
                myIntent1.putExtra("titulo", title);
                myIntent1.putExtra("desc", description);
                myIntent1.putExtra("gif", gif);
                myIntent1.putExtra("video", video);
                startActivity(myIntent1);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the ad loads: when it is true the banner is
        // hidden, and the nested biyearly and yearly checks just hide it again.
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


        // The "pito" (whistle) and "voz" (voice) toggles are read from these defaults, and both
        // count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the other end as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 seconds × 1000 = 40,000 ms, with a tick every 100 ms.
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors to whole seconds: 39,950 ms shows 39, and the last
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a 0–100 value: 40,000 / (40 × 10) = 100, and 20,000 /
                    // 400 = 50.
                    int m = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(m);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled step stops this timer at its next tick. timeRemaining
                    // keeps the last value stored above.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // onFinish skips the flag check, so the step advances whenever the timer runs out
                // on its own.
                boolean isSoundOn = sharedPref.getBoolean("pito", true);
                if (isSoundOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicioName = P5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so going back from M5 does not return here.
                Intent myIntent = new Intent(P5.this, M5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animation
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Share uses a plain-text ACTION_SEND through a chooser; the countdown stays
                // paused on return.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voice is on, the resume phrase is spoken before the countdown restarts.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Snapshot of the remaining time that the new timer will count down from.
                long timeRemaining1 = timeRemaining;
                // Cancelling the old timer first means only one timer updates the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress is still scaled by the
                // full duration, so resuming at 20,000 ms shows 50 rather than 100.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int m = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(m);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean isSoundOn = sharedPref.getBoolean("pito", true);
                        if (isSoundOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P5.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P5.this, M5.class);
                        startActivity(myIntent);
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
                // Pause
                gifImageView.stopAnimation();
                // The flag alone stops the countdown; the live timer cancels itself on its next
                // tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the live timer cancels at its next tick instead of firing
                // onFinish after navigation.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicio0Name = P5.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Uses finish() rather than finishAffinity(), so activities below this one stay in
                // the task.
                Intent myIntent = new Intent(P5.this, M4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks the same name as a natural finish and opens the same M5
                // screen, but without the whistle.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicioName = P5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent myIntent = new Intent(P5.this, M5.class);
                startActivity(myIntent);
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
            // Resumes through the continue button's listener, which also speaks the resume phrase
            // when voice is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so a step the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back navigation: the activity stays open and the exit dialog
        // decides what happens.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation dialog. It is an inner class so its buttons can set isCanceled and finish
     * this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable set, back or a touch outside closes the dialog just as Cerrar does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled, finishes it, then opens the Clase6Nivel3Entreno20
                    // screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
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


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty; the listener is attached after loadAd has been
        // called.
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
        // Forwards the activity lifecycle to the banner; the null check covers a banner view that
        // was not found.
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
