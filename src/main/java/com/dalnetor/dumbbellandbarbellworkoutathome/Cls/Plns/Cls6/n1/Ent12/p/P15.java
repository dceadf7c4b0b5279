/*
 * Runs a 65-second countdown screen that comes before one exercise in a workout sequence. It shows
 * the exercise title and an animated GIF, and it counts down on a text view and a progress bar. At
 * zero it can play a whistle and speak the exercise name, then it opens M15 and closes the task's
 * stack. The click handlers, the lifecycle callbacks and the timer ticks all share two flags,
 * isPaused and isCanceled: handlers only set the flags, and the running timer cancels itself on
 * its next tick. Resuming always builds a new timer from timeRemaining, while the arrows jump to
 * M14 or M15 and a banner ad loads unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity. The timer, speech manager and GIF view are created in onCreate, and
 * every later callback uses them, so onStart and onStop depend on onCreate having run first.
 */
public class P15 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding subscription flags, keyed by the ids from
     * SubsActivity. It is separate from the default preferences that sharedPref reads.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, and using the application context means every caller reaches
     * the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a fresh install counts as unsubscribed and shows
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously on the calling thread, unlike apply, and blocks until the value
     * is stored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * ejercicio0Name is spoken when moving back to M14; ejercicioName is the title and is spoken
     * when moving forward or when the countdown ends.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    /**
     * Countdown length in seconds; the progress formula also uses it as its divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a countdown that was still running, so onStart resumes it;
     * a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, which restarts only through the
                // continue view.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno12 dialogInfoClases = new DialogInfoClases6Nivel1Entreno12(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // The GIF is read from the app's assets by this file name; the video value is only passed
        // on to the detail screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory as bytes; if the asset cannot be opened, the view
        // stays empty and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all its visible pixels in the red colour,
        // marking this step as the current one.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the detail screen opens makes the ticks cancel while that screen
                // is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 65 seconds, so startTime below is 65000 ms.
        duration = Integer.parseInt("65");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's filled part is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is initialised with this activity before any initQueue call.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown for the exercise; when it ends the next screen is opened
        long startTime = duration * 1000;
        // Pausing works through flags: each tick checks isPaused/isCanceled and cancels itself,
        // which takes effect within one 100 ms tick.
        countDownTimer = new CountDownTimer(startTime, 100) {
            // Worked example: progress is millisUntilFinished / 650. At 65000 ms that gives 100,
            // at 32500 it gives 50, and below 650 it gives 0. The seconds text truncates, so 64999
            // shows 64 and the last second shows 0.
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Order matters: sounds first, then the bar resets, then M15 opens with no transition
            // animation. finishAffinity closes this activity and the ones below it in the task, so
            // Back from M15 does not return here.
            public void onFinish() {//COMIENZA LA CLASE
                // Both "pito" and "voz" count as on when never set.
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                if(playWhistle) SoundPool.playWhistle(getApplicationContext());
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the flag stops the timer
                // while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through a system chooser; the
                // countdown stays paused afterwards.
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                mIntent.putExtra(
                        Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(mIntent, "Share with"));
            }
        });

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a resume phrase before the countdown restarts, when voice is on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                long remainingTime = timeRemaining;
                // A new timer replaces the paused one, which is cancelled first; it keeps the same
                // tick and progress rules.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar carries on from where it
                // stopped. For example, 30000 ms left gives 30000 / 650 = 46.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: whistle and speech, then M15, then the stack
                    // is closed.
                    public void onFinish() {//COMIENZA LA CLASE
                        boolean playWhistle = sharedPref.getBoolean("pito", true);
                        if(playWhistle) SoundPool.playWhistle(getApplicationContext());
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if(voz) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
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
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer stops on its next tick, and timeRemaining
                // keeps the value from the last live tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps
                // onStop from marking it for resume.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish, rather than finishAffinity, leaves the activities below this one in
                // place.
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left arrow but moves forward, speaking the current exercise's name
                // and opening M15.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen returns to the foreground, including the first
        // start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue view's own handler, so it rebuilds the timer from
            // timeRemaining and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked. Cancelling here stops it at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the close dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and no reference to it is kept. Its buttons act
     * on the outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside touch dismiss it without leaving the
            // routine.
            dialog.setCancelable(true);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont= (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the countdown stays paused until the
            // continue view on the main screen is used.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so no further tick runs, then the plan
                    // screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Device id passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {

        // Request a Banner Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The ad request starts before the listener is attached; both listener callbacks do
        // nothing.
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
        // The banner's lifecycle follows the activity, and the null checks skip this when no
        // banner view was found.
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is not in the foreground.
        if(mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner with the activity releases its resources.
        if(mBottomBanner != null) mBottomBanner.destroy();
    }

}
