/*
 * Runs a 70-second countdown pause screen before the next exercise, showing that exercise's title,
 * an animated GIF loaded from assets and a progress bar and seconds readout that count down
 * together. The two flags isPaused and isCanceled are shared by every button, the lifecycle
 * callbacks and the timer: any handler that sets either one makes the running timer cancel itself
 * on its next tick, and timeRemaining holds where it stopped. The continue button builds a fresh
 * timer from timeRemaining. When a timer finishes it can whistle and speak, then opens
 * MainActivity13 and finishes this task's stack. The left and right buttons jump straight to
 * MainActivity12 or MainActivity13, and the bottom banner loads only when none of three
 * subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen's state lives in fields rather than in the timer so that a replacement timer can take
 * over from where the cancelled one stopped.
 */
public class Pause_13 extends AppCompatActivity {
    /**
     * Banner view, hidden for subscribers; the lifecycle overrides below forward pause, resume and
     * destroy to it.
     */
    private AdView mBottomBanner;

    /**
     * Spoken when moving back to MainActivity12, while ejercicioName is spoken when moving forward
     * or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created and initialised in onCreate and then only used to queue spoken strings.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the countdown; onTick cancels the timer when it sees
     * it, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;

    /**
     * Countdown length in seconds; besides setting the start time it is the divisor that turns
     * milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisecond value shown by a tick; the continue button restarts from it, so a pause
     * loses at most the 100 ms since that tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it stopped a running countdown, so that onStart restarts it on return.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice in setUpBottomBanner so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags are read from the "MyPrfDB" store, while the sound and voice switches
     * come from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously and returns only after the write completes.
     */
    public void saveSubscribeItemValueToPref (String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait in code, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The previous and current exercise names come from string resources so speech and title
        // follow the device language.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        // The GIF is an asset file name shared by this screen's animation and the detail screen
        // extra below.
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened the image simply stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Highlights this step's icon in red within the layout's row of step icons.
        ImageView imageView = findViewById(R.id.ejer13);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView00 = findViewById(R.id.image);
        imageView00.setImageResource(R.drawable.clases_b_02);

        // Final copies are needed because the anonymous click listener captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout00 = findViewById(R.id.info);
        linearLayout00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DESCRIPCION EJERCICIO
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick while the detail screen is open; the user
                // resumes with the continue button.
                isPaused = true;  // actualiza el valor de isPaused
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /////ADMOB
        // Load an ad into the AdMob banner view.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags being true hides the banner; only when
        // all three are false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textView2 = findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 70 here.
        String delay = "70";
        duration = Integer.parseInt(delay);

        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation makes the draining bar shrink toward the opposite end from its
        // default direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long; 70 * 1000 = 70000 fits easily.
        long millisInFuture = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        //INFORMACION PASO
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; the countdown stays stopped after
                // it closes until continue is pressed.
                new DialogInfoGiantSet(Pause_13.this);
            }
        });

        // Ticks every 100 ms; this first timer and the one built by the continue button have
        // identical tick and finish logic, so a change to one must be made to both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Interrupting is done by polling the flags here instead of cancelling at each
                // button, so the timer stops within one tick of any flag change.
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else {
                    // Integer division truncates, so 34999 ms remaining shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 700 maps 70000 ms to 100 and 35000 ms to 50, so
                    // the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle ("pito") and the voice ("voz") default to on when the user has
                // never set them.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity13 does not return to this pause.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = this.findViewById(R.id.buttonClose);
        //DIALOG CERRAR RUTINA
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog instance is not kept; creating it is enough to show it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = this.findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown, so it does not run out while the chooser is
                // open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = this.findViewById(R.id.continuar);
        //CONTINUAR
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }
                // Restarts the animation that every pausing handler stopped.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer runs for only the remaining time, while progress still divides by
                // the full duration, so the bar resumes at the same level; e.g. 35000 ms left
                // restarts at 50.
                long millisInFuture = timeRemaining;
                // Cancelling first keeps two timers from running at once if continue is pressed
                // while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer becomes the one onStop cancels and onTick checks, since
                // it is stored back in the same field.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausing only sets the flag and stops the animation; the timer notices on its next tick
        // and keeps timeRemaining.
        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        ImageView left = this.findViewById(R.id.left);
        //RETROCEDER
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick, and keeps
                // onStop from arranging an automatic resume once this screen is left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }
                // Plain finish here leaves the rest of the back stack in place, unlike the
                // countdown's finishAffinity.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping ahead goes to the same screen the countdown would have opened, without the
        // whistle.
        ImageView right = this.findViewById(R.id.right);
        //AVANZAR
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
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
        // Runs on first launch too, when resumeOnStart is still false and only the animation
        // starts.
        gifImageView.startAnimation();
        // Replays the continue button so a countdown stopped by onStop resumes from timeRemaining
        // with the same speech and animation.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one paused by the user
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Shown from its constructor; closing or continuing only dismisses it, leaving the countdown
     * paused, and the exit button leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses it, with the same effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so onStop does not mark the countdown for resume on the
                    // way out.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Called only for non-subscribers, from onCreate.
     */
    private void setUpBottomBanner() {
        // Create an ad request; test ads are served on the listed test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so the banner just shows whatever ad loads.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The null check keeps these callbacks from failing if onCreate ended before the banner
        // view was found.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
