/*
 * Runs one timed exercise screen: it shows a GIF loaded from the assets, counts down 35 seconds on
 * a seconds label and a flipped progress bar, and when the count ends (or the right arrow is
 * tapped) opens Pause_13, while the left arrow opens Pause_12. The flags isPaused and isCanceled
 * and the field timeRemaining are shared by every button, both timers and the lifecycle callbacks.
 * A tick that sees either flag cancels its own timer, and "continue" builds a new timer from
 * timeRemaining. onStop pauses a running count and onStart replays "continue". Spoken prompts and
 * the whistle follow the default preferences "voz" and "pito", and the banner ad is hidden when a
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Stays null until near the end of onCreate; the click handlers use it, so they rely on
     * onCreate having finished before any tap.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when this screen hands over to Pause_13.
     */
    String ejercicioNext;

    /**
     * Separate from the default preferences that hold "voz" and "pito"; this file holds the
     * subscription flags and is opened with mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread, using a fresh editor from
     * getPreferenceEditObject.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; used both for the timer length in milliseconds and as the
     * divisor of the progress value.
     */
    private int duration;

    /**
     * Set by pause, info, share, close and back. A timer does not stop at once; its next tick sees
     * the flag and cancels itself, and "continue" clears it.
     */
    private boolean isPaused = false;


    /**
     * Set only when the screen is being left, so onStop can tell a user pause (resume stays off)
     * from leaving (no resume at all).
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick; "continue" restarts from this value. It stays 0 until
     * the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        // The asset name is the string key plus ".gif"; its bytes are read whole with IOUtils and
        // handed to the view.
        ejercicioGif = "barra_m3_15" + ".gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        ejercicioNext = getResources().getString(R.string.man_m3_4);

        ImageView imgView23 = (ImageView) findViewById(R.id.image);
        imgView23.setImageResource(R.drawable.clases_b_09);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] byteArray;

        // A missing or unreadable asset leaves the view without animation, and the rest of the
        // screen and the timer still work.
        try {
            byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        final String ejercicioNameDB = ejercicioName;
        final String ejercicioDescDB = ejercicioDesc ;
        final String ejercicioGifDB = ejercicioGif ;
        final String ejercicioVideoDB = ejercicioVideo ;

        ImageView imgView = (ImageView) findViewById(R.id.ejer12);
        imgView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout3 = (LinearLayout) findViewById(R.id.info);
        // Pauses the count and opens the detail screen with the extras "titulo", "desc", "gif" and
        // "video". On return the count stays paused until "continue" is tapped.
        layout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent newActivity = new Intent(MainActivity12.this, DetailActCls.class);
                newActivity.putExtra("titulo", ejercicioNameDB);
                newActivity.putExtra("desc", ejercicioDescDB);
                newActivity.putExtra("gif", ejercicioGifDB);
                newActivity.putExtra("video", ejercicioVideoDB);
                startActivity(newActivity);
            }
        });


        // Both "voz" and "pito" default to true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String x = "35";

        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt(x);

        ImageView imageInfoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno10(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)
        ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView imgView31 = (ImageView) findViewById(R.id.continuar);
        // Resumes the count: both flags are cleared first so the new timer's ticks are not
        // cancelled, and any old timer is cancelled so two timers never update the views together.
        imgView31.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                final long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            progressBar.setProgress(progress);

                            // Saved on every tick, so a pause loses at most one 100 ms interval of
                            // progress.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing works only through this path, which stops the timer from
                            // inside its own tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume prompt only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView imgView7 = (ImageView) findViewById(R.id.pausa);
        // Only stops the animation and raises the flag; the running timer cancels itself within
        // one interval, keeping the last timeRemaining.
        imgView7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;

            }
        });

        ImageView imgView3 = (ImageView) findViewById(R.id.left);
        imgView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so a pending tick cancels the timer and onStop does not arm
                // a resume. The screen opens Pause_12 with no transition and finishes, dropping
                // out of the back stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeakPre = getResources().getString(R.string.pausa);
                    String textToSpeakDesc = ejercicioName;
                    ttsManager.initQueue(textToSpeakPre + textToSpeakDesc);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView imgView4 = (ImageView) findViewById(R.id.right);
        // Same as the left arrow, but it announces the next exercise and opens Pause_13, matching
        // what happens when the count ends.
        imgView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeakPre = getResources().getString(R.string.pausa);
                    String textToSpeakDesc = ejercicioNext;
                    ttsManager.initQueue(textToSpeakPre + textToSpeakDesc);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView imgView2 = (ImageView) findViewById(R.id.buttonClose);
        imgView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the count paused
                // until "continue".
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imgView6 = (ImageView) findViewById(R.id.buttonShare);
        imgView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sGM = new Intent(Intent.ACTION_SEND);
                sGM.setType("text/plain");
                sGM.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sGM, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000, computed in int and widened to long; a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the full duration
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
        };
        // The count starts as soon as the screen is created, without waiting for a tap.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start even if the count is paused. A pending resume is
        // done by clicking "continue", which also rebuilds the timer and speaks its prompt.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count arms the resume. A screen the user paused stays paused after coming
        // back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same exit dialog as the close button and
        // pauses the count.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by the first timer and by every timer made by "continue". It empties the bar, plays
     * the whistle if "pito" is on, announces the next exercise if "voz" is on, then replaces this
     * screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeakPre = getResources().getString(R.string.pausa);
            String textToSpeakDesc = ejercicioNext;
            ttsManager.initQueue(textToSpeakPre + textToSpeakDesc);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Builds and shows the exit dialog in its constructor. As an inner class its listeners can set
     * isCanceled and finish this activity. Only "Salir" leaves; the other two buttons just dismiss
     * and leave the count paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, with the same paused result.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cancels before leaving so a pending tick stops the timer, then opens the
                    // workout list and finishes this screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));
                    dialog.dismiss();
                    finish();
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Requests are built with this identifier registered as a test device.
        final AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The view is looked up in onCreate, so this guards against that lookup returning null.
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
