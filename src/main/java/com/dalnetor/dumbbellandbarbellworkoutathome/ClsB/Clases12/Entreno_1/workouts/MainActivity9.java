/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise name and GIF, counts down
 * 35 seconds on a label and a rotated progress bar, then moves on to the next pause screen. Each
 * timer tick checks isPaused and isCanceled and cancels itself if either is set, otherwise it
 * stores timeRemaining. The continue button, also clicked from onStart after onStop, builds a new
 * timer from that value. The arrows and the timer's finish start a pause activity and close this
 * one, with voice and whistle cues switched by the default preferences "voz" and "pito". Banner
 * and interstitial ads are shown only while the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Subscription flags live in this private preference file (mode 0), keyed by the subscription
     * id strings from SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuProduct) {
        return getPreferenceObject().getBoolean(skuProduct, false);
    }
    /**
     * commit writes the change synchronously; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String skuProduct, boolean value) {
        getPreferenceEditObject().putBoolean(skuProduct, value).commit();
    }
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor base for progress, where duration * 10 turns
     * milliseconds into a 0–100 value.
     */
    private int duration;


    /**
     * Checked on every tick: once true, the next tick cancels the running timer, so pausing takes
     * effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen; like isPaused, it makes the next tick cancel the timer and
     * stops onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    static public final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";


        // Name of the following exercise, spoken before moving to Pause_10 by the right arrow or
        // at the end of the countdown.
        ejercicioNext = getResources().getString(R.string.barra_m1_2);
        final ImageView imageViewHeader = findViewById(R.id.image);
        imageViewHeader.setImageResource(R.drawable.clases_b_01);
        final TextView textViewHeader = findViewById(R.id.titulo);
        textViewHeader.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // read, the screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Opening details pauses the countdown and sends the four exercise values under the
            // keys titulo, desc, gif and video.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "35";
        // Fixed at 35 seconds, so totalDuration below is 35000 ms.
        duration = Integer.parseInt(durationString);



        ImageView buttonInfoDummie = (findViewById(R.id.buttonInfoClases));
        buttonInfoDummie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and sets isPaused so the running timer cancels on its next
                // tick while the giant-set info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(MainActivity9.this);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome, because the nested biyearly and yearly checks
        // set the same GONE value. When it is false the banner ad is requested instead.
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

        // resume the countdown timer from the remaining time
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the value saved by the last active tick, which is the point at which the
                // user paused or onStop stopped the timer.
                long remainingTime = timeRemaining;
                // This cancels the old timer and builds a fresh one from the saved remaining time,
                // because a cancelled timer cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. Example: with 12900 ms left the label shows 12 (integer
                // division) and progress is 12900 / 350 = 36.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // stop the countdown timer if paused
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when "voz" was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String dirNameClek = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(dirNameClek);
                }
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing only sets the flag, so the timer cancels itself on its next tick and
                // timeRemaining keeps the last active value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String dirNameClek = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(dirNameClek);
                }
                isPaused = true;
            }
        });

        // stop the countdown timer and go back to the previous pause
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the still-running timer cancel on its next tick and
                // keeps onStop from arming a resume after finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String dirNameClek = getResources().getString(R.string.pausa);
                    String dirNameCl2k = ejercicioName;
                    // The spoken cue is the pause phrase followed directly by this exercise's own
                    // name, since the left arrow returns to Pause_9.
                    ttsManager.initQueue(dirNameClek + dirNameCl2k);
                }

                Intent intent = new Intent(MainActivity9.this,Pause_9.class);
                startActivity(intent);
                // Zero animations make the jump to the pause screen look instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String dirNameClek = getResources().getString(R.string.pausa);
                    String dirNameCl2k = ejercicioNext;
                    ttsManager.initQueue(dirNameClek + dirNameCl2k);
                }

                Intent intent = new Intent(MainActivity9.this,Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so creating it is enough; the
                // countdown is paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Obtener Share
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses the workout, then offers a plain-text share of the store page through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views and the TTS manager are assigned after the listeners above are set, which
        // works because the listeners use them only when clicked, after onCreate returns.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalDuration = (long) (duration * 1000);
        // The first timer runs the same tick logic as the one built by the continue button, so a
        // change to either should be made in both.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // stop the countdown timer if paused
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Crear el objeto InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              requestNewInterstitial();
                                          }
                                      });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation is restarted on return. A countdown paused by onStop resumes; one the
        // user paused stays stopped until the continue button is pressed.
        gifImageView.startAnimation();
        // onStart also runs after onCreate, when resumeOnStart is still false, so on first launch
        // only the animation is started.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags, replaces the timer using
            // timeRemaining and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a user pause or a screen
        // exit leaves it stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away, because otherwise the timer would keep ticking until its next
            // onTick saw the flag.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a borderless confirm dialog in its constructor; it reads and changes the
     * activity's ad and pause state directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside leaves the countdown paused until the main
            // continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Acción cerrar dialogo
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            // Acción para salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving returns to the workout's class screen. Non-monthly users then see
                    // the interstitial, and isCanceled is set so the paused timer cannot resume.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));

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

            // Acción cerrar dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the screen is used.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer: empties the bar, plays the whistle and voice cues if
     * enabled, then replaces this screen with Pause_10, the same target as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // acción al final del contador
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String dirNameClek = getResources().getString(R.string.pausa);
            String dirNameCl2k = ejercicioNext;
            ttsManager.initQueue(dirNameClek + dirNameCl2k);
        }
        startActivity(new Intent(this, (Pause_10.class)));
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Requests the bottom banner with the test device id added to the request; both listener
     * callbacks do nothing.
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
        // The banner is only requested for non-monthly users but always exists in the layout, so
        // its lifecycle is forwarded in either case.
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
     * Builds a fresh request each time, since it is called from onCreate and again after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
