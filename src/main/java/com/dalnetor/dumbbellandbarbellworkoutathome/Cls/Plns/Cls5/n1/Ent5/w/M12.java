/*
 * Runs one timed exercise screen within a workout sequence. It shows the exercise name, an
 * animated GIF loaded from assets and a 40-second countdown with a text counter and a progress
 * bar. Two flags, isPaused and isCanceled, are shared by every button handler and by each
 * CountDownTimer's onTick; a timer cancels itself on its next tick once either flag is set.
 * Resuming builds a fresh timer from timeRemaining, the value the last tick stored. When the
 * countdown ends or the right arrow is pressed, the screen moves to P13; the left arrow moves to
 * P12. Voice and whistle cues depend on the "voz" and "pito" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Named preference file holding the subscription flags. It is separate from sharedPref, the
     * default preferences, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * These exercise strings are set once in onCreate; ejercicioNext is the text spoken when
     * moving forward to P13.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Uses the application context with mode 0 (MODE_PRIVATE), so every screen reading PREF_FILE
     * sees the same flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; that result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Both flags are read inside onTick, so setting either stops a running timer at its next tick,
     * within about 100 ms, rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a running timer was interrupted, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It sets the initial timer length and the scale of the progress
     * bar.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonHelp = (ImageView) findViewById(R.id.buttonInfoClases);
        mButtonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown before the info dialog
                // opens.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 dialogInfo = new DialogInfoClases5Nivel1Entreno5(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream imageStream = null;
        try {
            // The GIF is read into memory in full. If opening or reading fails, the IOException is
            // swallowed: no animation appears, but the countdown still runs.
            imageStream = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into locals so the anonymous click listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView herramienta = (ImageView) findViewById(R.id.ejer12);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout bot = (LinearLayout) findViewById(R.id.info);
        bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds. This gives an initial timer of 40000 ms and a progress divisor of 400.
        duration = Integer.parseInt("40");

        // Removes ads as the user subscribed to the ad-free version
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set. In every other case, including
        // when only the biyearly or yearly flag is set, ads are loaded through setUpBottomBanner.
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

        ImageView mButtoncontinuar = (ImageView) findViewById(R.id.continuar);
        mButtoncontinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, so two timers never write to the counter and
                // progress bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts counting from where the last run stopped; for example, with timeRemaining
                // at 25000, the counter resumes at 25 and ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Cancelling from inside onTick is how a pause takes effect; timeRemaining
                        // keeps the value from the previous tick.
                        if(isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                          //Bind UI elements
                          textView.setText(String.valueOf(millisUntilFinished / 1000));
                          int CounterMAX = duration;
                          // Scales the remaining time to the bar: with duration 40, 40000 / 400 =
                          // 100 at the start and 20000 / 400 = 50 at the halfway point, falling
                          // toward 0.
                          int val = (int) (millisUntilFinished / (CounterMAX * 10));
                          progressBar.setProgress(val);
                          timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when "voz" was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String instru = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but always before any click handler
                    // can run.
                    ttsManager.initQueue(instru);
                }
            }
        });

        ImageView mButtonpausa = (ImageView) findViewById(R.id.pausa);
        mButtonpausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String instru = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instru);
                }
                // The timer itself is not cancelled here; it stops at its next tick because
                // isPaused is true.
                isPaused = true;
            }
        });

        ImageView mButtonleft = (ImageView) findViewById(R.id.left);
        mButtonleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer. The spoken text is the pause prefix followed
                // by this exercise's own name, then P12 opens with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instru = getResources().getString(R.string.pausa);
                    String GoTO = ejercicioName;
                    ttsManager.initQueue(instru + GoTO);
                }
                Intent nextIntent = new Intent(M12.this, P12.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mButtonright = (ImageView) findViewById(R.id.right);
        mButtonright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit path as onCountdownFinish, without the whistle or the progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instru = getResources().getString(R.string.pausa);
                    String GoTO = ejercicioNext;
                    ttsManager.initQueue(instru + GoTO);
                }
                Intent nextIntent = new Intent(M12.this, P13.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Button = (ImageView) findViewById(R.id.buttonClose);
        Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself when it is constructed; the workout stays paused while
                // it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then opens the system chooser to share the store link as plain
                // text.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // TTS is initialized before the first timer starts, so a voice cue requested by a button
        // finds the manager ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of 40000 ms with a tick every 100 ms; this instance is also stored in
        // countDownTimer so that onStop can cancel it.
        final long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {

            //This is your CountDownTimer it will automaticaly call onTick and onFinish

            @Override
            public void onTick(long millisUntilFinished) {

                // The same pause logic as the continue button's timer, so either instance stops
                // when a flag is set.
                if(isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    //Bind UI elements
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int CounterMAX = duration;
                    int val = (int) (millisUntilFinished / (CounterMAX * 10));
                    progressBar.setProgress(val);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start(); //Do not forget to start it
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. The first time, resumeOnStart is false, so only
        // the GIF restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after returning to the screen rebuilds the
            // timer from timeRemaining and plays the same voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the timer was running. A timer the user had already paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the exit
        // confirmation and pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Moves on to the next exercise when the countdown is finished.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar above 0, so it is cleared explicitly.
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String instru = getResources().getString(R.string.pausa);
            String Previo = ejercicioNext;
            ttsManager.initQueue(instru + Previo);
        }
        // Advances to the next step, P13, and finishes this screen so that Back does not return to
        // a completed exercise.
        Intent nextIntent = new Intent(M12.this, P13.class);
        startActivity(nextIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load Ads into Banner Ads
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
     * Does all of its work in its constructor; callers create an instance only to show the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or an outside tap dismisses the dialog, and the workout then
            // stays paused until the user presses continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            // Marks the workout as cancelled so that no timer tick proceeds.
                            isCanceled = true;
                            // finishAffinity closes this screen and the activities below it in the
                            // task that share its affinity; the workout's overview screen, C5N1E5,
                            // then starts.
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), C5N1E5.class));
                        }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against onResume running when the banner was never found.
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
        // Releases the ad view's resources when the screen is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
