/*
 * Shows a ten-second get-ready countdown before an exercise, with that exercise's title and
 * looping GIF, then whistles, speaks the exercise name and opens MainActivity26. The flags
 * isPaused and isCanceled and the field timeRemaining are shared by the timers, the buttons and
 * the lifecycle methods. A button that pauses only sets a flag, and the next tick then cancels its
 * own timer, leaving timeRemaining at the last recorded value. Continuar builds a new timer from
 * that value. onStop pauses a running countdown and sets resumeOnStart, so that onStart can resume
 * it by clicking continuar in code. The left and right arrows jump straight to the previous or
 * next exercise screen. Close and back open an exit dialog, and the bottom banner ad is hidden
 * when any stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_26 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Read on every tick. When either flag is true, the tick cancels the timer instead of updating
     * the screen.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, by the arrows or the dialog's exit button. It also stops
     * onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds. It gives both the total milliseconds and the divisor that
     * scales the progress bar to 0–100.
     */
    private int duration;
    /**
     * Stays 0 until the first tick stores a value, and is frozen once a tick sees a flag set.
     * Continuar restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags are kept in this file, separate from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String whichItem) {
        // A missing key reads as false, so with no stored subscription the banner is shown.
        return getPreferenceObject().getBoolean(whichItem, false);
    }
    public void saveSubscribeItemValueToPref(String whichItem, boolean isSubscribed) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(whichItem, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise name spoken when the left arrow goes back to MainActivity25.
        ejercicio0Name = getResources().getString(R.string.man_m1_16);

        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory. If opening or reading fails, the IOException
            // is swallowed and the view simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {}

        ImageView ejer26 = findViewById(R.id.ejer26);
        ejer26.setImageResource(R.drawable.ic_ejercicios);
        ejer26.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // These final copies let the anonymous click listener capture the strings.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifAsset = ejercicioGif;
        final String videoasset = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. The next tick sees isPaused and cancels itself,
                // and timeRemaining keeps the time left for continuar.
                isPaused = true;
                Intent intent = new Intent(Pause_26.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifAsset);
                intent.putExtra("video", videoasset);

                startActivity(intent);
            }
        });

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags is enough to hide the banner without requesting
        // an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, so totalTime below is 10 * 1000 = 10,000 ms.
        duration =  Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn flipped while its progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long totalTime = duration * 1000;

        //INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_26.this);
            }
        });

        // Cuenta atrás
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds: 9,950 ms shows "9", and 950 ms shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10, which is 100 for 10 seconds, so 7,500 ms gives
                    // 75. At the full 10,000 ms the bar reads 100.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice default to on when the "pito" and "voz" keys are
                // absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from MainActivity26 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_26.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR GRANDE
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase, then restarts the GIF and clears both flags before
                // building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String sen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sen);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value. For example, paused at 6,300 ms, the new
                // timer runs 6,300 ms and the bar restarts at 63, because percent still divides by
                // the original duration.
                long updatedDuration = timeRemaining;

                // A fresh timer is needed because a cancelled timer cannot be restarted; the
                // previous one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish steps; a change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(updatedDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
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
                            String sn = ejercicioName;
                            ttsManager.initQueue(sn);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Only sets the flag, so the countdown stops at the next tick, within about 100 ms.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        //RETROCEDER
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any pending tick cancels the timer before this activity
                // finishes. finish() is used here, not finishAffinity(), unlike the finish paths
                // of both timers.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn0 = ejercicio0Name;
                    ttsManager.initQueue(sn0);
                }
                Intent intent = new Intent(Pause_26.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //AVANZAR
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to the same screen the timer would
                // open, announcing the same exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }
                Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }//END ON CREATE *********************************************************************************************************************



    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first, so the GIF is restarted after each return to
        // this screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, including its spoken resume phrase, so the lifecycle
            // resume and a manual resume take the same path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused and marked for resume. If the user had
        // paused it, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no tick may arrive after the activity stops to notice
            // the flag.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses the countdown and asks through the dialog
        // instead.
        new DialogCerrarRutina(Pause_26.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    //DIALOG CERRAR RUTINA ********************************************************************************************************************
    private class DialogCerrarRutina {

        /**
         * The cross and "continue" buttons only dismiss the dialog. The countdown stays paused,
         * because the caller set isPaused, until continuar is tapped.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing, so a late tick cancels
                    // the timer, then opens Clase13ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    Pause_26.this.startActivity(new Intent(Pause_26.this.getApplicationContext(), Clase13ActivityEntreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    //ADS *********************************************************************************************************************************
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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
        // The banner is looked up even when hidden for subscribers, so it is paused, resumed and
        // destroyed in both cases.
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
