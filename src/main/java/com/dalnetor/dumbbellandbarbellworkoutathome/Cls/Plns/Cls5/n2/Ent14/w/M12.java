/*
 * Runs one timed exercise step of a workout. It shows the exercise name, a muscle image and an
 * animated GIF read from assets, then counts down 35 seconds with a progress bar, a seconds label
 * and optional spoken cues. A CountDownTimer ticking every 100 ms records the time left in
 * timeRemaining. Pausing sets isPaused so that the next tick cancels the timer, and Continue
 * builds a new timer from timeRemaining. When the count ends, or the right arrow is pressed, P13
 * opens and this activity finishes; the left arrow opens P12 instead. Subscription flags in a
 * private preference file decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Name of the preference store that holds only the subscription flags. Voice and whistle
     * settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Length of the step in seconds. It sets the starting milliseconds of the first timer and is
     * the divisor that turns milliseconds into progress.
     */
    private int duration;
    /**
     * Every tick checks isPaused and isCanceled; if either is true, that tick cancels the timer.
     * Only the Continue button clears them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick while running, and the starting point for Continue. It
     * stays 0 until the first running tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled once in onCreate. ejercicioName is spoken when going back, and ejercicioNext is
     * spoken when moving on or when the count ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Methods for getting the pref object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 makes the store private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Methods for getting the shared pref edit object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Methods for reading the pref data subscribe items
     *
     * @param key_name Preference key to read from the file
     */
    public boolean getSubscribeItemValueFromPref(String key_name) {
        SharedPreferences pref = getPreferenceObject();
        // An unknown key reads as false, so a flag that was never saved means not subscribed.
        return pref.getBoolean(key_name, false);
    }

    /**
     * Methods for writing data to the pref file against subscribe key
     *
     * @param key_name Preference key to write the value into the file
     */
    public void saveSubscribeItemValueToPref(String key_name, boolean key_value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key_name, key_value);
        // commit writes the value before returning, so a later read sees it.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the count, but does not resume either; the user
                // must press Continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z45);

        ImageView muscleGroup = (ImageView) findViewById(R.id.image);
        muscleGroup.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. On IOException the view gets no frames and
            // the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the click listener below can capture them.
        final String titulomandar = ejercicioName;
        final String descmandar = ejercicioDesc;
        final String gifmandar = ejercicioGif;
        final String videomandar = ejercicioVideo;

        ImageView tool = (ImageView) findViewById(R.id.ejer12);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulomandar);
                intent.putExtra("desc", descmandar);
                intent.putExtra("gif", gifmandar);
                intent.putExtra("video", videomandar);
                startActivity(intent);
            }
        });


        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true. The biyearly and yearly checks
        // run only inside that branch and set the same GONE state. When the monthly flag is false,
        // the ad is loaded whatever the other flags hold.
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


        ImageView buttonContinue = findViewById(R.id.continuar);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick. Any earlier timer is cancelled first so
                // that two timers never tick together and overwrite timeRemaining.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns milliseconds left into a percentage of duration. With duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue unless voice is switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(speech);
                }
            }
        });


        ImageView buttonPause = findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(speech);
                }
                // The running timer sees this flag on its next tick and cancels itself, keeping
                // timeRemaining at the last value.
                isPaused = true;
            }
        });


        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick instead of updating the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.pausa));
                    String name = ejercicioName;
                    // The spoken text is the pause phrase followed by this exercise's name.
                    String speech = text + name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                // Passing 0 for both animations swaps screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.pausa));
                    String name = ejercicioNext;
                    // Unlike the left arrow, this speaks the name of the next exercise.
                    String speech = text + name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens while the count is paused. If the dialog is dismissed, the
                // count stays paused until Continue is pressed.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the shrinking progress drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners, which is enough, because clicks and the timer's first call
        // can only reach ttsManager after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds gives 35000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restores a count that onStop interrupted by clicking Continue, which rebuilds the timer
        // from timeRemaining. The flag is cleared first so the restore happens once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is stopped and marked for resume. One already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit dialog instead of leaving the screen, and
        // pauses the count.
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the step: resets the bar, plays the whistle and speaks the next exercise if those
     * settings allow, then replaces this screen with P13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = (getResources().getString(R.string.pausa));
            String name = ejercicioNext;
            String speech = text + name;
            ttsManager.initQueue(speech);
        }

        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device, then starts loading it into the
        // banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}


            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard these lifecycle calls for when mBottomBanner is unset; onCreate
        // assigns it.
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


    /**
     * Exit confirmation dialog built and shown in its constructor. It reads and changes the outer
     * activity's state through the inner-class reference.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancellable dialog can also be closed by Back or by touching outside, with the
            // same effect as the close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Marks the count cancelled, then finishAffinity closes this activity and
                    // those beneath it in the task before C5N2E14 is started as the new screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                }
            });


            // Like the close icon, this only dismisses the dialog. isPaused stays true, so the
            // count remains stopped until the Continue button on the screen is pressed.
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
