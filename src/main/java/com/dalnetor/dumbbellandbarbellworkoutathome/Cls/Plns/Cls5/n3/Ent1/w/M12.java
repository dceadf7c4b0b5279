/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from assets, and
 * a 45-second countdown drawn on a circular progress bar and a text view, with optional spoken
 * cues. When the countdown ends or the right arrow is tapped it starts P13; the left arrow starts
 * P12. Every timer tick checks the shared flags isPaused and isCanceled and cancels itself if
 * either is set, while timeRemaining keeps the last tick's value so the continue button can build
 * a fresh timer from there. onStop and onStart use resumeOnStart to pause the screen while hidden
 * and resume it on return, and a bottom banner ad loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    /**
     * Named preferences file that holds only the subscription booleans; the voice and whistle
     * settings come from the default shared preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds, fixed at 45 in onCreate. It is multiplied by 1000 for the timer
     * length and by 10 as the progress divisor, so the bar shows a percentage: with 22500 ms left,
     * 22500 / 450 = 50.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Stays null until near the end of onCreate; the button handlers that use it can only run
     * after onCreate returns, when it is already set.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * Set by pause, info, share, close and back; a running timer sees it on its next tick, within
     * about 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good, so that onStop does not arm an automatic
     * resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds reported by the last tick that was not cancelled; the continue handler starts
     * its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was actually running, then consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonVideoTips = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonVideoTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the timer and the GIF; nothing resumes them until
                // continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M12.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name, opened below and also passed to DetailActCls as the "gif" extra.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49) ;
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory because GifImageView takes bytes; if the asset cannot be
        // read the screen still runs, just without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Keys "voz" (spoken cues) and "pito" (whistle) are read here, both defaulting to true
        // when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                // Reset the flags
                isPaused = false;
                isCanceled = false;
                // Reads the remaining time before cancelling the old timer; cancelling it prevents
                // two timers from ticking at once and both reaching onCountdownFinish.
                long remain = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built in onCreate, writing the same
                // fields, so repeated pause and continue keep one consistent countdown.
                countDownTimer = new CountDownTimer(remain, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer is stopped from inside its own tick, which
                        // is why setting a flag is all the pause paths need to do.
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            // Update the textview with the seconds remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the percentage of progress
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Set the progress of the circular progress bar
                            progressBar.setProgress(progress);
                            // Saved on every live tick so a later continue restarts close to where
                            // the countdown stopped.
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the sn_weiter string when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true )){
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true )){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The flag is set after the spoken cue is queued; timeRemaining keeps its last
                // value for the next continue.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps the onStop
                // triggered by finish() below from arming resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true )){
                    String pausa = getResources().getString(R.string.pausa);
                    String audioClip = ejercicioName;
                    // Speaks the pausa string followed by the current exercise name; the right
                    // arrow speaks the next exercise name instead.
                    ttsManager.initQueue(pausa+ audioClip );
                }
                Intent in = new Intent(M12.this, P12.class);
                startActivity(in);
                // Passing 0, 0 suppresses the transition animation between the screens; finish()
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true )){
                    String pausa = getResources().getString(R.string.pausa);
                    String audioClip = ejercicioNext;
                    ttsManager.initQueue(pausa+ audioClip );
                }
                Intent in = new Intent(M12.this, P13.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Show the exit dialog
                M12 mainAct = M12.this;
                // The dialog's constructor builds and shows the dialog itself, so no reference
                // needs to be kept.
                DialogCerrarRutina myDiag = new DialogCerrarRutina(mainAct);

                gifImageView.stopAnimation();
                // The timer stays paused after the dialog closes, unless its exit button ends the
                // screen.
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text through the system chooser; this also pauses the workout.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Initialize the circular progress bar and text view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Set the progress of the circular progress bar to be clockwise
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms; the multiplication stays well within int range.
        long longDuration = duration * 1000;

        // Create a new countdown timer with a 100-millisecond interval
        countDownTimer = new CountDownTimer(longDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Update the textview with the seconds remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the percentage of progress
                    int progress = (int) (millisUntilFinished / (duration*10));

                    // Set the progress of the circular progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the GIF animates again
        // after the screen returns.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags, rebuilds the timer from
            // timeRemaining and speaks the resume cue if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Auto-pauses only a running countdown; a screen the user paused by hand stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Bloquear botón Atras del Telefono
    @Override
    public void onBackPressed() {
        // Show the exit dialog
        M12 mainAct = M12.this;
        // Replaces the default back action, which would finish the screen, with the exit
        // confirmation dialog.
        DialogCerrarRutina myDiag = new DialogCerrarRutina(mainAct);

        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Built inside the inner class so its buttons can set the outer activity's flags and
            // start its next screen.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key closes the dialog and leaves the
            // workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so onStop will not arm an automatic resume.
                    // finishAffinity closes this screen and the screens below it in the task, and
                    // then C5N3E1 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only through the main continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    private void onCountdownFinish() {
        // Clears the bar, because the last tick leaves it at whatever value it last drew.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            // The whistle plays when the "pito" setting is on or has never been set.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true )){
            String pausa = getResources().getString(R.string.pausa);
            String audioClip = ejercicioNext;
            ttsManager.initQueue(pausa+ audioClip );
        }
        // Go on to the next rest screen
        Intent intent = new Intent(this, P13.class);
        // Same destination as the right arrow, so finishing the countdown and skipping ahead lead
        // to the same screen.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad load and close events change nothing on screen.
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
        // The banner exists after onCreate even when it is hidden for subscribers, so it is still
        // paused, resumed and destroyed along with the activity.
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
