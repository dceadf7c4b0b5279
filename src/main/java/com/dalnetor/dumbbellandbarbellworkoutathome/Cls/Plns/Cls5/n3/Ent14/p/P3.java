/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from the app's assets, then counts down 40 seconds on a text label and a reversed
 * progress bar. At the end it plays a whistle, speaks the exercise name and moves on to M3. The
 * pause, resume, info, share and close controls stop or restart the countdown through the shared
 * isPaused and isCanceled flags, which each timer reads on every 100 ms tick. The last ticked time
 * is kept in timeRemaining so the continue button can build a fresh timer from it, and
 * onStop/onStart reuse that path to halt and resume the countdown when the screen leaves view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * ejercicioName holds the current exercise title, spoken when the countdown ends or on the
     * right arrow; ejercicio0Name is the title spoken when the left arrow goes back to M2.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so ad requests from the
     * device with this id are marked as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Preferences file, opened with mode 0 (private), where subscription flags are stored as
     * booleans keyed by the ids in SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }
    /**
     * Returns false when the key was never stored, so a device with no saved subscription is
     * treated as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private TTSManager ttsManager = null;
    /**
     * Raised by every control that covers or leaves the screen; the running timer sees it on its
     * next tick and cancels itself, leaving timeRemaining at the last value it showed.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good (arrows or exit dialog); it also stops a
     * running timer and keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, also used as the base of the progress percentage.
     */
    private int duration;
    @SuppressLint("SetTextI18n")
    private TextView textView;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog halts the GIF and pauses the countdown, and nothing here resumes
                // it, so the user has to tap continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);

        {
            final String title;
            final String desc;
            final String gif;
            final String video;
            ejercicioName = getResources().getString(R.string.z51);
            ejercicioDesc = getResources().getString(R.string.Desc_z51);
            ejercicioGif = "z51.gif";
            ejercicioVideo = "_GCwqq-gKc4";
            // Final local copies let the anonymous info listener below capture these values.
            title = ejercicioName;
            desc = ejercicioDesc;
            gif = ejercicioGif;
            video = ejercicioVideo;

            TextView titulo;
            titulo = findViewById(R.id.titulo);
            titulo.setText(title);

            gifImageView = findViewById(R.id.gifImageView);
            // The asset is read fully into memory and handed to the GIF view; if it cannot be
            // opened, the exception is swallowed and the view stays empty while the timer still
            // runs.
            try {
                final byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ignored) {
            }

            ImageView ejer3;
            ejer3 = findViewById(R.id.ejer3);
            ejer3.setImageResource(R.drawable.ic_ejercicios);
            // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
            ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


            ImageView image;
            image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_05);

            LinearLayout info;
            info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The detail screen receives the same title, description, GIF asset name and
                    // video id that this screen uses.
                    Intent intent = new Intent(P3.this, DetailActCls.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // Only the monthlyId flag decides whether ads load. When it is false the banner is set
            // up, and the biyearly and yearly checks run only when monthly is already true, where
            // they set the same GONE state.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }
            else {
                setUpBottomBanner();
            }

            final TextView textPausa;
            textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            // Default preferences hold the sound options: "pito" for the end whistle and "voz" for
            // spoken cues, both treated as on when unset.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            duration = Integer.parseInt("40");

            progressBar = findViewById(R.id.progressBar);
            // Rotating by 180 degrees mirrors the bar, so it drains from the other side as
            // progress falls.
            progressBar.setRotation(180f);
            textView = findViewById(R.id.timer);

            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 40 × 1000 = 40000 ms, computed in int and widened to long, well within range.
            long durationMillis = duration*1000;
            // Ticks every 100 ms, and this first timer starts as soon as onCreate runs, without
            // waiting for the user.
            countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMillis, 100) {

                @SuppressLint("SetTextI18n")
                public void onTick(long millisUntilFinished) {
                    // Pausa el temporizador si se pulsa el botón pausa
                    if (isPaused || isCanceled) {
                        // Cancelling from inside onTick is how pausing works: a pause takes effect
                        // within one tick, and timeRemaining keeps the value from the tick before.
                        cancel();
                    } else {
                        // Integer division floors the seconds, so 39950 ms shows 39.
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        // duration*10 is 400 for 40 s, so 40000 ms gives 100, 20000 ms gives 50
                        // and 399 ms gives 0, the share of the total time still left.
                        int progress = (int) (millisUntilFinished / (duration*10)); // porcentaje restante del tiempo total
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                // The whistle and speech are queued before navigating. finishAffinity then removes
                // this activity and those under it in the task that share its affinity, so going
                // back from M3 does not return into this workout.
                public void onFinish() {
                    // Comprobar el estado del botón antes de reproducir el sonido
                    if (sharedPref.getBoolean("pito", true)) {
                        // El botón está activado, reproducir el sonido
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    // Text to speech
                    if (sharedPref.getBoolean("voz", true)) {
                        ejercicioName = P3.this.ejercicioName;
                        ttsManager.initQueue(ejercicioName);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P3.this, M3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }

            }.start();

            ImageView buttonClose;
            buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Shows the exit dialog and pauses; dismissing that dialog leaves the
                    // countdown paused.
                    new DialogCerrarRutina(P3.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare;
            buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The share chooser pauses the timer like the other overlays; the text sent is
                    // a fixed link.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

            final ImageView continuar;
            continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Speaks a cue first, then restarts the GIF and clears both flags before
                    // building the new timer, because a timer created while isPaused is still true
                    // would cancel itself on its first tick.
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long remainingTime = timeRemaining; // obtiene el tiempo restante pendiente
                    // Cancelling the old instance keeps two timers from ticking at once when
                    // continue is tapped while the countdown is already running.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // This replacement repeats the first timer's tick and finish logic, so a
                    // change to either callback has to be made in both places.
                    countDownTimer = new CountDownTimer(remainingTime, 100) {
                        @SuppressLint("SetTextI18n")
                        public void onTick(long millisUntilFinished) {
                            // Pausa el temporizador si se pulsa el botón pausa
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished/1000));
                                // The percentage is still divided by the full duration, so
                                // resuming at 15000 ms shows 37, not 100.
                                int progress = (int) (millisUntilFinished / (duration*10)); // porcentaje restante del tiempo total
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            // Text to speech
                            if (sharedPref.getBoolean("voz", true)) {
                                ejercicioName = P3.this.ejercicioName;
                                ttsManager.initQueue(ejercicioName);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(P3.this, M3.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            ImageView pausar;
            pausar = findViewById(R.id.pausa);
            pausar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Pause only raises the flag and stops the GIF; the timer cancels itself on
                    // its next tick.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Text to speech
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });

            ImageView Left;
            Left = findViewById(R.id.left);
            Left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled as well stops the timer and makes onStop skip the resume
                    // bookkeeping while this screen finishes.
                    isPaused = true;
                    isCanceled = true;
                    // Text to speech
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio0Name = P3.this.ejercicio0Name;
                        ttsManager.initQueue(ejercicio0Name);
                    }
                    // Only this activity is closed here, unlike the timer's completion path, which
                    // uses finishAffinity.
                    Intent intent = new Intent(P3.this, M2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView Right;
            Right = findViewById(R.id.right);
            Right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    // Text to speech
                    if (sharedPref.getBoolean("voz", true)) {
                        ejercicioName = P3.this.ejercicioName;
                        ttsManager.initQueue(ejercicioName);
                    }
                    Intent intent = new Intent(P3.this, M3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. If onStop interrupted a running
        // countdown, the flag is cleared and the continue button's click handler is replayed, so
        // resuming also speaks the continue cue when voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; a screen the user had paused
        // stays paused on return, because resumeOnStart is left false.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it shows the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, and the instance itself
     * is not kept. Its close icon and continue button only dismiss it, leaving isPaused true, so
     * the countdown waits for the on-screen continue control.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView;
            Button salir;
            Button Continuar;
            imageView = dialog.findViewById(R.id.buttonCerrar);
            salir = dialog.findViewById(R.id.buttonSalir);
            Continuar = dialog.findViewById(R.id.buttonContinuar);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not mark the countdown for
                    // resumption; the plan screen C5N3E14 is then opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N3E14.class);
                    startActivity(intent);
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Set up bottom banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing
            }

            @Override
            public void onAdClosed() {
                // Do nothing
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate even when it is hidden for subscribers, so these
        // lifecycle calls reach it in both cases; the null check only covers a layout without that
        // view.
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
            // Releases the ad view when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
