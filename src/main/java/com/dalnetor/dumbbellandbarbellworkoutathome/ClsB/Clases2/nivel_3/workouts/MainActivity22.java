/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title, an animated gif
 * loaded from assets and a countdown, with the seconds left in a text view and a shrinking
 * progress bar. The timer is a CountDownTimer that checks the shared isPaused and isCanceled flags
 * on every 100 ms tick and cancels itself when either is set, while timeRemaining keeps the last
 * reached value so the continue button can start a fresh timer from there. When the countdown
 * ends, or the user skips forward or back, a whistle and spoken text may play and a pause screen
 * replaces this activity. A banner ad loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity22 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set once in onCreate and then reused for the title, the gif asset, the extras sent to the
     * detail screen and the spoken text.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;

    /**
     * Read by every timer tick: setting either flag stops the running timer within one 100 ms
     * tick, because the tick calls cancel() instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts the countdown after the
     * screen comes back.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds, used both for the starting time and as the divisor that turns
     * milliseconds into progress.
     */
    private int duration;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // get Shared Preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 equals Context.MODE_PRIVATE, so this reads the same private file that the editor
        // below writes to.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get Shared Editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemIdToBeFetched) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemIdToBeFetched, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isSubscribed) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes the change synchronously before returning.
        editor.putBoolean(itemId, isSubscribed).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise shown and the one announced as next come from string resources, while the
        // gif is a file name looked up in the assets folder.
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";
        ejercicioNext = getResources().getString(R.string.man_m2_8);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole gif file is read into memory and handed to the view; if the asset cannot be
        // opened the gif stays empty and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer22)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing before opening the detail screen means onStop will not arm
                // resumeOnStart, so on return the user has to press continue.
                isPaused = true;

                Intent i = new Intent(MainActivity22.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        // Sound options come from the default preferences, separate from the subscription flags
        // kept in PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet dialoginfogiantset = new DialogInfoGiantSet(MainActivity22.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Subscription

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first so two timers never update the same views;
                // the new one counts down from the saved timeRemaining.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and values under 350 ms give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {

                    String readText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(readText);
                }

            }
        });
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String readText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(readText);
                }

                isPaused = true;
            }
        });
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer stops and onStop does not schedule a
                // restart before finish() closes this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String readText = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(readText);
                }

                // The left arrow opens Pause_22 while the right arrow and the end of the countdown
                // both open Pause_23; the spoken text names this exercise or the next one to
                // match.
                Intent i = new Intent(MainActivity22.this, Pause_22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String readText = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(readText);
                }

                Intent i = new Intent(MainActivity22.this, Pause_23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the timer is paused while
                // it is open.
                DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(MainActivity22.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees mirrors it, so the filled part shrinks from the other
        // side as progress drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached; they can only fire once onCreate has returned,
        // by which point this is set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms for the first countdown started below.
        final long durationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Same tick logic as the continue button's timer, so a pause or cancel behaves the
                // same way on either one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only a return after onStop triggers a
        // programmatic click on continue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for restart; a user pause or
        // a cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it pauses the workout and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Set to zero because the last tick usually leaves a small value above zero on the bar.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false, followed by speech announcing
        // the next exercise.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String readText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(readText);
        }

        startActivity(new Intent(this, Pause_23.class));

        overridePendingTransition(0, 0);
        finish();
    }

    //Cerrar dialog
    private class DialogCerrarRutina {
        /**
         * Uses a title-less dialog with a transparent background; the close icon and the continue
         * button only dismiss it, leaving the workout paused until the main continue button is
         * pressed.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView photo = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops the timer on its next tick before the class screen opens. The dialog
                    // is then dismissed and this activity finished.
                    isCanceled = true;
                    startActivity(new Intent(MainActivity22.this.getApplicationContext(), Clase2ActivityNivel_3.class));
                    dialog.dismiss();
                    finish();
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a single ad request registered with DEVICE_ID and loads it into the bottom
        // banner; the listener callbacks do nothing.
        String deviceId = DEVICE_ID;
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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
        // The banner view is always looked up in onCreate, so it is paused, resumed and destroyed
        // with the activity even when it is hidden for subscribers.
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) {mBottomBanner.destroy();
        }
    }


}
