/*
 * Runs a 10-second "get ready" countdown before the exercise shown by MainActivity10, displaying
 * that exercise's name and looping GIF over a circular progress bar. A CountDownTimer ticking
 * every 100 ms updates the label, the progress and timeRemaining. Pausing works by setting
 * isPaused or isCanceled, which makes the next tick cancel the timer; resuming builds a new timer
 * from timeRemaining. When the count ends it may whistle and speak the exercise name, following
 * the "pito" and "voz" preferences, then opens MainActivity10 and finishes the task's activities.
 * The arrows jump to MainActivity9 or MainActivity10, and closing goes through a confirmation
 * dialog that can show an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds one boolean per subscription product id. Both
     * helpers below open it with mode 0, which is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * These two flags are how a running timer gets stopped from its own callbacks: onTick checks
     * them and calls cancel(). isCanceled is set when the screen is being left; isPaused is set
     * for a user or lifecycle pause.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue button restarts the countdown from
     * this value, so it stays 0 until a tick records one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown. onStart clears it before
     * resuming.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also scales the progress value in every onTick.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown product counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        // commit() writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken by the left arrow, which opens MainActivity9. ejercicioName is
        // spoken when the countdown ends or the right arrow opens MainActivity10.
        ejercicio0Name = getResources().getString(R.string.man_m1_24);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes;
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // Only the ejer10 marker is swapped and tinted here. SRC_IN keeps the icon's shape and
        // paints it with colorRojo.
        ImageView numeroActual = findViewById(R.id.ejer10);
        numeroActual.setImageResource(R.drawable.ic_ejercicios);
        int colour = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        numeroActual.setColorFilter(colour, mode);


        ImageView numero = findViewById(R.id.image);
        numero.setImageResource(R.drawable.clases_b_01);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // These four values are copied into finals so the listener below can pass them unchanged
        // to DetailActCls under the keys titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the details pauses by flag only. onStop then finds isPaused set and leaves
        // resumeOnStart false, so on return the countdown stays paused until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // A true monthly flag hides the banner; otherwise setUpBottomBanner loads an ad into it.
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



        TextView label = findViewById(R.id.textPausa);
        label.setText(R.string.preparate);

        // Retrieve a PreferenceManager reference to get Shared preference info.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses a fixed "10", so duration is 10 seconds and durationMs below is 10000.
        duration = Integer.parseInt("10");

        // Initialize the circular progress bar.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer and handlers exist, because onFinish and
        // several click handlers queue speech on it.
        ttsManager.init(this);


        // Convert the seconds into milliseconds for CountDownTimer().

        final long durationMs = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The flag stops the countdown at its next tick while the superset dialog is open.
                // Closing that dialog does not resume it; the continue button does.
                new DialogInfoSuperSet(Pause_10.this);

            }
        });


        // Ticks every 100 ms. progress = millisUntilFinished / (duration * 10): with duration 10
        // the divisor is 100, so 10000 ms gives 100, 4560 ms gives 45 and the final ticks give 0.
        // The label uses integer division, so 4560 ms shows 4.
        countDownTimer = new CountDownTimer(durationMs, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;


                        } else {
                            // Cancelling here leaves timeRemaining at the last unpaused tick,
                            // which continuar resumes from.
                            cancel();
                        }

                    }

                    // Whistle and voice each default to on when their preference was never saved.
                    public void onFinish() {

                        // Play a new tone based on user preference.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        // Announce the next exercise based on user preference.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text1 = ejercicioName;
                            ttsManager.initQueue(text1);

                        }

                        progressBar.setProgress(0);
                        Intent clase1b01 = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(clase1b01);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity and those below it in the task with
                        // the same affinity, so back from MainActivity10 does not return here.
                        finishAffinity();
                    }
                };

        // Start the timer.

        countDownTimer.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Whichever dialog button is used, the countdown stops at its next tick while the
                // user decides. The dialog's continue button only dismisses, so the countdown
                // stays paused.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses like the other overlays, so the countdown does not run out while
                // the chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onStart also reaches this handler through performClick, so an automatic resume
                // speaks the same prompt and restarts the GIF.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The new timer runs only for what was left, but progress still divides by
                // duration * 10. Resuming at 6000 ms therefore shows 60 and keeps falling, rather
                // than restarting at 100.
                long timeRemainingMs = timeRemaining;
                // Start the timer.
                if (countDownTimer != null) {
                    // Cancelling first means two timers never run at once when continue is tapped
                    // while the countdown is still going.
                    countDownTimer.cancel();
                }
                // Replaces the field, so later pause flags, onStop and the next continue all act
                // on this timer. Its callbacks repeat the original ones.
                countDownTimer = new CountDownTimer(timeRemainingMs, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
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
                            String ejercicioName = Pause_10.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent clase1b01 = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(clase1b01);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Pause only sets the flag. The timer notices it at its next tick, up to 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Both flags are set before leaving, so the old timer cancels itself on its next
                // tick instead of running on after this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }

                Intent clase1b01 = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(clase1b01);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so only this screen closes and earlier
                // activities stay in the task.
                finish();
            }
        });


        ImageView siguiente01 = findViewById(R.id.right);
        siguiente01.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                Intent clase1b01 = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(clase1b01);
                overridePendingTransition(0, 0);
                // Same exit as the left arrow, except that it speaks the upcoming exercise and
                // opens MainActivity10 without waiting for the countdown.
                finish();

            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad loading for the next exit through the close
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });
        // The first load starts here, so an ad can be ready by the time salir calls show().
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resumption. If it was already
        // paused or canceled, resumeOnStart stays false and onStart leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for a tick, so nothing advances while the
            // activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. It opens the same confirmation as the close icon and pauses
        // the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a fresh request that registers DEVICE_ID as a test device, then reloads the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * Banner resume, pause and destroy follow the activity lifecycle. They also run when the
     * banner is hidden for subscribers, because it is still assigned.
     */
    @Override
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

    // Dialog asking whether to leave the workout or continue it.

    private class DialogCerrarRutina {

        /**
         * An inner class, so its handlers reach the outer fields and methods directly. salir sets
         * isCanceled and finishes Pause_10, while the close icon and continuar only dismiss,
         * keeping the pause state the caller set.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);

            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            // Cancel button assignment and onCLick method.

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The routine screen opens and this activity then finishes. isCanceled
                    // stops the countdown at its next tick, so it cannot open MainActivity10
                    // afterward.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Continue button assignment and onCLick method.


            continuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
