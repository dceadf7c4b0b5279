/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from assets and
 * a 35-second countdown with a progress bar, and it speaks cues by text-to-speech while the "voz"
 * preference is on. The buttons and the lifecycle callbacks share a pause flag and a cancel flag,
 * and the countdown stops itself on its next tick once either flag is set. The continue button
 * then starts a new timer from the milliseconds the last tick stored. When the countdown ends, or
 * the right arrow is tapped, the screen moves on to Pause_22; the left arrow opens Pause_21, and
 * the exit dialog returns to Clase12ActivityEntreno9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity
{
    /**
     * Exercise data is set in onCreate. The first four values are passed to the detail screen, and
     * the next-exercise name is spoken when leaving for Pause_22.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Setting either flag does not stop the timer at once. The next onTick, up to 100 ms later,
     * sees the flag and cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written on every running tick. It keeps the last value from before a pause, so a restart
     * resumes from there rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, so that onStart resumes it automatically
     * after the activity comes back to the foreground.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It is the divisor for the progress value, so it must not
     * be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static  final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags are kept in their own private preferences file (mode 0), apart from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that has never been saved, so an unknown item counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemIdKey) {
        return getPreferenceObject().getBoolean(itemIdKey, false);
    }

    /**
     * Uses commit, which writes synchronously, so a read made right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String itemIdKey, boolean value) {
        SharedPreferences.Editor prefsPrivateEditor = getPreferenceEditObject();
        prefsPrivateEditor.putBoolean(itemIdKey, value);
        prefsPrivateEditor.commit();
    }


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise is fixed by resource IDs and an asset file name, not by data from an
        // intent.
        ejercicioName = this.getResources().getString(R.string.man_m2_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = this.getResources().getString(R.string.man_m8_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read fully into a byte array before it is handed to the view. If the asset
        // cannot be opened, the view is left without an image and setup goes on.
        try {
            //Open an InputStream
            InputStream inputStream = getAssets().open(ejercicioGif);

            //Get the bytes from the InputStream
            byte[] bytes = IOUtils.toByteArray(inputStream);

            //Set the bytes of the GIF and start the animation
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //This shouldn't happen although it's a good idea to handle this
        }

        // Final copies of the values, so that the anonymous click listener below can use them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView iconito = (ImageView) findViewById(R.id.ejer21);
        iconito.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen sets the pause flag, so the countdown stops. It stays stopped
        // after the user returns: onStop does not arm the auto-resume while paused, so only the
        // continue button restarts it.
        LinearLayout i = (LinearLayout) findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ir = new Intent(MainActivity21.this, DetailActCls.class);
                ir.putExtra("titulo", titu);
                ir.putExtra("desc", des);
                ir.putExtra("gif", g);
                ir.putExtra("video", v);
                startActivity(ir);
            }
        });

        // Default preferences hold the user settings read later, "voz" for speech and "pito" for
        // the whistle, and both count as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        duration = Integer.parseInt(time);
        // Pauses the workout and then builds the info dialog with this activity as its context.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 dialog = new DialogInfoClase16(MainActivity21.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is false, the banner is set up whatever the
        // biyearly or yearly flags hold, and when it is true, every branch hides the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User is subscribed
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // User does not subscribe
            setUpBottomBanner();
        }

        // Continue clears both flags, then replaces any existing timer with a new one built from
        // timeRemaining. The old timer is cancelled first so that two timers never tick at once.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;

                long milis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 so that the value runs as a percentage of
                            // the full time: with duration 35, 35000 / 350 = 100 at the start and
                            // 17500 / 350 = 50 halfway through. When resuming, the same
                            // full-length divisor keeps the bar continuous.
                            int intPart = (int)(millisUntilFinished/(duration*10) );
                            progressBar.setProgress(intPart);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken only when the voice setting is on. ttsManager is created at the end of
                // onCreate, so it already exists by the time any tap is handled.
                if(sharedPref.getBoolean("voz",true))
                {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        // Pause sets only the pause flag, leaving timeRemaining as the last tick wrote it, so
        // continue can resume from that point.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true))
                {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        // Both flags are set before finish, so that the running timer cancels itself on its next
        // tick rather than calling onCountdownFinish after the activity has closed.
        ImageView backpause = (ImageView) findViewById(R.id.left);
        backpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String lastExercise = ejercicioName;
                    ttsManager.initQueue(toSpeak + lastExercise);
                }
                Intent backpause = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(backpause);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips ahead to the same screen that the countdown's natural end opens, and announces the
        // next exercise rather than the current one.
        ImageView nextpause = (ImageView) findViewById(R.id.right);
        nextpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String lastExercise = ejercicioNext;
                    ttsManager.initQueue(toSpeak + lastExercise);
                }
                Intent backpause = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(backpause);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Closing only pauses the workout and asks for confirmation. Dismissing the dialog leaves
        // the pause flag set, so the user must tap continue to go on.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the workout before the system chooser takes the foreground.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sentIntent = new Intent();
                sentIntent.setAction(Intent.ACTION_SEND);
                sentIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sentIntent.setType("text/plain");
                startActivity(Intent.createChooser(sentIntent,"Share with"));
            }
        });

        // initialze progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by half a turn, so it shrinks from the opposite side as the
        // value falls toward 0.
        progressBar.setRotation(180f);

        //initialize and set text to speech
        textView = (TextView) findViewById(R.id.timer);

        // Created after all the listeners are registered, but before the first timer starts; no
        // tap can be handled until onCreate has returned.
        ttsManager  = new TTSManager();
        ttsManager.init(MainActivity21.this);

        // First countdown: 35 seconds in 100 ms ticks. Its tick logic is the same as the continue
        // button's, so a change to one must be made in the other too.
        long milis = duration * 1000;
        countDownTimer = new CountDownTimer(milis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int intPart = (int)(millisUntilFinished/(duration*10) );
                    progressBar.setProgress(intPart);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * onStart also runs after onCreate. There resumeOnStart is still false, so only the animation
     * starts and the already-running timer is left alone.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the restart also speaks the
            // continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is stopped and marked for auto-resume. One the
     * user had paused stays paused when the activity returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave the screen straight away. It pauses and shows the same exit confirmation
     * as the close button.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(MainActivity21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs once when the timer reaches zero without having been cancelled. It resets the bar,
     * plays the optional whistle and spoken cue, and then replaces this activity with the next
     * pause screen.
     */
    private void onCountdownFinish()
    {
        // reset progress bar
        progressBar.setProgress(0);
        // play beep sound
        if(sharedPref.getBoolean("pito",true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        // text to speech
        if(sharedPref.getBoolean("voz",true)) {
            // user wants voice instructions
            String toSpeak = getResources().getString(R.string.pausa);
            String lastExercise = ejercicioNext;
            ttsManager.initQueue(toSpeak + lastExercise);
        }

        // start next activity
        Intent next = new Intent(MainActivity21.this, Pause_22.class);
        startActivity(next);
        overridePendingTransition(0,0);
        finish();
    }
    /**
     * All the work is in the constructor: it builds, wires and shows the dialog, so creating the
     * object is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // No title and a transparent window background, so only the custom layout shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss the dialog. The workout
            // stays paused until the activity's own continue button is tapped.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets the cancel flag so the stopped timer cannot finish later. It then opens
            // the routine screen and finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    Intent ir = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);
                    startActivity(ir);
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest );
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * The banner is null only if the layout lacks it. Otherwise it is paused and resumed with the
     * activity.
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

    /**
     * Destroys the banner when the activity is destroyed. The TTS manager and the GIF view are not
     * released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
