/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from the app
 * assets and a 20-second countdown that drives a seconds label and a progress bar. When the
 * countdown ends, or the user taps next, the screen speaks and whistles, opens P3 and finishes
 * itself; tapping previous opens P2 instead. The isPaused and isCanceled flags are shared by the
 * click handlers, the lifecycle methods and the timer, and the timer cancels itself on its next
 * tick once either flag is set. timeRemaining and resumeOnStart let a stopped screen pick up from
 * the last tick when it starts again, and a bottom banner ad loads only when no stored
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in whole seconds; the timers use duration * 1000 ms and the progress
     * formula divides by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the exercise; the running timer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise, so the timer stops and onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, which is 0 until the first tick; the continue
     * button builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and read once by onStart to restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /*
     * This fn is used to return Shared preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*
     * This fn returns shared preference edit object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /*
     * This fn returns boolean value : whether user is subscribed or not
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false for a product id that has never been saved.
        return pref.getBoolean(productId, false);
    }

    /*
     * This fn saves boolean value for : user subscribed or not
     */
    public void saveSubscribeItemValueToPref(String productId,
                                             boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        // commit writes to disk before returning; its boolean result is not checked.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Informaicon ejercicio
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog freezes the GIF and pauses the countdown; the timer
                // stops on its next tick, within 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno4(M2.this);

            }
        });

        // Text and assets for this step: the GIF file name is opened from assets below, and the
        // video value is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        // The next exercise's name, used in the voice cue spoken when moving on to P3.
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // título ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF is read into a byte array because GifImageView plays from bytes rather
            // than from a stream.
            InputStream inputStream = getAssets().open(this.ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the animation is simply left out when the asset can't be read
        }

        // These final locals copy the current field values for the detail-button listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Materiales
        ImageView ejer2 = findViewById(R.id.ejer2);

        ejer2.setImageResource(R.drawable.ic_tool_8);

        // Informaicon ejercicio
        LinearLayout buttonDetail = findViewById(R.id.info);
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaving for the detail screen pauses the countdown, and it stays paused until
                // the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M2.this);
        // The duration is fixed at 20 seconds here rather than read from sharedPref.
        String duration_txt = "20";
        duration = Integer.parseInt(duration_txt);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue clears both flags first, because a timer whose tick sees either flag
                // set would cancel itself straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before it is replaced, so two timers never write
                // to the same label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the remaining time only; for example, pausing with 12,400
                // ms left resumes at 12,400 ms, not at 20,000.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This gives the remaining share of the full duration as a whole
                            // percentage: 20,000 / (20 * 10) = 100 at the start and 10,000 / 200 =
                            // 50 halfway through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice cues are on unless the "voz" preference is set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

            }
        });

        // pausa ejercicio
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

                // The countdown is not cancelled here directly; the next tick sees isPaused and
                // cancels it, leaving timeRemaining at that tick's value.
                isPaused = true;
            }
        });

        // Ejercicio previo
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer stops and onStop, which runs after
                // finish, does not mark the screen for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    // The cue is built from the "pausa" string followed by this screen's own
                    // exercise name.
                    String fullText = txt + ejercicioName;
                    ttsManager.initQueue(fullText);
                }

                Intent anteriorItem = new Intent(M2.this, P2.class);
                startActivity(anteriorItem);
                // Passing 0 for both animations makes the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                // Finishing keeps this screen off the back stack, so Back does not return to a
                // finished step.
                finish();

            }
        });

        // Ejercicio siguiente
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String fullText = txt + ejercicioNext;
                    ttsManager.initQueue(fullText);
                }

                Intent siguienteItem = new Intent(M2.this, P3.class);
                startActivity(siguienteItem);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows the dialog itself, so the reference is
                // not used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the exercise, then offers a plain-text link through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The label, the bar and the TTS manager must be set before the timer below starts,
        // because its ticks and the button handlers use them.
        ttsManager = new TTSManager();
        ttsManager.init(M2.this);

        // The first timer runs the full duration as soon as the screen is created, ticking every
        // 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled){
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

                onCountdownFinish();

            }
        };

        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop stops the GIF, so it is restarted each time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on continue reuses its handler to build a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The resume is recorded only if the exercise was actually running, so a user's own pause
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for a tick, because ticks may not
            // arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the exercise and asks through the close
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a non-zero value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String fullText = txt + ejercicioNext;
            ttsManager.initQueue(fullText);
        }

        startActivity(new Intent(this, P3.class));
        overridePendingTransition(0, 0);
        // This finishing path is the same as the next button's, without the flag changes, because
        // the timer has already ended.
        finish();

    }

    private void setUpBottomBanner() {

        // The configured test device ID is registered on the request before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
     * Resume the ad.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The banner is pushed through the activity lifecycle; the null check covers a layout with
        // no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pause the ad.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * clean up the ad before destroying the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /* dialog cerrar rutina */

    private class DialogCerrarRutina {

        /**
         * The constructor does all the work: it builds the close dialog, wires its buttons and
         * shows it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap; like the
            // close and continue buttons, that leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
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

                    isCanceled = true;

                    // finishAffinity closes this screen and the activities below it in the task
                    // before the routine's C4N1E4 screen is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E4.class));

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

}
