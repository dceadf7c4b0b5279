/*
 * Shows one exercise's title and looping GIF from the app assets during a 70-second rest
 * countdown, then plays a whistle and speaks the exercise name (when those settings allow) and
 * opens MainActivity13. One CountDownTimer at a time drives the number and the progress bar, and
 * every tick reads the shared isPaused and isCanceled flags. Any handler that pauses only sets
 * isPaused, so the next tick cancels the running timer, and the continue button builds a new timer
 * from the saved timeRemaining. onStop and onStart use resumeOnStart to freeze a running countdown
 * while the screen is hidden and restart it when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Exercise data for this screen, filled with fixed values in onCreate; ejercicio0Name is
     * spoken when going back to MainActivity12, ejercicioName when moving on to MainActivity13.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private GifImageView gifImageView;
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the timer's start value and the divisor used to turn
     * milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the countdown; the running timer checks it on its next tick
     * and cancels itself rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left for another one, so onStop does not arm a resume and no
     * later tick updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick shown, and the start value for the timer that the
     * continue button builds; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it only in that case
     * and not after a user pause.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device ID.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the file does not depend
     * on this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that has never been saved reads as false, so users without a stored purchase are
     * treated as unsubscribed and shown the ad.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes to disk before it returns, so a read made right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The two names are spoken on navigation: index 21 for the previous exercise and index 1
        // for this one and the next screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_21);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory and handed to the view as bytes; if the asset cannot
        // be opened, the exception is swallowed and the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer11seti = findViewById(R.id.ejer13);
        ejer11seti.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(),R.color.colorRojo);
        ejer11seti.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        // Final copies are needed so the anonymous click listener below can put them into the
        // intent extras for the detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details only pauses the countdown; it resumes only through the
                // continue button or the onStop/onStart pair.
                gifImageView.stopAnimation();
                isPaused = true; //cuenta no siga corriendo en segundo plano
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }

        });
        // The banner is hidden and no ad is requested only when the monthly flag is true; the
        // inner checks only hide it again, and in every other case setUpBottomBanner loads an ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //if user is subscribed do not load ad else load ad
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and each
        // switch counts as on when it is unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest of 70 seconds, parsed from text into duration.
        String time ="70";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 gives 70000 ms; duration is an int, so the product is computed in int before
        // it is widened to long.
        long time2 = duration * 1000;

        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //cuenta no siga corriendo en segundo plano
                // Showing the info dialog pauses the countdown the same way the other pause paths
                // do.
                DialogInfoGiantSet cdd=new DialogInfoGiantSet(Pause_13.this);
            }
        });

        // Ticks every 100 ms; the first timer is built and started right away, so the rest begins
        // as soon as the screen is created.
        countDownTimer = new CountDownTimer(time2, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is lazy: the flag is read here, and this timer cancels itself on its
                // first tick after a pause, so the text and timeRemaining keep the last value
                // shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 70 the divisor is 700, which maps the time left to a 0–100
                    // scale; for example 35000 ms left gives 50, and 69950 ms gives 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues use the default preferences, and each plays unless its switch has been
                // turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // finishAffinity() then closes this activity and the ones below it in the same
                // task, so going back from MainActivity13 does not return here.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing works like back: the dialog appears and the countdown pauses, and
                // dismissing the dialog does not restart it.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true; //cuenta no siga corriendo en segundo plano
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //cuenta no siga corriendo en segundo plano
                // Sharing pauses first, because the chooser covers the screen and the rest would
                // otherwise keep running.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" phrase also plays when onStart restarts the countdown
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =false;
                // The new timer starts from the last ticked value, so a rest paused at 40 s left
                // resumes at 40 s and not at the full 70 s.
                long time = timeRemaining;
                // Cancelling the old timer here stops two timers from ticking together if continue
                // is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress divisor still uses the full duration, so the bar resumes at the
                // right level instead of starting again from full.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first countdown, this finish follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //cuenta no siga corriendo en segundo plano
                // This is the only pause path that speaks a cue; the countdown stops on its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        //FLECHAS INTERVALOS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a later tick stops and onStop does not arm
                // a resume on this screen.
                isPaused = true; //cuenta no siga corriendo en segundo plano
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // finish() closes only this activity, unlike the countdown end, which uses
                // finishAffinity().
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Flecha derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead speaks the same name and opens the same screen as the natural end
                // of the countdown, but without the whistle.
                isPaused = true; //cuenta no siga corriendo en segundo plano
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs after onCreate too, where the GIF has already started; resumeOnStart is false then,
        // so no timer is rebuilt.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that this restart happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is frozen and armed to resume, so a screen paused by
        // the user stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true; //cuenta no siga corriendo en segundo plano
    }

    /**
     * An inner class so its buttons can set isCanceled and finish the activity; creating an
     * instance shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap only dismisses it, like the close and
            // continue buttons, and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from arming a resume, and finish() followed by
                    // startActivity sends the user to Clase8ActivityEntreno3.
                    isCanceled =true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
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
        // The ad request registers DEVICE_ID as a test device; the listener is set after loadAd,
        // and both of its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                //Lo que necesitas hacer cuando un anuncio esté preparado
                //para ser mostrado en la pantalla.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the case where the layout has no banner view, because every
        // lifecycle call is forwarded to the banner.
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
