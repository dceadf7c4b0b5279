/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then runs a 35-second countdown that updates a text readout and a rotated progress bar;
 * when the countdown ends it plays a whistle and a spoken cue, if the preferences allow them, and
 * replaces itself with Pause_20. The pause, resume, info, share, close and back controls talk to
 * the timer only through the shared isPaused and isCanceled flags, which every tick checks so the
 * timer can cancel itself. Resume builds a new timer from timeRemaining, and onStop and onStart
 * use resumeOnStart to pause a running countdown and then restart it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Set once in onCreate and read later by the click listeners and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause cue when moving forward, either by the right button or when the
     * countdown ends.
     */
    String ejercicioNext;
    
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the total time and also the divisor used to scale
     * progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close, back, the navigation buttons and onStop. The timer notices
     * it only at its next onTick and cancels itself there.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left. It also stops onStop from scheduling an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled. The resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart resumes exactly those
     * countdowns.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to the AdRequest builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private file that holds the subscription booleans. The voz and pito switches are read from
     * the default preferences instead.
     */
    public static final String PREF_FILE ="MyPrfDB";
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";
        ejercicioNext = getResources().getString(R.string.man_m3_11);

        ImageView headsetControl = findViewById(R.id.image);
        headsetControl.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array and handed to the view. If opening or reading
        // fails, the exception is swallowed and the screen carries on without an animation.
        try {
            InputStream gifInputStream = getAssets()
                    .open(ejercicioGif);

            byte[] gifbyteArray = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifbyteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image1 = findViewById(R.id.ejer19);
        image1.setImageResource(R.drawable.ic_tool_8);

        // Opens the detail screen and pauses the countdown at its next tick. timeRemaining is kept
        // so the resume button can continue from it.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the total time is 35 × 1000 = 35000 ms.
        String theDefaultCountdown = "35";
        duration = Integer.parseInt(theDefaultCountdown);

        ImageView bInfo = findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity19.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If the monthly flag is true the banner is hidden; otherwise ads are requested.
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
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The earlier timer is cancelled first, and a fresh one is built from the last
                // remaining time it recorded.
                long timeRemaining2 = timeRemaining;

                // Cancelling first keeps two timers from ticking at once and both writing
                // timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        }else{
                        textView.setText("" + millisUntilFinished / 1000);
                        // The divisor is duration × 10 = 350. With 35000 ms left, progress is 100;
                        // with 17500 ms left it is 50, so progress falls from 100 toward 0 over
                        // the countdown.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;}
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the voz preference is explicitly false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Does not cancel the timer directly. Setting isPaused makes the timer cancel itself at
        // its next tick, and timeRemaining keeps the last value.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;
            }
        });

        // Moves back to Pause_19 and ends this screen. isCanceled stops the running timer and also
        // stops onStop from arranging a resume.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);  
                    String egpasada = ejercicioName;
                    ttsManager.initQueue(pausa + egpasada);
                }

                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Moves forward to Pause_20, the same destination reached when the countdown finishes.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa); 
                    String egnext = ejercicioNext;
                    ttsManager.initQueue(pausa + egnext);
                }

                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Shows the exit dialog and pauses. Choosing Continuar in the dialog only dismisses it, so
        // the countdown stays paused until the resume button is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new MainActivity19.DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Pauses the workout and opens the system share chooser with a plain-text store link.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction from its layout
        // default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the user can press any button, because the listeners use ttsManager only
        // when they are clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        // The first countdown starts as soon as onCreate runs. It uses the same tick logic as the
        // resumed timers.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                }else{
                textView.setText("" + millisUntilFinished / 1000);
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;}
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
        // Restarts the GIF every time the screen becomes visible again, even if the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's logic: it clears both flags, starts a new timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets an automatic resume. A screen the user
        // paused, for example by opening info, stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Shows the exit dialog instead of the default back behaviour, and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new MainActivity19.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from a timer's onFinish. It plays the whistle if pito is not false, speaks the next
     * exercise if voz is not false, then replaces this screen with Pause_20 without a transition
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);  
            String egnext = ejercicioNext;
            ttsManager.initQueue(pausa + egnext);
        }

        startActivity(new Intent(this, Pause_20.class));
        overridePendingTransition(0, 0);
        finish();
    }




    /**
     * Called only when the monthly subscription flag is false. The listener callbacks are empty,
     * so loading needs no follow-up here.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for banner
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards resume to the banner. The null check covers the case where the banner was not
     * found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Frees the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor. Callers create it and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar both only dismiss the dialog and leave the pause flags
            // as they are.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving sets isCanceled so the paused timer is not resumed by onStop and onStart,
            // returns to Clase10ActivityEntreno7 and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



}
