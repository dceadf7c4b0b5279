/*
 * Runs a 60-second rest countdown between two exercises of a workout, showing the next exercise's
 * title, animated GIF and a progress bar, then opens MainActivity16 when the time runs out. A
 * shared isPaused flag is set by every control that interrupts the rest, and the running timer
 * cancels itself on its next tick once it sees the flag. timeRemaining records the last time left,
 * so the continue button can build a fresh timer from that point. onStop and onStart use
 * resumeOnStart to pause the countdown while the screen is hidden and resume it on return. A
 * bottom banner ad is loaded only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken only when stepping back with the left arrow; the other four
     * describe the upcoming exercise and feed the title, the GIF, the speech and the detail
     * screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Holds only the subscription flags; the whistle and voice switches are read from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";// Pref File Name
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";// Device Id for Ad

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also scales the progress-bar value in onTick.
     */
    private int duration;
    /**
     * isPaused stops the countdown but allows resuming, while isCanceled marks that the screen is
     * being left; onStop checks both before deciding to auto-resume.
     */
    private boolean isPaused = false;

    private boolean isCanceled = false;

    //  For preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with nothing stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Last time left in milliseconds seen by onTick; continuing restarts from it, and it stays 0
     * until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name  = getResources().getString(R.string.man_m6_3);

        ejercicioName   =  getResources().getString(R.string.man_m6_7);
        ejercicioDesc   =  getResources().getString(R.string.Desc_man_m6_7);
        // Names a file in the app's assets folder, which is read whole below.
        ejercicioGif    =  "man_m6_7.gif";
        ejercicioVideo    =  "AETP48Un85M";

        // titulo
        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);
        // gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before it is handed to the view; if the asset
            // cannot be opened, the screen keeps going without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView item = findViewById(R.id.ejer16);
        item.setImageResource(R.drawable.ic_ejercicios);
        item.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //init image
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        //ver detalles del ejercicio
        final String titu, des, g, v;
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the countdown stops itself on its next tick.
                isPaused = true;

                Intent activity2Intent = new Intent(Pause_16.this, DetailActCls.class);
                activity2Intent.putExtra("titulo", titu);
                activity2Intent.putExtra("desc", des);
                activity2Intent.putExtra("gif", g);
                activity2Intent.putExtra("video", v);
                startActivity(activity2Intent);
            }
        });
        // Subscribe Realted data & init the Bottom Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys hides the banner, and only when none is true is
        // an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms; the product is computed as an int and then widened to long.
        final long millisInFuture = duration * 1000;

        /**
         *  Dialog Info Clases
         */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is created with this activity; the instance itself is not kept.
                DialogInfoClase9Entreno4 cdd = new DialogInfoClase9Entreno4(Pause_16.this);
            }
        });

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long timeLeftInMilliseconds) {

                // Pausing never stops the timer from outside; each tick checks the flags and
                // cancels itself, so up to one more tick interval can pass.
                if (isPaused  || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59,950 ms left shows as 59.
                    textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                    // duration * 10 is 600, which maps the time left onto 0..100: 60000 ms gives
                    // 100, 30000 gives 50, and 599 gives 0.
                    int progress = (int) (timeLeftInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeftInMilliseconds;
                }
            }

            @Override
            public void onFinish() {
                // Both sound switches default to on when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this screen together with the activities below it in the
                // same task, so the next exercise screen is left on its own.
                Intent nextScreen = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        // Opens the exit dialog and pauses; dismissing that dialog does not resume, so only the
        // continue button restarts the countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the rest so the countdown does not run out while the chooser is
                // open.
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView butonContinuar = findViewById(R.id.continuar);

        // Also used by onStart through performClick, so speech plays on every automatic resume as
        // well.
        butonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Código para reanudar el temporizador
                long millisInFuture = timeRemaining;
                // Any earlier timer is cancelled first so that two timers never tick at once
                // against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting down from
                // timeRemaining; the bar therefore continues from where it stopped, because
                // progress is still scaled by the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long timeLeftInMilliseconds) {

                        if (isPaused  || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                            int progress = (int) (timeLeftInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeftInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent nextScreen = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(nextScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }

        });

        ImageView butonPausa = findViewById(R.id.pausa);

        butonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; its next tick sees isPaused and stops itself,
                // leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // isCanceled keeps onStop from scheduling a resume while this screen is being
                // finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise's screen and finishes only this activity,
                // unlike onFinish.
                Intent nextScreen = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and moves straight to the next exercise's
                // screen.
                Intent nextScreen = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }// END onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, whether or not the countdown
        // resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming follows exactly the path a user tap
            // would take.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume; a user pause or an
        // exit keeps the screen paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen directly; it pauses and asks for confirmation through the
        // exit dialog.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog itself, so creating an instance is enough
     * to open it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so onStop does not treat leaving as a
                    // pause to resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
                }
            });

            // Closing the dialog only dismisses it; the timer stays paused until the continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Load the Bottom Banner Ad
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are left empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        // The banner is paused and resumed with the activity; the null check covers a layout
        // without the banner view, since a subscribed user still has it assigned.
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
        // Destroying the banner releases its resources when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}// END
