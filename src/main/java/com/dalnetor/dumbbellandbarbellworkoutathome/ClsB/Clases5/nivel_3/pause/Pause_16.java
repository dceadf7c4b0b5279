/*
 * Runs a 70-second countdown screen that shows an exercise title, looping animation and optional
 * bottom banner, then whistles, speaks the exercise name and opens MainActivity16. The countdown
 * timer's tick callback, the pause, continue, info, share and close handlers, and the lifecycle
 * methods all coordinate through the isPaused, isCanceled, timeRemaining and resumeOnStart fields.
 * Pausing never stops a timer directly; it sets a flag that the next tick reads before cancelling.
 * Resuming always builds a fresh timer from the last recorded timeRemaining. The arrow buttons
 * jump straight to MainActivity15 or MainActivity16, and the close dialog can leave for
 * Clase5ActivityNivel_3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (pause, info, share, close, back, onStop); each running timer
     * checks it on its next tick and cancels itself, so the countdown can run up to one more 100
     * ms interval after the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, through an arrow button or the dialog's exit button,
     * so that no timer keeps running and onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick while the timer was running; the continue button
     * starts its new timer from this value, which makes it the only record of progress across a
     * pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart can restart it
     * by replaying the continue button's click.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /*Adds*/
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /*Preferencias*/
    public static final String PREF_FILE= "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Mode 0 is private mode, so the subscription flags live in the app-only "MyPrfDB" file,
     * separate from the default preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never written, so with no stored subscription the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String sub){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sub, false);
    }
    public void saveSubscribeItemValueToPref(String sub,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and blocks until the value is on disk, unlike apply().
        editor.putBoolean(sub,value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name=getResources().getString(R.string.barra_m8_16);
        ejercicioName=getResources().getString(R.string.barra_m8_6);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m8_6);
        ejercicioGif="barra_m8_6.gif";
        ejercicioVideo="3x9CD2-sm40";
        // Copies into final locals so the anonymous info-click listener below can capture them.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;



        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // Loads the animation from the app's assets as raw bytes; if the asset is missing or
            // unreadable the IOException is swallowed and the view stays empty while the rest of
            // the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        ImageView imageView = (ImageView) findViewById(R.id.ejer16);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_05);
        LinearLayout linear_layout_txt = (LinearLayout) findViewById(R.id.info);
        linear_layout_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen triggers onStop, but isPaused is already true, so
                // resumeOnStart stays false and the countdown remains paused after returning until
                // continue is pressed.
                Intent myIntent = new Intent(Pause_16.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_16.this.startActivity(myIntent);
            }
        });

        /*Adds*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        /*Consultamos si se ha realizado la subscripcion*/
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner and skips the ad request
            // entirely.
            mBottomBanner.setVisibility(View.GONE);
        } else setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Total countdown length in seconds; both the timer length and the progress scaling below
        // derive from it.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain visually from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        ttsManager = new TTSManager();
        // Voice prompts go through this manager; the "voz" preference, default true, gates every
        // spoken message.
        ttsManager.init(this);

        // 70 seconds becomes 70000 ms; the product is computed as int before widening, which fits
        // for this value.
        long milliseconds = duration * 1000;
        /*Alerta info clases*/
        ImageView bInfoClases = findViewById(R.id.buttonInfoClases);
        bInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_16.this);
            }
        });
        // Ticks every 100 ms. On each tick the handler first checks the flags, so a paused or left
        // screen cancels this timer rather than updating the view.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long timeInMilliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 69999 ms shows "69" and the label reads "0"
                    // during the final second.
                    textView.setText(String.valueOf(timeInMilliseconds / 1000));
                    // Dividing by duration*10 scales milliseconds to 0–100: 70000/700 = 100 at
                    // start, 35000/700 = 50 halfway and 0 at the end.
                    int mProgress = (int) (timeInMilliseconds / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = timeInMilliseconds;
                }
            }

            public void onFinish() {
                // Whistle and voice prompts each default to on when the user has never set "pito"
                // or "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities beneath it in the
                // task, so pressing back from MainActivity16 does not return here.
                finishAffinity();
            }

        }.start();


        ImageView closePause = (ImageView) findViewById(R.id.buttonClose);
        closePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the reference is not kept. Pausing
                // here means that dismissing the dialog leaves the countdown stopped until
                // continue is pressed.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView sharePause = (ImageView) findViewById(R.id.buttonShare);
        sharePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue serves as both the resume button and the hook onStart replays after a
                // stop.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Cancels any timer that might still be running, so pressing continue during a
                // live countdown does not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded tick, not from the full duration. The progress
                // math still divides by the original duration, so the bar continues from where it
                // stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long timeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(timeInMilliseconds / 1000));
                            int mProgress = (int) (timeInMilliseconds / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = timeInMilliseconds;
                        }
                    }

                    // Same completion path as the first timer: optional whistle and spoken
                    // exercise name, then a jump to MainActivity16 that clears the task below.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer sees it on its next tick and cancels,
                // keeping the last timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself and keeps onStop from
                // arranging a resume once this screen is stopped.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                // Uses finish rather than finishAffinity, so only this screen is removed from the
                // stack.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();

        // Restarts the animation every time the screen becomes visible, even when the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses all of continue's logic, including the spoken prompt and
            // rebuilding the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a live countdown is stopped and marked for auto-resume. One already paused by the
        // user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses the countdown and asks through the same
        // dialog as the close button.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {

        // The request is tagged with the DEVICE_ID constant as a test device before being built.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);
        // Both callbacks are empty, so the banner's load and close events change nothing here.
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
        // The banner field is null-checked in each lifecycle method so these forwards stay
        // guarded.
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
     * Builds and shows a dialog from its constructor, using the outer activity's flags and
     * finish(). Only the exit button changes state; the other two merely dismiss it, leaving the
     * countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it with the same effect as the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            /*BUTONNES*/
            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bCerrar2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bCerrar3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bCerrar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so no pending tick restarts anything and
                    // onStop leaves resumeOnStart false, then leaves for Clase5ActivityNivel_3.
                    isCanceled=true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(intent);
                }
            });
            bCerrar3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
