/*
 * A 60-second rest screen that runs between workout steps. It shows the coming exercise's title
 * and asset GIF and counts down with a text timer and a progress bar. When the count ends, it can
 * whistle and speak the exercise name, then opens MainActivity13 and closes the task's activities.
 * Handlers pause the count by setting isPaused, which makes the timer cancel itself on its next
 * tick. Continuing builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart
 * to hold a running count while the screen is hidden and restart it when the screen returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown, the button handlers and the lifecycle methods all share the mutable fields below
 * on the main thread. A handler stops the timer only by flipping a flag that the timer reads on
 * its next tick.
 */
public class Pause_13 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;

    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or covers the screen. While true, the next onTick cancels
     * the running timer, so the count stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is left for good, by the left or right buttons or the dialog's exit
     * button. It stops the timer and also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds, kept so a paused count can continue from where it
     * stopped. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, and cleared by onStart when it resumes
     * that count.
     */
    private boolean resumeOnStart = false;
    /**
     * Hold the previous exercise name (spoken by the left button), the current exercise's name and
     * description, its GIF asset file name, and its video id. The last four are passed to the
     * detail screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;


    // Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Both helpers open the same private preference file (mode 0), so values written through the
     * editor are read back through the reader.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String packageName) {
        return (getPreferenceObject().getBoolean(packageName, false));
    }

    public void saveSubscribeItemValueToPref(String packageName, boolean value) {

        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(packageName, value).commit();
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise texts come from string resources, while the GIF file name and video id are
        // fixed literals.
        ejercicio0Name = getResources().getString(R.string.barra_m7_17);
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";

        TextView textTitu = (TextView) findViewById(R.id.titulo);

        textTitu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the GIF view is
        // left without bytes and without animation.
        byte[] bytes = new byte[0];
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer13);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout detailInfo = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown first. The timer stays paused after
        // returning, until the continue button is pressed.
        detailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intInfo = new Intent(Pause_13.this, DetailActCls.class);
                intInfo.putExtra("titulo", titu);
                intInfo.putExtra("desc", des);
                intInfo.putExtra("gif", g);
                intInfo.putExtra("video", v);
                startActivity(intInfo);
            }
        });


        // Banner AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Visibility depends only on the monthly flag. When it is true the banner is hidden
            // and the nested checks only repeat GONE; when it is false the banner is loaded
            // whatever the other two flags hold.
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

        TextView textPreparate = (TextView) findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds. With 60, mMilisegundos below becomes 60000 and the progress
        // divisor duration*10 becomes 600.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as its progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is initialised here, before any handler or timer callback can queue
        // text on it.
        ttsManager.init(this);
        long mMilisegundos = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog pauses the count in the same way; nothing in this class resumes
                // it when the dialog closes.
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_13.this);
            }
        });

        // Ticks every 100 ms across the full 60000 ms.
        countDownTimer = new CountDownTimer(mMilisegundos, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Whole seconds, truncated; 59999 ms shows as 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps remaining time onto the range 100 to 0. For example, 30000 / (60*10) =
                    // 50, and 60000 / 600 = 100 at the start.
                    int i = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {

                // Both sound prefs default to true, so the whistle and voice play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity13 does not return to the rest screen. The transition animation
                // is disabled first.
                finishAffinity();
            }
        };
        countDownTimer.start();


        // Listener buttons
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume prompt when voice is on, then restarts the animation and
                // clears both flags so the new timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last ticked value rather than from duration. If no
                // tick has run yet, this value is 0.
                long mMilisegundos = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never update
                    // the text and bar at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down from the
                // remaining time. The progress divisor still uses the full duration, so the bar
                // continues from its current level.
                countDownTimer = new CountDownTimer(mMilisegundos, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String sn = ejercicioName;
                            ttsManager.initQueue(sn);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags ends the count for good, and the voice then announces the
                // exercise that the chosen screen opens. Unlike the timer's own finish, finish()
                // closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn = ejercicio0Name;
                    ttsManager.initQueue(sn);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and goes straight to MainActivity13, the same screen the
                // countdown's finish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn = ejercicioName;
                    ttsManager.initQueue(sn);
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
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the count is still
        // paused, for example after returning from the detail screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue button, which also speaks the resume prompt when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a count that is actually running. A count the user already paused stays
        // paused after the screen returns, because resumeOnStart is left false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * A confirm-exit dialog; creating an instance shows it at once. Only the exit button leaves
     * the screen. The close and continue buttons just dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled before finishing, so the pending tick cancels
                    // the timer and onStop does not schedule a resume. It then opens
                    // Clase12ActivityEntreno16.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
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
    /**
     * Does not call super, so back never leaves the screen directly; it always goes through the
     * exit dialog and pauses the count.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty and
        // take no action.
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
        // The banner is forwarded the activity's resume, pause and destroy so its ad loading
        // follows the screen's lifecycle. The null checks cover the case where no view was found.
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
