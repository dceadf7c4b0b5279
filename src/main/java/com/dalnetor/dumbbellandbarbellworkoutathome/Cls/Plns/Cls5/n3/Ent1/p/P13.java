/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from the
 * app assets, then counts down 35 seconds on a text view and a progress bar before moving on to
 * M13. Every tick of the active CountDownTimer checks the shared isPaused and isCanceled flags,
 * cancels itself once either is set, and otherwise records timeRemaining. Continuar builds a fresh
 * timer from that saved value. The pause, info, share, close and back actions only set isPaused
 * and stop the GIF. onStop and onStart use resumeOnStart to stop a running countdown when the
 * screen is hidden and to restart it through a simulated Continuar tap when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences read for the sound and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; it sets the first timer's span and is the divisor base
     * for the progress value.
     */
    private int duration;


    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; a resumed timer starts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts only a timer that the
     * system stopped, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;


    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag from PREF_FILE; a key that was never stored reads as false, so the
     * banner is set up.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes the flag synchronously on the calling thread, and its boolean result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the countdown and GIF before opening the info dialog; nothing here
        // resumes it, so the user must tap Continuar.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed: the GIF view stays
        // empty while the timer and controls still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Captured copies used by the detail click listener below; they go to DetailActCls under
        // the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag alone decides: the banner is hidden and the biyearly and yearly
        // checks only set the same visibility again; only a false monthly flag loads an ad.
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

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and each
        // one reads as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P13.this);
        // 35 seconds becomes 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and skip do not cancel the timer directly; they set a flag, and the next
                // tick (within about 100 ms) cancels it without touching the display or
                // timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 350, so 35000 ms gives 100, 17500 ms gives 50
                    // and near the end 0; the label at 17500 ms shows 17 by integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                Boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                Boolean checkBox = sharedPref.getBoolean("voz", true);
                if (checkBox) {
                    String eSiguiente = ejercicioName;
                    ttsManager.initQueue(eSiguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses the countdown and shows the confirm dialog; the dialog's dismiss
                // buttons do not unpause it.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and sends a fixed plain-text link through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar is also fired by onStart to resume after onStop, so the "sn_weiter"
                // prompt is spoken in that case too when voice is enabled.
                Boolean checkBox = sharedPref.getBoolean("voz", true);
                if (checkBox) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer is cancelled first so two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer spans only the remaining time, but progress still divides by
                // the full duration, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        Boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        Boolean checkBox = sharedPref.getBoolean("voz", true);
                        if (checkBox) {
                            String eSiguiente = ejercicioName;
                            ttsManager.initQueue(eSiguiente);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the GIF and sets the flag; the running timer cancels itself on its
                // next tick, and timeRemaining keeps the last value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                Boolean checkBox = sharedPref.getBoolean("voz", true);
                if (checkBox) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the old timer for good, and it is dropped with
                // this screen; voice announces the previous exercise name (z55) before M12 opens.
                isPaused = true;
                isCanceled = true;
                Boolean checkBox = sharedPref.getBoolean("voz", true);
                if (checkBox) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M13 at once and announces this exercise's name, as the end of the
                // countdown does; finish() closes only this screen.
                isPaused = true;
                isCanceled = true;
                Boolean checkBox = sharedPref.getBoolean("voz", true);
                if (checkBox) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continuar listener, rebuilding the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one already paused or cancelled by
        // the user stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, not waiting for the next tick, stops the timer right away while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so it never closes the screen directly; it pauses and
     * asks through the confirm dialog.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; creating an instance is enough,
     * and the reference can be dropped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside tap dismisses it just like the close and
            // continue buttons.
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
                    // isCanceled stops any timer still running before this screen finishes and the
                    // routine screen C5N3E1 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                }
            });
            // Continue only dismisses the dialog; the countdown stays paused until Continuar is
            // tapped.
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
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * The remaining lifecycle callbacks pass resume, pause and destroy on to the banner view,
     * skipping them while it is null.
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
