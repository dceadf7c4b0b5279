/*
 * Runs one timed exercise screen: it plays the exercise GIF from assets, counts down 30 seconds
 * with a text readout and a progress bar, and speaks cues through TTSManager when the "voz"
 * preference allows. Pause, info, share, close and back all work by setting isPaused or
 * isCanceled, and a running timer cancels itself on its next tick once either is set. Resuming
 * builds a new timer from timeRemaining, the value saved by the last unpaused tick. onStop and
 * onStart use resumeOnStart to halt and resume a running countdown. When the countdown finishes or
 * the right arrow is pressed, P9 opens; the left arrow opens P8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {
    /**
     * Exercise data set in onCreate: the display name, description, asset GIF file, video id
     * passed to the detail screen, and the spoken name of the following exercise.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the divisor for the
     * progress value.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 until
     * such a tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the "MyPrfDB" file with mode 0, which is private to the app.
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
     * Returns false for any key never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer without resuming them; the user must press
                // continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(M8.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z88);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo =(TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Copies the current values into final locals for the click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView herr =(ImageView) findViewById(R.id.ejer8);
        herr.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo =findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // This is the default preference file, separate from PREF_FILE, and holds the "voz" and
        // "pito" switches, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationOfExercise = "30";
        // Parses to 30, so the first timer runs for 30000 ms.
        duration = Integer.parseInt(durationOfExercise);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored as true the banner is hidden and no ad is requested;
        // otherwise an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }   else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both flags first so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick instead of the full duration. The paused
                // timer is cancelled and a new one created.
                long remainingTime = timeRemaining;
                // Cancels any timer still running so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // When timeRemaining is still 0, this timer is created with zero length.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 (300 for 30 s), giving 100 at 30000 ms, 50 at
                            // 15000 ms and 0 at the end.
                            int millis = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(millis);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here, at most one 100 ms
                            // interval after the flag is set, and leaves timeRemaining unchanged.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if(sharedPref.getBoolean("voz", true)) {
                    String greetText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(greetText);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String greetText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(greetText);
                }
                isPaused = true;
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(view -> {
            // Setting both flags makes any tick that is still queued cancel the timer instead of
            // updating views of the finishing activity.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String greetText = getResources().getString(R.string.pausa) + ejercicioName;
                ttsManager.initQueue(greetText);
            }
            Intent intent = new Intent(M8.this, P8.class);
            startActivity(intent);
            // Passing 0 and 0 switches to the next screen with no transition animation.
            M8.this.overridePendingTransition(0, 0);
            finish();
        });

        ImageView sigu = (ImageView) findViewById(R.id.right);
        sigu.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String greetText = getResources().getString(R.string.pausa) + ejercicioNext;
                ttsManager.initQueue(greetText);
            }
            Intent intent = new Intent(M8.this, P9.class);
            startActivity(intent);
            M8.this.overridePendingTransition(0, 0);
            finish();
        });

        ImageView out = (ImageView) findViewById(R.id.buttonClose);
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created and shown by its constructor; pausing here keeps the
                // countdown frozen while it is open.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar's fill from the opposite end.
        progressBar.setRotation(180.0F);
        textView = findViewById(R.id.timer);
        // Created before any click can reach the listeners above that call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same progress formula as the resume timer: each tick maps the remaining
                    // milliseconds to a value from 100 down to 0.
                    int millis = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(millis);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue button in code, so the same timer rebuild runs and
            // the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * A dialog that asks whether to leave the routine. No reference to it is kept, and Close and
     * Continue only dismiss it, so the timer stays paused until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and then the routine's overview screen C8ActN1 is
                    // started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN1.class));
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

    /**
     * Does not call super, so the back key never leaves the screen directly; it always asks
     * through the dialog and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Shared end path of both timers: it empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, and then replaces this screen with P9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String greetText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(greetText);
        }
        Intent intent = new Intent(this, P9.class);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Builds the ad request with DEVICE_ID registered as a test device; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks guard the lifecycle forwarding below in case the layout has no banner
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner here keeps its work in step with the activity's visible state.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the banner together with the activity.
            mBottomBanner.destroy();
        }
    }
}
