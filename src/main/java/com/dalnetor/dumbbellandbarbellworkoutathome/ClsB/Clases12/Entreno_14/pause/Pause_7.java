/*
 * Runs a 60-second rest countdown before one exercise, showing that exercise's title, an animation
 * loaded from assets and, for users without the monthly subscription flag, an ad banner. A
 * CountDownTimer ticking every 100 ms updates a seconds label and a progress bar. The isPaused and
 * isCanceled flags are shared by the timers and every click handler; once either is set, the next
 * tick cancels the timer, and timeRemaining keeps the last running value so the continue button
 * can start a fresh timer from it. When a timer finishes, it can whistle and speak the exercise
 * name, then opens MainActivity7 and calls finishAffinity. onStop interrupts a running countdown
 * and onStart resumes it by clicking the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity{
    /**
     * Name of the private preferences file that holds subscription flags. Whistle and voice
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner so that this device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in seconds. It also scales the progress bar: millis / (duration * 10) gives
     * 0 to 100, so with 60 and 30000 ms left, 30000 / 600 = 50.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every interaction that stops the countdown. isCanceled is set only when leaving the
     * screen. A tick that sees either flag cancels its own timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, and zero until a tick records one. The continue
     * button starts a new timer of this length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id){
        // Ids that were never saved read as false.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value){
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ejercicio atras
        ejercicio0Name = getResources().getString(R.string.barra_m2_12);
        //ejercicio
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        // Asset file read into the GIF view below. The video id travels with the title and
        // description to the detail screen.
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream1 = null;
        try {
            // Reads the whole asset into memory for the GIF view. An IOException leaves the view
            // without an animation, and setup carries on.
            inputStream1 = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream1);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // The info listener sends these local copies to the detail screen.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details sets isPaused. When the user comes back, onStop has seen the flag
        // and left resumeOnStart false, so the countdown stays stopped until continue is pressed.
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is stored as true, the banner is hidden and no ad is
        // requested. Otherwise setUpBottomBanner requests one.
        boolean isSubMonths = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubMonths){
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubBiYears = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubBiYears){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubYears = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubYears){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //textIntro
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_7.this);
        // Countdown length of 60 seconds, parsed from text.
        duration = Integer.parseInt("60");

        // Get references to views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar empties from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize Text to Speech
        ttsManager = new TTSManager();
        // One TTS instance serves every spoken cue on this screen: pause, continue and exercise
        // names.
        ttsManager.init(Pause_7.this);

        // 60 * 1000 = 60000 ms for the first timer.
        long timerDuration = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets isPaused so the countdown stops at its next tick. It stays stopped until
                // continue is pressed.
                new DialogInfoClase9Entreno6(Pause_7.this);
            }
        });

        // Each 100 ms tick either shows whole seconds left and progress, or cancels the timer. A
        // pause therefore takes effect up to one tick late, and timeRemaining keeps the last shown
        // value.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59.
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
                // The whistle and voice settings both default to on when never saved.
                boolean pitoStatus = sharedPref.getBoolean("pito", true);
                if (pitoStatus) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VoiceOver
                boolean vozStatus = sharedPref.getBoolean("voz", true);
                if (vozStatus) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, leaving MainActivity7 in front.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(intent);
                // Turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it. isPaused stops the countdown at its next tick
                // while the dialog is open.
                DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share sent through the system chooser. Opening the chooser pauses the
                // countdown like the other buttons do.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path, also used by onStart. It speaks the continue phrase, restarts the
                // animation, clears both flags and starts a new timer for timeRemaining. For
                // example, paused at 42350 ms, the first new tick shows 42.
                boolean vozStatus = sharedPref.getBoolean("voz", true);
                if (vozStatus) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                //countdown
                isPaused = false;
                isCanceled = false;
                // Shadows the timerDuration from onCreate. Only the remaining time is used here.
                long timerDuration = timeRemaining; // Set the timer duration in milliseconds
                if (countDownTimer != null) {
                    // Cancels the previous timer so that two timers never update the same views at
                    // once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one should be
                // repeated in the other.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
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
                        //VoiceOver
                        boolean pitoStatus = sharedPref.getBoolean("pito", true);
                        if (pitoStatus) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextExercise = ejercicioName;
                            ttsManager.initQueue(nextExercise);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag. The running timer cancels itself on its next tick, and
        // timeRemaining already holds the value continue will resume from.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozStatus = sharedPref.getBoolean("voz", true);
                if (vozStatus) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        // Setting both flags cancels the timer at its next tick and keeps onStop from scheduling a
        // resume. finish, unlike finishAffinity, leaves the activities below in place.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //VoiceOver
                boolean vozStatus = sharedPref.getBoolean("voz", true);
                if (vozStatus) {
                    String nextExercise = ejercicio0Name;
                    ttsManager.initQueue(nextExercise);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause. It gives the same announcement as onFinish but no whistle,
        // and uses finish instead of finishAffinity.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //VoiceOver
                boolean vozStatus = sharedPref.getBoolean("voz", true);
                if (vozStatus) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, even while a countdown the user paused stays
        // paused.
        gifImageView.startAnimation();
        // Resumes through the continue button's handler, so the resume also speaks the continue
        // phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. A pause the user made leaves resumeOnStart
        // false, so it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown while
        // the dialog is open.
        DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner()
    {

        // The request includes the test device id from DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner. A hidden banner receives them too, since it is
        // still assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog. Its constructor builds and shows the dialog, so the instance is
     * not kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog. The countdown stays paused because the
            // caller already set isPaused.
            dialog2.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume. The activity then finishes
                    // and opens Clase12ActivityEntreno14.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(Pause_7.this.getApplicationContext(), Clase12ActivityEntreno14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog without resuming. The countdown continues only through
                    // the continue button.
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

}
