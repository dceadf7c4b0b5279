/*
 * Shows a 70-second rest countdown before the next giant-set exercise, with that exercise's title,
 * looping GIF and a banner ad, then opens the next workout screen when time runs out. onCreate
 * wires everything up. A countdown timer updates the number and progress bar and records the time
 * left, while the pause, info, share and close actions only raise the isPaused flag, which the
 * timer checks on its next tick to stop itself. The continue action replaces the timer with a new
 * one started from the stored time left, and onStop/onStart use resumeOnStart to pause and resume
 * automatically around leaving the screen. Whistle and spoken cues follow two boolean settings in
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Set by every pause-like action. The running timer reads it on each tick and cancels itself,
     * so pausing never touches the timer object directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for good (back, skip, exit dialog). Together with isPaused it
     * keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick, which continue restarts from. It stays 0 until
     * the first tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running timer, so onStart knows to resume it; a pause made by
     * the user leaves it false.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * A preferences file separate from the default one used for the whistle and voice settings; it
     * holds the subscription flags.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 keeps the file private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes the change before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemName, isSubscribed).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The previous exercise's name is spoken only by the back action; the strings below
        // describe the upcoming exercise shown on this pause screen.
        ejercicio0Name = this.getResources().getString(R.string.man_m2_8);
        ejercicioName = this.getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";
        // Final copies so the info listener can pass them as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final TextView titulo2 = findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            // Carga el GIF desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Configura el GIF en el GifImageView
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView backImg = (ImageView)findViewById(R.id.ejer22);
        backImg.setImageResource(R.drawable.ic_ejercicios);
        backImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView myImage = findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_b_02);

        LinearLayout infoG = findViewById(R.id.info);
        infoG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before starting the detail screen means onStop finds isPaused already
                // set, so on return the countdown stays paused until continue is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag decides the branch. When it is set, the banner is hidden, and the
        // biyearly and yearly checks inside only hide it again. When it is not set, an ad is
        // requested whatever the other flags hold.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribe){
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribe1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribe1){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribe2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribe2){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView ti = (TextView)findViewById(R.id.textPausa);
        ti.setText(R.string.preparate);

        // Initialize the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed duration in seconds
        duration = Integer.parseInt("70");

        // Initialize the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        // Initialize the text view
        textView = findViewById(R.id.timer);

        // TTS
        this.ttsManager = new TTSManager();
        // Initialised once here and reused by every spoken cue on this screen.
        this.ttsManager.init(this);

        // Start the countdown timer
        long startTime = duration * 1000;
        ImageView buttonGuia = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonGuia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so the reference isn't
                // kept.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_22.this);
            }
        });
        // The 100 passed with the start time is used as the tick step in milliseconds. Progress is
        // millis / (duration * 10): with 70 seconds, 70000 / 700 = 100 at the start and 35000 /
        // 700 = 50 halfway, so the bar runs from 100 down to 0. The text shows whole seconds, e.g.
        // 34999 ms shows 34.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how every pause takes effect; timeRemaining
                // keeps the value from the previous live tick.
                if (isPaused || isCanceled) {
                    // If the timer is paused or canceled, stop the timer.
                    cancel();
                } else {
                    // Update the text view with the remaining time.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time in the timeRemaining variable.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true when never stored, so by default the whistle plays
                // and the next exercise is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the exercise that is about to begin.
                    final String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                // Set the progress bar to 0.
                progressBar.setProgress(0);
                // Navigate to the next activity.
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, not just this screen.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stops on its next tick while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the other side actions, so the countdown doesn't run out while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome" ;
                sendIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Restart progress
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    // The resume cue is also spoken when onStart resumes automatically through
                    // performClick.
                    final String reset = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reset);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Restarts from the last stored tick; if no tick has run yet, timeRemaining is
                // still 0. Progress is still divided by the full duration, so the bar continues
                // from where it stopped, e.g. 30000 ms left gives 30000 / 700 = 42.
                long startTime = timeRemaining;
                // The old timer is cancelled before it is replaced, so it doesn't keep driving the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one has to be made
                // to the other as well.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // If the timer is paused or canceled, stop the timer.
                            cancel();
                        } else {
                            // Update the text view with the remaining time.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining time in the timeRemaining variable.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        // Set the progress bar to 0.
                        progressBar.setProgress(0);
                        // Navigate to the next activity.
                        Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pause progress
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick and leaves
                // timeRemaining for continue.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String pausite = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausite);
                }
            }
        });

        // Back
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String prev = ejercicio0Name;
                    ttsManager.initQueue(prev);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the countdown's end, so only this screen is closed.
                finish();
            }
        });

        // Skip ahead
        ImageView skipAhead = (ImageView) findViewById(R.id.right);
        skipAhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Skipping goes straight to the screen the countdown would reach when it finishes.
                final String ahead = ejercicioName;
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ahead);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue action, so the resume cue is spoken and a new timer starts from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request.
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
    @Override
    public void onResume() {
        super.onResume();

        // The ad view's resume, pause and destroy follow the activity's lifecycle; the null checks
        // cover the field not being assigned.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows the exit confirmation dialog from its constructor, so creating an instance
     * is all that callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside also dismisses it, like the close and continue
            // buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays paused until the
                    // continue icon on the screen is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so onStop won't schedule a resume, then closes
                    // it and opens the routine's main screen.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                    startActivity(i);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as closing: the countdown stays paused until continue on the screen is
                    // tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
