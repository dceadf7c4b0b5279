/*
 * Runs one timed exercise screen: it loads the exercise GIF from assets, counts down 35 seconds
 * with a seconds label and a progress bar, and offers pause, continue, skip, exit, info and share
 * controls. Each timer tick reads the shared flags isPaused and isCanceled. When either is set,
 * the tick cancels the timer; otherwise it stores the time left in timeRemaining, so the continue
 * button can build a fresh timer from it. When the countdown finishes, or the right arrow is
 * pressed, the screen plays optional whistle and voice cues, opens P3 and finishes; the left arrow
 * opens P2. onStop and onStart suspend and resume a running countdown, and subscription flags in a
 * named preference file decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length in seconds, set once in onCreate; it gives both the first timer's length (35 * 1000
     * ms) and the divisor of the progress formula.
     */
    private int duration;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; set by pause, info, share, close and back, and cleared only by the
     * continue handler.
     */
    private boolean isPaused = false;
    /**
     * Set only on leaving paths (arrows, exit dialog); it also keeps onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick that ran while not paused; it is 0 until the
     * first such tick, and the continue handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown; onStart consumes it once and
     * clears it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is private mode; this named file holds the subscription flags, while the voice and
     * whistle toggles live in the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is not cancelled at once: the next tick sees isPaused and cancels
                // it, and only the continue button starts a new one.
                new DialogInfoClases6Nivel2Entreno18(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z51);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_06);

        TextView tituloSerie = findViewById(R.id.titulo);
        tituloSerie.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // loading gif from asset
        try {
            // The whole asset is read into memory and handed to the GIF view; an IOException is
            // caught and ignored, so the rest of the screen still sets up without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //Gif name with extension (.gif)
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // Final local copies of the fields, captured by the anonymous info listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView3 = findViewById(R.id.ejer2);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M2.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                M2.this.startActivity(myIntent);
            }
        });


        // The "voz" and "pito" toggles are read from these default preferences with a default of
        // true, so each cue plays unless it has been switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ejerTime = "35";
        duration = Integer.parseInt(ejerTime);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set, and the nested checks only run in
        // that case. When the monthly flag is not set, an ad is requested.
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

        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Actualizar el contador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer was cancelled just above, so only one live timer updates the
                // views. The new one runs for the saved remaining time with the same 100 ms tick
                // and the same logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "continue" cue is spoken after the timer restarts, and also when onStart
                // replays this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageView0 = findViewById(R.id.pausa);
        imageView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The GIF stops now, but the timer is cancelled only at its next tick, which sees
                // this flag.
                isPaused = true;
            }
        });


        ImageView imageView4 = findViewById(R.id.left);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any later tick of the live timer cancel it, and makes
                // onStop skip scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The cue string and the exercise name are joined with no separator.
                    ttsManager.initQueue(text + ejercicioName);
                }
                Intent myIntent = new Intent(M2.this, P2.class);
                startActivity(myIntent);
                // Passing zero for both animations suppresses the transition; finish() removes
                // this screen so the back button does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView5 = findViewById(R.id.right);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent myIntent = new Intent(M2.this, P3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown. Dismissing the dialog leaves it
                // paused until continue is pressed.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The rotation draws the bar mirrored, so it shrinks from the other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The click listeners above use ttsManager, but none of them can run before onCreate
        // returns, so it is set before first use.
        ttsManager.init(M2.this);

        //Initialize CountDownTimer with startTime
        //and a countdown interval of 100 milliseconds
        countDownTimer = new CountDownTimer(
                duration * 1000,
                100
        ) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long remainingMillis = millisUntilFinished;
                    textView.setText(String.valueOf(remainingMillis / 1000));
                    // Integer division turns the remaining milliseconds into a value that falls
                    // from 100 at the start toward 0. The label truncates to whole seconds, so
                    // 34950 ms shows 34.
                    int progress = (int) (remainingMillis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        //Call the start method to start DownTimer
        countDownTimer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, but the countdown resumes only when onStop had
        // interrupted a running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click runs the continue handler, which rebuilds the timer from
            // timeRemaining and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a paused or cancelled one
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit confirmation and pauses, like the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end path: it clears the bar, plays the enabled cues, opens P3 and finishes this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        Intent myIntent = new Intent(M2.this, P3.class);
        M2.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener methods are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle call to the banner view, as onPause and onDestroy do below.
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
     * An inner class, so its listeners can set isCanceled and start activities on the enclosing
     * screen. Constructing it builds the dialog and shows it at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside touch also dismisses it, and
            // the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    // finishAffinity() closes this activity and those below it in the task that
                    // share its affinity, before Clase6Nivel2Entreno18 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
