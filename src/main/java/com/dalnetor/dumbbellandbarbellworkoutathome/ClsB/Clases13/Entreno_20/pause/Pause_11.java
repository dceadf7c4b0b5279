/*
 * Runs a timed rest screen inside a workout sequence: it shows one exercise's title and GIF,
 * counts down 60 seconds with a progress bar, then plays a whistle, speaks the next exercise name
 * and jumps to MainActivity11. The countdown, the button listeners and the lifecycle callbacks
 * share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and the
 * running timer cancels itself on its next tick. Resuming always builds a fresh timer from the
 * last recorded timeRemaining. A bottom ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds two preference stores: PREF_FILE for subscription flags, and the default shared
 * preferences for the "pito" (whistle) and "voz" (speech) switches, which both default to true
 * when unset.
 */
public class Pause_11 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running. It starts at 0 and is the start value
     * for every resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, which means not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning; its boolean result is not used here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the screen to portrait keeps rotation from recreating the activity and
        // restarting the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is the name spoken when moving back with the left arrow.
        ejercicio0Name = getResources().getString(R.string.man_m3_8);
        //-------------------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //-------------------------------------------------------------------------------------------
        //GIF INI
        gifImageView = findViewById(R.id.gifImageView);
        InputStream tImage;
        try {
            // Reads the whole GIF asset into memory because GifImageView takes raw bytes. On an
            // IOException the view gets no bytes and the rest of setup still runs.
            tImage = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(tImage);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException tE) {
        }
        //GIF FIN
        //imagen-grupo---------------------------
        ImageView imageView11 = findViewById(R.id.ejer11);
        imageView11.setImageResource(R.drawable.ic_ejercicios);
        //Nuevo color de los SVG
        imageView11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //bkgimg---------------------------
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        //info---------------------------------------------------------------------------------------
        final String titulo = ejercicioName;
        // Final copies let the anonymous click listener capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // The running timer notices this flag on its next tick and cancels itself. The
                // flag also stops onStop from arming resumeOnStart, so after DetailActCls returns
                // the countdown stays paused until continuar is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //-------------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true. If that flag is false,
        // setUpBottomBanner loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //  banner bottom
            setUpBottomBanner();
        }

        //TEXTOS---------------------------
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        //PAUSA----------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration of the timer in seconds
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it visibly drains as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // binding tts
        ttsManager = new TTSManager();
        // The TTS engine is initialised once here and reused by every spoken prompt on this
        // screen.
        ttsManager.init(this);
        // This is the total run time: 60 * 1000 = 60000 ms. The timer below
        // ticks every 100 ms.
        long millisInFuture = duration * 1000; // Total duration in milliseconds
        //INFO----------------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new  View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new  DialogInfoClase9Entreno13(Pause_11.this);
            }
        });
        //Pause--------------------------------------------------------------------------------------

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that sees either flag set cancels the timer instead of updating it, so
                // timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59,950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100. With duration 60 the divisor is 600,
                    // so 60,000 ms gives 100 and 30,000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancel the timer when the activity is paused or canceled
                    cancel();
                }
            }


            @Override
            public void onFinish() {

                //Pito------------------------------------------------------------------------------
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //voz text to speek------------------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicioName;
                    // Speaks the name of the exercise that the next screen shows.
                    ttsManager.initQueue(str);
                }
                //-----------------------------------------------------------------------------------------
                progressBar.setProgress(0);
                final Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, unlike the
                // finish() used by the arrow buttons.
                finishAffinity();
            }
        }.start();
        //Cerrar-------------------------------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is only shown here. Its close and continue buttons dismiss it without
                // clearing isPaused, so the countdown stays paused.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir----------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the share chooser pauses the countdown first, so the timer does not run
                // out while the user is away.
                final Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with" ));
            }
        });
        //Weiter-------------------------------------------------------------------------------------
        ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown. onStart also triggers this listener through performClick, which
        // means the resume prompt is spoken in that case too when voz is on.
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //TTS----------------------------------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                isPaused = false; // Resume timer
                // Clearing isCanceled lets a countdown cancelled by the exit dialog or the arrows
                // run again if this button is pressed.
                isCanceled = false;

                // Restart the countdown from the remaining time
                final long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once when
                // continuar is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled one cannot be restarted. Its tick and
                // finish logic match the first timer, and it starts from timeRemaining.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resumed timer
                            // continues the bar from where it stopped, not from 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // Cancel the timer when the activity is paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Timer finished
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);
                        final Intent i = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Pausa---------------------------------------------------------------------------------------
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer cancels itself on its next tick, which is at most
        // about 100 ms later.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause timer
                //TTS----------------------------------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });
        // Left arrow--------------------------------------------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel on its next tick, so its
                // onFinish cannot also start MainActivity11 after the jump to MainActivity10.
                isCanceled = true;
                //VOZ------------------
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }

                final Intent i = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() removes only this screen from the stack, unlike the finishAffinity used
                // when the countdown ends.
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        // Skips the rest and goes straight to MainActivity11, speaking the same name that the
        // countdown's onFinish would speak.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //VOZ------------------
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                final Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //-------------------------------------------------------------------------------------------
    }
    // Resume the GIF animation when the activity is started
    @Override
    protected void onStart() {
        // onStart also runs on the first launch, but resumeOnStart starts as false, so only a
        // return after onStop resumes the countdown.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continuar listener rebuilds the timer from timeRemaining and clears both
            // flags.
            findViewById(R.id.continuar).performClick();
        }
    }
    // Pause the GIF animation when the activity is stopped
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets auto-resumed later. A countdown the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly so that it cannot keep ticking, or finish and
            // navigate, while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Ask before closing the routine and pause the timer
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the exit dialog and pauses the
        // countdown while the dialog is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //-------------------------------------------------------------------------------------------
    //BANNER---------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device with the Mobile Ads SDK, so that device receives
        // test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    /**
     * Forwarding resume, pause and destroy to the AdView follows the activity lifecycle, as the
     * Mobile Ads SDK expects. The null checks cover any callback that runs before findViewById has
     * set mBottomBanner.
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
    // Cerrar RUTINAS-----------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only write new
         * DialogCerrarRutina(...) and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses the dialog, which leaves the
            // countdown paused like the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps the cancelled timer from finishing or updating
                    // views while the activity is torn down.
                    isCanceled = true;
                    finish();
                    // Leaves the workout and opens Clase13ActivityEntreno20, using the application
                    // context because this screen is already finishing.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog only. The countdown resumes only when continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
//-------------------------------------------------------------------------------------------
}
