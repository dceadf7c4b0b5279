/*
 * Runs a 60-second "get ready" countdown before one exercise of a routine, with an animated GIF, a
 * progress bar and optional whistle and voice cues, then opens MainActivity16 when the time runs
 * out. Every control that interrupts the countdown only sets isPaused or isCanceled, and the
 * running timer cancels itself on its next tick. The continue button is the one place that
 * restarts it, building a new timer from timeRemaining. onStop and onStart reuse that same path to
 * suspend a running countdown and resume it when the screen returns. The bottom banner ad loads
 * only when none of three subscription flags in the "MyPrfDB" preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Countdown length in seconds, used both to build the first timer and to scale the progress
     * bar on every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Set by every control that interrupts the countdown, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so a tick still in flight cancels its timer
     * instead of updating the UI or reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is 0 until the first such tick,
     * and it is the starting point for each restarted timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    // SharedPrefs call names
    public static final String PREF_FILE = "MyPrfDB";

    // Test device for ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode, so only this app reads the file. The subscription flags live here,
     * not in the default preferences that hold the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        // Each call returns a new editor, so a put and its commit must chain on the same call, as
        // the save method does.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Reads false for any flag that has never been written.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        // commit writes to storage synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names are loaded from the same string resource, so the left arrow and the right
        // arrow speak the same text.
        ejercicio0Name = getResources().getString(R.string.man_m3_18);
        ejercicioName = getResources().getString(R.string.man_m3_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_18);
        ejercicioGif = "man_m3_18.gif";
        ejercicioVideo = "T7TWaIo9Oxs";
        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be opened or read, the exception is swallowed and the screen
        // carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ivEjercPendient = findViewById(R.id.ejer16);
        ivEjercPendient.setImageResource(R.drawable.ic_ejercicios);
        ivEjercPendient.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // These locals capture the values at this point, and the info listener below passes them
        // to DetailActCls as its extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Opening the details screen pauses the countdown, and it stays paused until the
                // continue button is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The three checks are equivalent: any one active subscription hides the banner, and only
        // a user with none of them gets an ad request. The view is still assigned in both cases,
        // so the lifecycle methods below call it either way.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // while no IAP user see Ad
            setUpBottomBanner();
        }

        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds, so the first timer below runs 60 000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int multiplication cannot overflow here: 60 * 1000 = 60 000.
        long total = duration * 1000;

        ImageView imageView2 = findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the info dialog is built, so time does not run
                // while it is open.
                isPaused = true;
                DialogInfoClase9Entreno13 dialog = new DialogInfoClase9Entreno13(Pause_16.this);
            }
        });

        // Ticks every 100 ms, which bounds how long a flag change takes to stop the timer.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets the flags, and the next tick (within 100 ms) sees
                // them and cancels itself. This also keeps onFinish from opening the next
                // exercise after the user has already left.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 59 999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, mapping the run onto 100 down to 0. For
                    // example, 60 000 ms gives 100 and 30 000 ms gives 50.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both the "pito" and "voz" cues default to on when the user has never set them.
                boolean pitoVal = sharedPref.getBoolean("pito", true);
                if (pitoVal) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozVal = sharedPref.getBoolean("voz", true);
                String text;
                if (vozVal) {
                    text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the screens below it in the
                // task, so going back from MainActivity16 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView imageViewALL = findViewById(R.id.buttonClose);
        imageViewALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor. The countdown stays
                // paused even if the dialog is dismissed, until continue is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so time does not pass while the share chooser is
                // open.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                boolean vozVal = sharedPref.getBoolean("voz", true);
                if (vozVal) {
                    // The voice cue for resuming comes from the sn_weiter resource, spoken only
                    // when "voz" is on.
                    text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks run. It also lets any tick from
                // the old timer run until the cancel below stops it.
                isCanceled = false;
                // A fresh timer is started from the saved remainder after the old one is
                // cancelled.
                long timeRemains = timeRemaining;

                // The old timer has usually already cancelled itself on a flagged tick. Cancelling
                // it again covers a timer that never saw a flag, so that only one timer stays
                // active.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder. For example, a pause at 42 300 ms gives a new
                // 42 300 ms timer that shows 42 with the bar at 70, and it carries on counting
                // down from there.
                countDownTimer = new CountDownTimer(timeRemains, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full 60 seconds rather than the remainder, so
                            // the bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        String text;

                        text = ejercicioName;
                        boolean pitoVal = sharedPref.getBoolean("pito", true);
                        if (pitoVal) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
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

        // Pausing only sets the flag, and the continue button is the one way to restart the timer.
        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String text;
                boolean vozVal = sharedPref.getBoolean("voz", true);
                if (vozVal) {
                    text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ivLeft = findViewById(R.id.left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags stops the old timer on its next tick, before its onFinish can
                // open MainActivity16 on top of the screen chosen here.
                isCanceled = true;

                String text;
                boolean vozVal = sharedPref.getBoolean("voz", true);
                if (vozVal) {
                    text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this only finishes this screen and leaves the screens below it
                // in place.
                finish();

            }
        });

        ImageView ivRight = findViewById(R.id.right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // The right arrow skips the remaining wait and opens the same screen that onFinish
                // would.
                isCanceled = true;

                String text;
                boolean vozVal = sharedPref.getBoolean("voz", true);
                if (vozVal) {
                    text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click, so each stop leads to at most one automatic
            // resume.
            resumeOnStart = false;
            // Resuming by clicking the continue button reuses its whole path: the voice cue,
            // clearing both flags, and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resume. One the user already
        // paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for a tick, so no tick or onFinish runs while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back cannot close the screen directly. It opens the exit
        // dialog and pauses the countdown instead.
        DialogCerrarRutina Dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;

    /**
     * The request registers a test device, and the listener's two callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is never null after onCreate, even when it is hidden for subscribers, so these
        // calls also run for a banner that never loaded an ad.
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
        if ( mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A wrapper whose constructor builds, wires and shows the exit confirmation dialog. It keeps
     * no reference to the dialog beyond the listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside tap dismiss the dialog, which leaves the
            // countdown paused just like the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                public void onClick(View view) {
                    // Marking the screen as cancelled stops any tick still pending, and it also
                    // keeps onStop from marking the countdown for resume.
                    isCanceled = true;

                    finish();
                    // Leaving the routine finishes this screen and opens Clase9ActivityEntreno13.
                    // The voice cue and whistle are not played.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno13.class);
                    startActivity(intent);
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
