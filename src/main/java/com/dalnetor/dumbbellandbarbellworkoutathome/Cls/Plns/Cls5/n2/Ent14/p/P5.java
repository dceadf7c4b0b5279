/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name and an animated
 * GIF, and counts down 40 seconds with a text readout and a progress bar. When the countdown ends,
 * it can play a whistle and speak the name, then opens M5. The pause, info, share, close and back
 * actions all set isPaused, and each timer stops itself on its next tick when it sees that flag.
 * Continuing builds a new timer from timeRemaining, and onStop/onStart use resumeOnStart to pause
 * and resume a countdown that was running when the screen left view. Subscription flags in a
 * private preference file decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The fields below are shared by the click listeners, both timer instances and the lifecycle
 * callbacks, so a change to any flag affects all of them.
 */
public class P5 extends AppCompatActivity {

    /**
     * Holds the spoken and displayed names, the description, the GIF asset file name and the video
     * id, which are passed to DetailActCls; ejercicio0Name is spoken when moving back to M4.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress percentage.
     */
    private int duration;
    /**
     * isPaused stops ticking but allows continuing, while isCanceled marks that the screen is
     * being left, which also keeps onStop from arranging an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick, used as the starting length of the
     * timer that continuar creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a live countdown was interrupted, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in the PREF_FILE preference file, kept apart from the default
     * preferences that hold the "pito" and "voz" sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been saved reads as false, so a device with no stored flag is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String strKey, boolean bValue) {
        getPreferenceEditObject().putBoolean(strKey, bValue).commit();
    }

    /**
     * Wires every control and starts the first countdown at once, so the exercise begins running
     * as soon as the screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused freezes the exercise while the info
                // dialog is open; only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(P5.this);
            }
        });

        //Descripción
        ejercicio0Name = getResources().getString(R.string.z12);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        //Nombre
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF bytes are read fully from assets into the view; on an IOException the view is
        // simply left without an animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifbytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifbytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //Rutina
        ImageView ej5 = findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Información
        LinearLayout info = findViewById(R.id.info);
        // Final copies let the anonymous listener below capture these values for the detail
        // screen's extras.
        final String finalejercicioName = ejercicioName;
        final String finalejercicioDesc = ejercicioDesc;
        final String finalejercicioGif = ejercicioGif;
        final String finalejercicioVideo = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", finalejercicioName);
                intent.putExtra("desc", finalejercicioDesc);
                intent.putExtra("gif", finalejercicioGif);
                intent.putExtra("video", finalejercicioVideo);
                startActivity(intent);
            }
        });

        //AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded; every other path leaves the
        // banner hidden with GONE.
        if ((!getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //Continuar
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed value is 40, so the first timer runs for 40 × 1000 = 40000 ms with a tick
        // every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The countdown starts at creation, so the screen does not wait for a tap.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {
            @Override
            public void onTick(long milliSecondsUntilFinished) {
                // Pausing does not cancel the timer directly; the next tick sees the flag and
                // cancels itself, leaving timeRemaining at the last value written.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milliSecondsUntilFinished / 1000));
                    // Dividing by duration × 10 turns milliseconds left into a percentage, for
                    // example 20000 / 400 = 50, and 40000 / 400 = 100 at the start.
                    int i = (int) (milliSecondsUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = milliSecondsUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound switches default to true, so a user who never set them hears the
                // whistle and the spoken name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities below it in the
                // task that share its affinity, so M5 is left as the visible screen.
                finishAffinity();
            }
        }.start();

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, and the timer is frozen
                // while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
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

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining rather than the full duration; onStart also triggers this
        // through performClick, so an automatic resume speaks the same continue phrase.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never drive the
                // same bar and text.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining keeps progress continuous; for example, pausing at 25300 ms
                // restarts at 25300, and the bar goes on from about 63 because duration is still
                // 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milliSecondsUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliSecondsUntilFinished / 1000));
                            int i = (int) (milliSecondsUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = milliSecondsUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one checks the "voz" preference
                        // before speaking the name.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag only takes effect on the running timer's next tick, so up to 100 ms may
                // pass before the display stops.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Intro
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // arranging a resume; finish, not finishAffinity, removes only this screen before
                // M4 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Continuar
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown without the whistle, speaking only the exercise
                // name before M5 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the animation plays even when no resume is
        // pending.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so one stop/start cycle produces only one resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog and freezes the exercise
        // like the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AD
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener callbacks are left
        // empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    public void onPause() {
        super.onPause();
        // The banner reference stays null only if onCreate did not reach the findViewById call, so
        // these guards keep the lifecycle calls from failing in that case.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cerrar
    private class DialogCerrarRutina {
        /**
         * Must be created on the UI thread with an activity context, since it inflates the dialog
         * layout and shows it before returning.
         */
        private DialogCerrarRutina(final Context contexto) {
            final Dialog d = new Dialog(contexto);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside touch; like the close
            // and continue buttons, this leaves the timer paused until continuar is tapped.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_cerrar_rutina);

            //Botones
            ImageView buttonCerrarRutina = d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so a later onStop does not arrange a
                    // resume, and the routine overview C5N2E14 is opened instead of the next
                    // exercise.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; isPaused stays true until the user
                    // taps continuar.
                    d.dismiss();
                }
            });

            //Lanzar Dialog
            d.show();
        }
    }
}
