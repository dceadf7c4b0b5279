/*
 * Runs one timed exercise of 35 seconds: it shows the exercise GIF, a countdown number and a
 * progress bar, and speaks cues through a text-to-speech helper when the "voz" preference is on.
 * Every control that interrupts the exercise only sets the shared isPaused/isCanceled flags, and
 * the running timer stops itself on its next tick after seeing them. The last reported time is
 * kept in timeRemaining, so tapping continue, or onStart after a background stop, builds a new
 * timer from that point. When the countdown ends, or the user skips or steps back, the activity
 * speaks a cue, opens the matching pause screen and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * Restarts the GIF, and if onStop interrupted a running countdown, simulates a tap on continue
     * so the timer resumes from timeRemaining; on the first start the flag is false, so nothing is
     * clicked.
     */
    @Override
    protected void onStart() { super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that was actually running is marked for auto-resume; if the user had
     * already paused (info screen, dialog, share), returning leaves it paused until continue is
     * tapped.
     */
    @Override
    protected void onStop() {super.onStop(); gifImageView.stopAnimation();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it must stay above zero because the progress step divides by
     * duration * 10.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting control and cleared only by continue; the timer's onTick checks it
     * and stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not arm an auto-resume for an activity
     * that is finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the start value for the timer that
     * continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed in onStop and consumed once in onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Reads the private (mode 0) file named PREF_FILE, which holds the subscription flags,
     * separate from the default preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a user with no saved subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * Uses commit, so the write happens synchronously before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }
    /**
     * Back does not leave directly: it opens the exit dialog and pauses the countdown and
     * animation.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Exercise data shared by the title, the info screen and the spoken cues; ejercicioNext is the
     * name spoken when moving to the following pause screen.
     */
    String ejercicioName ;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m9_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_4);
        ejercicioGif = "man_m9_4.gif";
        ejercicioVideo = "nLvdUg9yqpo";
        ejercicioNext = getResources().getString(R.string.man_m9_4);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);


        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF is read from assets into memory in one piece; if the asset cannot be opened, the
        // view stays empty and the screen still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream );
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies captured by the info listener, so the extras carry the values set just
        // above.
        final String titu, des, g, v;
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;

        ImageView imageViewherramienta = findViewById(R.id.ejer6);
        imageViewherramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses first, so after returning the user must tap continue,
        // because onStop sees isPaused already set.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown; dismissing it does not restart the timer.
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity6.this);

            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags being true hides the banner; otherwise an ad
        // request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            setUpBottomBanner();

        }


        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags lets the new timer's ticks update the screen again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from the saved position; the paused one is cancelled
                // first and is not reused.
                long timeRemainingMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pause, skip and exit only set these flags, and the timer cancels itself
                        // on its next tick, at most 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with 35 s, 35000 / 350 = 100 and
                            // 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // The "voz" preference defaults to on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textstring ="";
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    textstring = sn_weiter ;
                    ttsManager.initQueue(textstring);
                }
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation stops at once, but the timer keeps running until its next tick
                // reads isPaused and cancels.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textstring ="";
                    String nameEjercicio = getResources().getString(R.string.sn_pause);
                    textstring = nameEjercicio ;
                    ttsManager.initQueue(textstring);
                }
                isPaused = true;
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        // Going back sets both flags so the timer stops and onStop does not arm a resume, then
        // opens Pause_6 without a transition and finishes this screen.
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textstring ="";
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjercicioVoz = ejercicioName;
                    textstring = pausa + nameEjercicioVoz ;
                    ttsManager.initQueue(textstring);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        // Skipping follows the same path as a finished countdown: it speaks the next name and
        // opens Pause_7.
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String textstring ="";
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjercicioVoz = ejercicioNext;
                    textstring = pausa + nameEjercicioVoz ;
                    ttsManager.initQueue(textstring);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The close button reuses the exit dialog, pausing the same way the back key does.
        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageViewShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise and sends a fixed plain-text message through the system
        // chooser.
        imageViewShare.setOnClickListener(new View.OnClickListener() {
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
        // Rotated half a turn so the bar empties from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech helper must exist before any listener that speaks can fire; the listeners
        // above are only registered, not run, so creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 35 seconds gives 35000 ms, ticking every 100 ms.
        int timeInMillis = duration * 1000;

        // progressBar and textView are assigned above, before this first timer starts, because its
        // onTick writes to both.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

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

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    /**
     * Runs when a countdown reaches zero; it empties the bar, optionally whistles and speaks, then
     * replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle is controlled by the "pito" preference, which defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textstring ="";
            String pausa = getResources().getString(R.string.pausa);
            String nameEjercicioVoz = ejercicioNext;
            textstring = pausa + nameEjercicioVoz ;
            ttsManager.initQueue(textstring);
        }

        Intent intent = new Intent(this, Pause_7.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner ad whose request is built with the DEVICE_ID test device; the listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner(){
        // For bottom banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load ads into Banner Ads.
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
     * Pause, resume and destroy are forwarded to the banner so it follows the activity's
     * lifecycle.
     */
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Name of the private preferences file read by getPreferenceObject.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Building an instance shows the exit dialog at once; the object is not kept, and the dialog's
     * buttons act on this activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Para ocultar cuadro de dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit marks the countdown as canceled, opens the routine screen and finishes this
            // activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_1.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; isPaused stays set, so the timer stays stopped
            // until the continue control is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
