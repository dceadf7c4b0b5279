/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a number and a progress bar, then
 * plays a whistle, speaks the exercise name according to the default preferences and moves on to
 * M9. The shared flags isPaused and isCanceled steer every countdown: click handlers and lifecycle
 * methods set them, and the running timer cancels itself at its next tick when either is true.
 * Resuming builds a fresh timer from timeRemaining, the value stored by the last running tick.
 * Subscription flags in a private preference file decide whether a banner ad is loaded, and the
 * banner follows the activity's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private file holding subscription flags; it is separate from the default shared
     * preferences read for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Returns false for an itemId that was never stored.
        return getPreferenceObject().getBoolean(itemId, false);

    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also scales the progress so the bar runs from 100 down to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continuar handler restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //b1
        ImageView imageButtonInfo = findViewById(R.id.buttonInfoClases);
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Stop
                gifImageView.stopAnimation();
                // Marking the screen paused makes the running timer cancel itself on its next tick
                // while the info dialog is open.
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno14(P9.this);
            }
        });

        //ejer
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset name opened below; the video value is only forwarded to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        //title
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array.
        try {
            //getting bytes from assets through InputStream
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //ejer
        ImageView image =  findViewById(R.id.ejer9);
        image.setImageResource(R.drawable.ic_ejercicios);

        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //b2
        ImageView show_image =  findViewById(R.id.image);
        show_image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btnDetailEntrenos = findViewById(R.id.info);
        // Pauses like the other buttons, then hands title, description, GIF name and video to
        // DetailActCls under the keys titulo, desc, gif and video.
        btnDetailEntrenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Stop
                gifImageView.stopAnimation();
                isPaused = true;

                // Create new Intent
                Intent intent = new Intent(P9.this, DetailActCls.class);
                // Create a bundle object
                Bundle b = new Bundle();
                b.putString("titulo", titulo);
                b.putString("desc", desc);
                b.putString("gif", gif);
                b.putString("video", video);
                intent.putExtras(b);
                startActivity(intent);

            }
        });

        // Initialise the AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the outcome: when it is true the banner is hidden, and
        // the nested checks only hide it again; otherwise an ad is loaded into it.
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

        //Init
        TextView timer = findViewById(R.id.textPausa);
        timer.setText(R.string.preparate);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds; sharedPref is not consulted for it.
        String tiempoPausa = "40";
        duration = Integer.parseInt(tiempoPausa);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With a duration of 40 this is 40000 ms, ticked at an interval of 100.
        long millisInFuture = duration * 1000;
        long scheduleCountDown = 100;

        countDownTimer = new CountDownTimer(millisInFuture, scheduleCountDown) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the share of time left in percent: with 40 s, 20000 ms left gives
                // 20000 / (40 * 10) = 50. The text truncates to whole seconds, so 12900 ms shows
                // 12.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause handlers never cancel the timer themselves; this branch does, so a
                    // pause takes effect within one tick and timeRemaining keeps the last running
                    // value.
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);

                // Jump to next activity
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so going back from M9 does not return here.
                finishAffinity();
            }
        }.start();

        //Close
        ImageView close = findViewById(R.id.buttonClose);
        // Shows the close confirmation and pauses; the countdown stays halted while the dialog is
        // open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P9.this);

                //Stop
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses, then sends plain text through a chooser so the user picks the target app.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Stop
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar Button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                // Both flags are cleared before the new timer exists, because its first tick would
                // otherwise cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored remaining time; if the pause came before any tick
                // ran, timeRemaining is still 0 and the new countdown starts from 0.
                long millisInFuture = timeRemaining;
                long scheduleCountDown = 100;

                // Cancelling the old timer keeps repeated taps from leaving two countdowns
                // updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, scheduleCountDown) {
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

                        //Voice
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);

                        // Jump to next activity
                        Intent intent = new Intent(P9.this, M9.class);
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
            public void onClick(View view) {

                //Stop
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself at its next tick, and continuar
                // resumes from timeRemaining.
                isPaused = true;

                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        //Anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled also makes any further tick cancel the timer while this screen moves
                // back to M8.
                isCanceled = true;

                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Next
        ImageView next = findViewById(R.id.right);
        // Skips the time left and goes straight to M9, the same target as onFinish, but closes
        // only this activity with finish() rather than finishAffinity().
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate; the countdown
        // resumes only when onStop set resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming speaks its cue and rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resumption; one the user paused or cancelled
        // stays halted after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back navigation: the activity closes only through the dialog's exit
        // button, and the countdown pauses meanwhile.
        new DialogCerrarRutina(this);

        //Stop
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows a title-less confirmation dialog; instances are created
     * only for that effect and are not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it the same way the close and continue buttons
            // do.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays halted until the activity's
            // continuar view is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Stop
                    isCanceled = true;

                    finish();
                    // finish() comes first, then C5N3E14 is started through the application
                    // context.
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));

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
        // The built request registers DEVICE_ID as a test device with the ads library before
        // loading.
        AdRequest adBottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBottomRequest);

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
        // guard calls made before onCreate assigned it.
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) mBottomBanner.destroy();
    }
}
