/*
 * Runs a 60-second countdown screen that shows an exercise's title and looping GIF, drives a text
 * timer and a progress bar, and then opens MainActivity13. Every button, the lifecycle callbacks
 * and both timer callbacks share the isPaused and isCanceled flags. Setting either flag makes the
 * next tick cancel the running timer, and timeRemaining keeps the last ticked value so the resume
 * button can build a fresh timer from it. Whistle and voice cues follow the "pito" and "voz"
 * default preferences. A banner ad is requested only when the monthly subscription flag is not
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Set by the pause, info, info-classes, share, close and back actions. While it is true, the
     * next tick of whichever timer is running cancels that timer without updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right navigation and by the dialog's exit button, and cleared only by
     * the resume button. When either flag is set, onStop skips its auto-resume bookkeeping.
     */
    private boolean isCanceled=false;

    /**
     * Milliseconds left as of the last unpaused tick, and the value the resume button restarts
     * from. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was still running, so that onStart can resume it once
     * the screen is visible again.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences that hold the sound switches.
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
     * Missing items read as false, so a user with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously; its success result is not used here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when stepping back with the left arrow; ejercicioName is
        // announced on the way forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.barra_m2_17);
        ejercicioName = getResources().getString(R.string.man_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_3);
        ejercicioGif = "man_m1_3.gif";
        ejercicioVideo  = "rYuHLRqaFtk";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen2= (ImageView) findViewById(R.id.image);
        imagen2.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise's text, GIF file name and video value.
                // On return the countdown stays paused until the resume button is pressed.
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is set the banner is hidden, and the
        // nested checks only hide it again; otherwise an ad is requested.
        boolean subscribeMonthlyItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribeMonthlyItem) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribeBiyear=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribeBiyear) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribeYearlyItem=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribeYearlyItem) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            } }
        else {
            setUpBottomBanner();
        }


        TextView descriptionTextView = (TextView) findViewById(R.id.textPausa);
        descriptionTextView.setText(R.string.preparate);

        // Default preferences supply the "pito" and "voz" switches, and both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. Both timers divide by duration * 10 when computing
        // progress, so the bar stays in step with this value.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Created before any timer callback or button can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this gives 60 * 1000 = 60000 ms for the first timer.
        long millisInFuture = duration * 1000;

        ImageView infoCls=(ImageView) findViewById(R.id.buttonInfoClases);
        infoCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is all that happens here; the reference is not kept, and
                // the countdown stays paused until resume is pressed.
                DialogInfoClase9Entreno14 dialogInfo = new DialogInfoClase9Entreno14(Pause_13.this);

            }
        });

        // Ticks every 100 ms. With duration 60 and 30000 ms left, the text shows 30000 / 1000 = 30
        // and the bar 30000 / 600 = 50. Integer division makes an early tick near 59999 ms show
        // 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {



                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // progress runs from 100 down to 0 over the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Pausing needs no separate timer call anywhere else: the flags make this tick
                    // stop the timer, leaving timeRemaining at the last displayed value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String voicStr = ejercicioName;
                    ttsManager.initQueue(voicStr);
                }

                progressBar.setProgress(0);

                // The whistle and the spoken exercise name are queued before navigating.
                // finishAffinity then closes this activity along with the activities below it in
                // the task that share its affinity.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Pausing right after stops the
                // timer on its next tick, so it cannot reach onFinish while the dialog is open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View lV) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a store listing link built from the app's package name,
                // offered through the system chooser.
                String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resume announces itself whenever voice is on, including the automatic resume
                // triggered from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String voicStr21 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voicStr21);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // This local shadows the duration field, which is in seconds. The new timer is
                // built from the saved milliseconds, while the progress formula below reaches the
                // field through Pause_13.this.
                long duration = timeRemaining;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once if resume is pressed
                    // while the countdown is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));


                            // Still divides by the full duration, so a resumed bar continues from
                            // where it stopped: 45000 ms left gives 45000 / 600 = 75.
                            int progress = (int) (millisUntilFinished / ((Pause_13.this.duration) * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    // Like the first timer, this path follows the "pito" and "voz" settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voicStr3 = ejercicioName;
                            ttsManager.initQueue(voicStr3);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag stops the timer: the next tick sees isPaused and cancels it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicStr2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voicStr2);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that any pending tick cancels the timer before this screen
                // finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicStr1 = ejercicio0Name;
                    ttsManager.initQueue(voicStr1);
                }
                // Uses finish rather than finishAffinity, so only this screen is removed when
                // stepping back to MainActivity12.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicStr3 = ejercicioName;
                    ttsManager.initQueue(voicStr3);
                }
                // Skips the rest of the countdown and goes straight to the screen onFinish would
                // open, without the whistle.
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
        // The GIF restarts on every start, even when the countdown itself is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so the restart is built from timeRemaining
            // exactly as a manual resume would be.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, because the default back handling is
        // never invoked.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the confirmation dialog entirely in its constructor, so callers only
     * create an instance.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled before finishing keeps onStop from scheduling an
                    // auto-resume; Clase9ActivityEntreno14 is then opened.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase9ActivityEntreno14.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this leaves the timer paused; only the screen's resume
                    // button restarts it.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }


    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Requests one banner ad with the configured test device added; both listener callbacks take
     * no action.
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
     * The banner receives the activity's resume, pause and destroy events. The null checks cover
     * the case where the banner view was not found in the layout.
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
