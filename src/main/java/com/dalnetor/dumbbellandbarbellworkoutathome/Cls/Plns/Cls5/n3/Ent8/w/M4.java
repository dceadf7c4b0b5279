/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds with a text readout and a progress bar, and on completion plays a
 * whistle, speaks the next exercise and moves to activity P5. The pause, resume, previous, next
 * and close controls coordinate through the shared isPaused, isCanceled and timeRemaining fields.
 * A timer does not stop at once; it cancels itself on its next tick after either flag is set, and
 * resuming builds a new timer from the last remembered remaining time. onStop and onStart pause
 * and auto-resume a running countdown, and a bottom ad banner loads unless a stored subscription
 * flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Names the private preferences file holding the subscription booleans, separate from the
     * default preferences that hold the "voz" and "pito" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds, and also the base of the progress divisor, so the bar stays
     * scaled from 100 down to 0 for any value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that interrupts or leaves the countdown; running timers read it on each
     * tick and cancel themselves, so a stop takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through previous, next or quit; only the resume button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisRemaining seen by a tick, and the resume button starts a fresh timer
     * from this value. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown so onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    // Subscribed Local Values
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 opens the file as private, and a new editor is fetched on each call.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a user with no stored purchase counts as unsubscribed and
        // sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the animation and the countdown, but nothing resumes them when the info
                // dialog closes; the user must press the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        try {
            // Reads the whole asset into memory before handing the bytes to the view.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the gif simply stays empty if the asset can't be read
        }

        // Copied into locals so the anonymous click listener below can capture them as effectively
        // final values.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ej0 = findViewById(R.id.ejer4);
        ej0.setImageResource(R.drawable.ic_tool_8);

        LinearLayout liencol = (LinearLayout) findViewById(R.id.info);
        liencol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Of the exercise icons in the shared layout, only ejer4 gets an image here; ejer9 through
        // ejer15 are hidden.
        ImageView ej01 = findViewById(R.id.ejer9);
        ej01.setVisibility(View.GONE);

        ImageView ej02 = findViewById(R.id.ejer10);
        ej02.setVisibility(View.GONE);

        ImageView ej03 = findViewById(R.id.ejer11);
        ej03.setVisibility(View.GONE);

        ImageView ej05 = findViewById(R.id.ejer12);
        ej05.setVisibility(View.GONE);

        ImageView ej06 = findViewById(R.id.ejer13);
        ej06.setVisibility(View.GONE);

        ImageView ej07 = findViewById(R.id.ejer14);
        ej07.setVisibility(View.GONE);

        ImageView ej08 = findViewById(R.id.ejer15);
        ej08.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // for the Timer value
        String dur = "35";
        // Parsed from a string literal, giving 35 seconds.
        int durationInt = Integer.parseInt(dur);
        duration = durationInt;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility. When it is true the banner is hidden and the
        // nested biyearly and yearly checks set the same GONE state again. When it is false, ads
        // load whatever the other two flags hold.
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


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the countdown was paused with about 12.3 s left, timeRemaining holds roughly
                // 12300 and the new timer counts down from there.
                long millisInFuture = timeRemaining;
                // Any older timer is cancelled first so that two timers never drive the display at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisRemaining) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }

                        // Integer division drops the fraction, so 12999 ms shows as 12.
                        textView.setText(String.valueOf(millisRemaining / 1000));

                        // calculate the current progress
                        int progress = (int) (millisRemaining / (duration * 10));
                        // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                        // gives 50 and anything under 350 ms gives 0.
                        progressBar.setProgress(progress);
                        timeRemaining = millisRemaining;

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues play unless the "voz" preference has been explicitly set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume for this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauza = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name, with no separator added.
                    String msg = pauza + text;
                    ttsManager.initQueue(msg);
                }
                //start the previous activity here
                Intent i = new Intent(M4.this, P4.class);
                startActivity(i);
                // Passing zero for both animations makes the screen switch instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauza = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    // Same message pattern as the previous button, but it announces the next
                    // exercise name.
                    String msg = pauza + text;
                    ttsManager.initQueue(msg);
                }
                //start the next activity here
                Intent i = new Intent(M4.this, P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself, so the instance is never used. The
                // countdown stays paused if the dialog is simply closed.
                DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite visual direction as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created after the click listeners are registered but before any of them can run, since
        // clicks are dispatched only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int time = duration;
        int timeInMS = time * 1000;
        long millisInFuture = timeInMS;
        // Initial countdown of 35000 ms ticking every 100 ms, using the same tick logic as the
        // resume timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisRemaining) {

                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }

                textView.setText(String.valueOf(millisRemaining / 1000));

                // calculate the current progress
                int progress = (int) (millisRemaining / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisRemaining;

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
        // Restarts the GIF on every start, including the first one after onCreate, even when the
        // countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume button's handler, so the new timer starts from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for auto-resume, and its timer is
        // cancelled directly here instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. Like the close button, it pauses the countdown and shows
        // the quit dialog.
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value such as 1 on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pauza = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            String msg = pauza + text;
            ttsManager.initQueue(msg);
        }

        //start the next activity here
        Intent i = new Intent(M4.this, P5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Quit confirmation shown from the close button and from back. Only the salir button leaves;
     * the other two buttons just dismiss the dialog without resuming the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // Clears this task's activity stack, then starts C5N3E8 from the application
                    // context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E8.class));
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
     * Called only when the monthly flag is false. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the AdView. The view exists even when hidden, so it is
        // resumed, paused and destroyed either way.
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
