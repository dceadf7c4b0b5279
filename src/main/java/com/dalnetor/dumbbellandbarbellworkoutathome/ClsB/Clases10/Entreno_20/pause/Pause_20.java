/*
 * A rest screen that counts down 60 seconds before the next exercise and then opens the next
 * workout screen. It shows that exercise's name, its animated GIF from the assets and a bottom ad
 * banner, which is hidden for subscribers. One countdown is shared through the isPaused,
 * isCanceled and timeRemaining fields. Every pause, close, share or info action sets isPaused, and
 * the running timer cancels itself on its next tick. Continue then builds a fresh timer from
 * timeRemaining. The activity's onStop and onStart use the same path to suspend and resume the
 * countdown when the screen leaves and returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Speaks cues such as the exercise name and the pause and continue words, but only when the
     * "voz" preference is on, which it is by default.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds to a
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by any action that should hold the countdown; the timer checks it on each tick and
     * cancels itself instead of updating.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so a timer that is still ticking stops at its
     * next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen on an active tick; Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a running countdown was suspended, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    /**
     * Opens the private preference file "MyPrfDB" (mode 0) that holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag; an unknown or never-saved item reads as false, so the ad banner
     * is shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when moving back to the previous workout screen;
        // ejercicioName is announced when moving on to the next one.
        ejercicio0Name = getResources().getString(R.string.man_m2_10);
        ejercicioName = getResources().getString(R.string.man_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_10);
        ejercicioGif = "man_m2_10.gif";
        ejercicioVideo = "2hZ3oA7mlIQ";


        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset can't be opened,
            // the title and timer still work without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon = (ImageView) findViewById(R.id.ejer20);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for this exercise and holds the countdown. The countdown stays
        // stopped on return until Continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  gifImageView.stopAnimation();
                  isPaused = true;
                  Intent i = new Intent(Pause_20.this, DetailActCls.class);
                  i.putExtra("titulo", title);
                  i.putExtra("desc", description);
                  i.putExtra("gif", gif);
                  i.putExtra("video",video);
                  startActivity(i);
              }
        });



        // Subscribers of any plan don't see the banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true flag for any one of the monthly, biyearly or yearly plans hides the banner; only
        // when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String secondsString = "60";
        // Parses to 60, so mills below is 60000 ms.
        duration = Integer.parseInt(secondsString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned upside down so the bar visually drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must be initialized before any initQueue call in the handlers below.
        ttsManager.init(this);


        long mills = (duration * 1000);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_20.this);
            }
        });

        // Ticks every 100 ms. An active tick shows whole seconds left, for example 42750 ms shows
        // 42, and records timeRemaining.
        countDownTimer = new CountDownTimer(mills, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 100 down to 0: with duration 60 the divisor is 600,
                    // so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works this way: the timer is cancelled from inside its own tick once
                    // a flag is set, so pausing can lag by up to one 100 ms tick.
                    cancel();
                }
            }

            // Runs only when the countdown reaches zero without being cancelled. It plays the
            // whistle if "pito" is on, announces the exercise and moves to the next workout.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String tvextra = ejercicioName;
                    ttsManager.initQueue(tvextra);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the same task, so Back from the
                // next workout doesn't return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView btnCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        btnCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own close and continue buttons only dismiss it. The countdown stays
                // paused until the Continue control here is pressed.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other actions that take the user away from
                // the timer.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String tvextra = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tvextra);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTimeMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started with the remaining
                // milliseconds. The progress formula still divides by the full duration, so the
                // bar continues from where it stopped.
                countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tvextra = ejercicioName;
                            ttsManager.initQueue(tvextra);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPausar = (ImageView) findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            // Only sets the flag; the running timer notices it on its next tick and cancels
            // itself, keeping timeRemaining from its last active tick.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tvextra = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tvextra);
                }

            }
        });


        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            // Moves back to the previous workout screen. Setting isCanceled makes the
            // still-scheduled timer stop at its next tick, so its onFinish never runs after the
            // screen is left.
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tvextra = ejercicio0Name;
                    ttsManager.initQueue(tvextra);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            // Skips the rest and goes straight to the next workout screen, stopping the countdown
            // the same way as the back arrow.
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tvextra = ejercicioName;
                    ttsManager.initQueue(tvextra);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // The GIF is restarted on every start. The countdown is resumed only if onStop suspended
        // it, so a manual pause survives leaving and returning to the app.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Only a countdown that was running is suspended and flagged for resume; one already
        // paused by the user stays paused after onStart.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, so the timer can't finish and
            // open the next screen while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it asks for confirmation through the close dialog and
        // pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for quitting the routine. Only the exit button leaves the screen; the
     * close and continue buttons just dismiss the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled stops the paused-or-running timer at its next tick before the
                    // screen returns to the routine's overview activity.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno20.class);
                    startActivity(intent);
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
     * Requests a banner ad with the test device registered. The listener callbacks are empty, so
     * load and close events don't change the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The null checks matter because of the lifecycle order: the banner is looked up in
        // onCreate, and these callbacks forward the activity lifecycle to it.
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
