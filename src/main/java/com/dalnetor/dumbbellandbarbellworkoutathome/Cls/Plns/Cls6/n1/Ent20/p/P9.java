/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF from assets, counts down 40 seconds with a progress bar and a seconds label, then opens M9
 * and finishes. The pause, continue, info, share, close and arrow controls all steer the same
 * countdown through the shared isPaused and isCanceled flags, and each running timer checks them
 * on every tick and cancels itself once either is set. Continuing builds a fresh timer from
 * timeRemaining, the value the last running tick stored, and onStop and onStart reuse that path to
 * halt and resume a running countdown. A bottom banner ad is requested only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity locked to portrait; the left and right arrows jump straight to M8 and M9 without
 * waiting for the countdown.
 */
public class P9 extends AppCompatActivity {


    /**
     * Handed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set once in onCreate from string resources and fixed asset and video values; ejercicioName
     * is both the title and the text queued on finishing or skipping right, ejercicio0Name the
     * text queued on skipping left.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * isPaused is set by every control that halts or leaves the screen, isCanceled only by the
     * arrows and the exit dialog; each timer's onTick checks both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar starts its new timer from
     * this value, so a countdown stopped at 23400 ms resumes from 23400.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes that case but leaves a
     * countdown the user had paused still paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "pito" and "voz" switches; both read as true when never
     * written.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private int duration;

    private TextView textView;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    private AdView mBottomBanner;

    /**
     * Separate preference file for the subscription flags that decide the banner in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit writes synchronously, so the value is stored when the call returns; its boolean
     * result is dropped.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the info dialog pauses the countdown; it stays paused after the dialog
                // closes until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Markers ejer11 to ejer15 are hidden for this step; ejer9 is highlighted further down.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable GIF asset is swallowed, leaving the image empty while the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // SRC_IN paints every opaque pixel of the icon with colorRojo while keeping its alpha,
        // marking this step among the markers.
        ImageView image9 = findViewById(R.id.ejer9);
        image9.setImageResource(R.drawable.ic_ejercicios);
        image9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image0 = findViewById(R.id.image);
        image0.setImageResource(R.drawable.clases_06);

        // Local copies captured by the click listener below and sent to DetailActCls as the extras
        // titulo, desc, gif and video.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Returning from the detail screen does not resume the countdown; because isPaused
                // is already true, onStop also schedules no resume.
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides: when it is true the banner is hidden and no ad is
        // requested, and when it is false the biyearly and yearly keys are never read and the ad
        // is loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; also the scale for the progress value computed in onTick.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees flips the bar, so its filled part is anchored at the opposite
        // end as it shrinks.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in int arithmetic, widened to long for the timer.
        long start = duration * 1000;

        countDownTimer = new CountDownTimer(start, 100) { //100 means, onTick function will be called at every 100 milliseconds

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Pausing never stops the timer directly; the next tick sees the flag, cancels,
                // and skips the update so timeRemaining keeps the last running value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Remaining time as a share of the full run: the divisor is 40 * 10 = 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0; the label
                    // truncates too, so 39999 ms shows 39.
                    int i = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the queued exercise name each follow their own preference
                // switch, both on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes activities below this one in the task that share its
                // affinity, unlike the arrows, which call only finish.
                finishAffinity();
            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resume path, also triggered from onStart: clears both flags, discards any old timer and
        // starts a new one for timeRemaining with the same tick and finish logic as the first
        // timer.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long start = timeRemaining;
                // Cancelling first keeps two timers from ticking together if continuar is pressed
                // while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(start, 100) { //100 means, onTick function will be called at every 100 milliseconds

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int i = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Pause only stops the GIF and sets the flag; the timer ends itself on its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume while this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and moves on to M9 as onFinish does, but calls finish
        // instead of finishAffinity and plays no whistle.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Also runs right after onCreate, while resumeOnStart is still false, so the first start only
     * restarts the GIF.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, so a resume after onStop also queues the
            // sn_weiter text when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * countDownTimer is non-null here because onCreate assigns it before the activity can stop.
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
     * Back never closes the screen directly; it pauses and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog; callers discard
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar and Continuar only dismiss; the countdown stays paused until the continuar
            // control on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled keeps a timer that has not yet ticked since the pause
                    // from running on, and keeps onStop from scheduling a resume.
                    isCanceled = true;

                    // Finishes this screen and opens Clase6Nivel1Entreno20 in its place.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Android SDK lets you register for event callbacks by extending a class and overriding callback methods.
    // There are several callback methods you can override to control an ad's lifecycle.
    private void setUpBottomBanner() {

        //Load an ad into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        //Set up an ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //Call the AdView's resume() method in the corresponding Activity's
    // onResume() method to resume the ad after it has been paused.
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused whenever the view exists, including when it was hidden
        // for subscribers and never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Then call the AdView's pause() method in the corresponding Activity's
    // onPause() method to pause the ad if it is in focus.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Lastly, to properly destroy an ad call the AdView's destroy()
    // method in the corresponding Activity's onDestroy() method.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner here releases its ad view together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
