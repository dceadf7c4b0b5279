/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and an animated
 * GIF loaded from assets, counts down 35 seconds with a text readout and a progress bar, and then
 * opens the following rest screen. One countdown timer is shared by the play, pause, navigation
 * and lifecycle code through the isPaused, isCanceled and timeRemaining fields. A pause only sets
 * a flag, the next tick cancels the timer, and play builds a fresh timer from the last remaining
 * time. Voice cues and a whistle follow the default preferences "voz" and "pito", while
 * subscription flags in a separate preference file decide whether an ad banner is loaded.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity26 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags; it is separate from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 35 in onCreate; it scales both the initial timer length
     * and the progress calculation.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * When true, the next timer tick cancels the timer instead of updating the display; pause and
     * every button that leaves or covers the screen set it, and only play clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is abandoned for another screen; ticks treat it like a pause, and onStop
     * will not schedule an automatic resume while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; play restarts the countdown from this value, so
     * it is the only record of progress across a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it by simulating a tap
     * on the play button.
     */
    private boolean resumeOnStart = false;

    /**
     * Text for the current exercise, its GIF asset name and video id, plus the name of the next
     * exercise, which is announced when this step ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    //puckhasing
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is the private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {

        // Absent keys read as false, so a subscription counts as active only after a true value
        // has been stored under its id.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean bool) {

        // commit writes synchronously, so the flag is on disk when this method returns.
        getPreferenceEditObject().putBoolean(key, bool).commit();
    }
    //puckhasing


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and start a new 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";

        ejercicioNext = getResources().getString(R.string.barra_m1_13);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        TextView textName = findViewById(R.id.titulo);
        textName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory and handed to the view as bytes. If the asset
            // cannot be opened or read, the error is swallowed and the screen runs without
            // animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // titulo y descrpcion de ejercicios
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer26);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens lets the timer cancel itself on its next
                // tick. Because isPaused is already true, onStop will not arrange an automatic
                // resume, so the user must press play on return.
                isPaused = true;

                Intent intent = new Intent(MainActivity26.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity26.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which becomes 35,000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView buttonShowPopup = findViewById(R.id.buttonInfoClases);
        buttonShowPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(MainActivity26.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is true the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads an ad into the visible banner.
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

        //PLAY
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first so that two timers never tick against the
                // same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining with 100 ms ticks; for example, a step
                // paused at 12,400 ms resumes from 12,400 ms rather than from the full 35 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time divided by duration×10. With 35
                            // seconds, 35,000 ms gives 100 and 17,500 ms gives 50, so the bar
                            // falls from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    public void onFinish() {

                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                // Voice cues play unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });
        //END FUNCTION PLAY

        //PAUSA
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

                // Pause only raises the flag. The timer stays scheduled until its next tick, at
                // most about 100 ms later, sees the flag and cancels itself, which leaves
                // timeRemaining at the last value shown.
                isPaused = true;
            }
        });
        //END FUNCTION PAUSA

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer stops on its next tick and onStop
                // does not schedule a resume for an activity that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioName;
                    // The announcement joins the pause text with the current exercise name, while
                    // the right arrow announces the next exercise instead.
                    ttsManager.initQueue(msg1 + msg2);
                }

                // Going back opens the rest screen Pause_26. overridePendingTransition(0, 0)
                // removes the switch animation, and finish removes this step from the back stack.
                Intent intent = new Intent(MainActivity26.this, Pause_26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioNext;
                    ttsManager.initQueue(msg1 + msg2);

                }

                // Skipping forward opens Pause_27, the same rest screen that a finished countdown
                // opens.
                Intent intent = new Intent(MainActivity26.this, Pause_27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A local class whose constructor builds and shows the exit confirmation, the same
                // dialog that onBackPressed shows.
                class DialogCerrarRutina {
                    DialogCerrarRutina(Context context) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        // A transparent window background lets the layout's own shape show instead
                        // of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
                        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

                        buttonClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        buttonSalir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Marks the step as canceled before leaving, so any remaining tick
                                // cancels the timer.
                                isCanceled = true;

                                startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                                dialog.dismiss();
                                finish();
                            }
                        });

                        buttonContinuar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing leaves isPaused true, so the countdown stays stopped
                                // until play is pressed.
                                dialog.dismiss();

                            }
                        });

                        dialog.show();
                    }
                }

                new DialogCerrarRutina(MainActivity26.this);
                // The flag is set after the dialog is shown; either way, the timer is stopped on
                // its next tick.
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

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(
                        Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        // Get the widgets reference from XML layout
        textView = findViewById(R.id.timer);
        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // The speech manager is ready before the first timer starts; the play, pause, arrow and
        // finish code all queue messages through it.
        ttsManager.init(this);

        // 35 × 1000 = 35,000 ms.
        long initialTime = duration * 1000;
        countDownTimer = new CountDownTimer(initialTime, 100) {
            public void onTick(long millisUntilFinished) {

                // Same tick logic as the play button's timer: a paused or canceled flag cancels
                // the timer, and otherwise seconds are shown by integer division, so 34,950 ms
                // displays 34.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {

                onCountdownFinish();

            }
        };
        // The countdown starts as soon as the screen is created, without a tap on play.
        countDownTimer.start();
    }


    @Override
    protected void onStart() {

        super.onStart();
        gifImageView.startAnimation();
        // Clicking the play view reuses its handler, which cancels any old timer, clears the flags
        // and resumes from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is stopped and marked for resume here; a step the user had
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation instead of leaving; super.onBackPressed is not called,
        // so back alone never closes the screen.
        class DialogCerrarRutina {
            DialogCerrarRutina(Context context) {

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

                        isCanceled = true;

                        // Leaving the routine returns to Clase12ActivityEntreno1, and finish
                        // removes this step.
                        startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                        dialog.dismiss();
                        finish();
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes with isPaused still true, so play is needed to
                        // continue the countdown.
                        dialog.dismiss();

                    }
                });

                dialog.show();
            }
        }

        new DialogCerrarRutina(MainActivity26.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from the onFinish of either timer. The bar is set to 0 because the last tick may not
     * have shown zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {

            String msg1 = getResources().getString(R.string.pausa);
            String msg2 = ejercicioNext;
            ttsManager.initQueue(msg1 + msg2);

        }

        // This is the same destination as the right arrow, so finishing and skipping both lead to
        // the Pause_27 rest screen.
        Intent activity = new Intent(this, Pause_27.class);
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();
    }

    /*admod*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * The banner view is looked up in onCreate whether or not an ad is requested, so the lifecycle
     * methods below can forward calls to it.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before it is built; loading then
        // happens asynchronously in the banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so ad load and close events have no effect on the
        // workout.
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
        // The ad view follows the activity's resume, pause and destroy, and each call is guarded
        // by a null check on the banner.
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
