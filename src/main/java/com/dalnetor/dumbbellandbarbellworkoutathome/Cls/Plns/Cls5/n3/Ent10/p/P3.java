/*
 * Runs a single timed exercise screen. onCreate loads the exercise's name, description and asset
 * GIF, shows a ten-second countdown and, unless a stored subscription flag is set, a bottom ad
 * banner. A CountDownTimer ticking every 100 ms updates the seconds text and a progress bar and
 * keeps timeRemaining. When it finishes it optionally whistles and speaks the exercise name, then
 * opens M3. Pausing works through the isPaused and isCanceled flags, which make the next tick
 * cancel the timer; the "continuar" handler builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to pause when the screen is left and to resume on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Spoken when the user steps back to M2, while ejercicioName is spoken on finish and on
     * stepping forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;


    public static final String PREF_FILE ="MyPrfDB";
    /**
     * Subscription flags live in their own preferences file opened with mode 0 (private), separate
     * from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a user with no stored subscription is
     * treated as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes the value synchronously, so it is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key,  value).commit();
    }
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;
    /**
     * Set by every pausing action; the running timer notices it on its next tick and cancels
     * itself instead of being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Marks the timer as abandoned for good (leaving the screen or the routine), which also stops
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; ticks after a pause skip this update, so a
     * resume starts from the last value recorded before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running timer, so that the next onStart resumes it; a
     * timer the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is not told about the timer; setting isPaused makes the timer cancel
                // on its next tick, and the user restarts it with "continuar".
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(P3.this);
            }
        });

        // Final copies so the anonymous info listener below can capture them.
        final String titulo;
        final String desc;
        final String gif;
        final String video;

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because the view is fed bytes; if the asset
        // cannot be opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView i = (ImageView)findViewById(R.id.ejer3);
        i.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints it entirely in the red colour.
        i.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",  desc);
                intent.putExtra("gif",  gif);
                intent.putExtra("video",  video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription keys is true; ads are
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else{
                    setUpBottomBanner();
                }
            }
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the sound settings "pito" (whistle) and "voz" (voice), both
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, so durationMillis below is 10000.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the remaining
        // time drops.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long durationMillis = duration*1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing takes effect here, up to one 100 ms tick after the click, and that tick
                // is not recorded in timeRemaining.
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 9900 ms shows "9" and 999 ms shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 turns the remaining milliseconds into a percentage
                    // of the full length: with duration 10 the divisor is 100, so 7300 ms gives
                    // 73.
                    progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)){ SoundPool.playWhistle(getApplicationContext()); }
                if(sharedPref.getBoolean("voz",true)){
                    String msj = ejercicioName;
                    ttsManager.initQueue(msj);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task, so going
                // back cannot return to this countdown; the arrow buttons use finish() and close
                // only this screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown through the flag; the dialog's own
                // buttons never restart it.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, so the countdown does not run on while the system share chooser is
                // in front.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached through performClick from onStart, so an automatic resume speaks
                // this message too.
                if(sharedPref.getBoolean("voz",true)){
                    String msj = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msj);
                }
                gifImageView.startAnimation();
                isPaused = false ;
                isCanceled = false;
                // The remaining time from the last live tick, so the new timer continues where the
                // paused one stopped rather than starting again at ten seconds.
                long durationMillis = timeRemaining;

                // The old timer is cancelled so that only one timer drives the display and only
                // one onFinish launches M3, even if "continuar" is pressed while the timer is
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor still uses the full duration, so the bar continues from
                            // its paused percentage instead of refilling for the shorter timer.
                            progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){ SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msj = ejercicioName;
                            ttsManager.initQueue(msj);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String msj = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msj);
                }
            }
        });

        ImageView buttonEjercicioAnterior = (ImageView)findViewById(R.id.left);
        buttonEjercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the live timer cancels on its next tick and onStop, which
                // runs after finish(), does not mark the screen for resuming.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String msj = ejercicio0Name;
                    ttsManager.initQueue(msj);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonEjercicioSiguiente = (ImageView)findViewById(R.id.right);
        buttonEjercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String msj = ejercicioName;
                    ttsManager.initQueue(msj);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler so resuming after onStop follows the same path as a
            // manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted here. It is cancelled directly
        // because no further ticks are wanted while the screen is hidden, and resumeOnStart
        // records that it should restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * An inner class so its buttons can set the activity's isCanceled flag and finish it. The
     * constructor builds and shows the dialog at once, so creating an instance is enough.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as abandoned so onStop does not arrange a resume, then
                    // leaves the routine for C5N3E10.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the countdown stays paused until
                    // the screen's own "continuar" button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back never leaves directly; it pauses and asks
        // through the dialog.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and both callbacks are empty, so ad events do not
        // affect the screen.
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
        // The banner is paused, resumed and destroyed together with the activity; the null checks
        // cover the case where onCreate never assigned it.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
