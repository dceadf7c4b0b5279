/*
 * Runs a 70-second rest countdown before the next giant-set exercise, showing that exercise's
 * name, animated GIF and info, then opens MainActivity7 when the time runs out. A CountDownTimer
 * ticking every 100 ms updates the seconds text and a rotated progress bar and stores the
 * remaining milliseconds in timeRemaining. Pause, info, share and close actions stop the GIF and
 * set isPaused, which makes the next tick cancel the timer; the continue button builds a fresh
 * timer from timeRemaining. onStop and onStart use resumeOnStart to suspend a running countdown
 * and resume it automatically, and subscription flags decide whether the bottom banner ad is
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Spoken by text-to-speech when the left arrow goes back to MainActivity6.
     */
    String ejercicio0Name;
    /**
     * Used as the title, passed to DetailActCls, and spoken when the countdown ends or the right
     * arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause-type actions; onTick polls it and cancels the timer, so pausing takes effect on
     * the next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit button; like isPaused it stops
     * the timer, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so the bar value
     * runs from 100 at the start down to 0.
     */
    private int duration;

    private SharedPreferences sharedPref;

    /**
     * Last remaining time seen by an active tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was running, so returning to the screen resumes it
     * without the user pressing continue.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;


    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_id) { // to get saved data from preference
        return getPreferenceObject().getBoolean(pref_id, false);
    }

    public void saveSubscribeItemValueToPref(String pref_id, boolean value) { // To save data to preference
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is locked for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m8_13);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        // The video identifier is only handed on to DetailActCls as an extra.
        ejercicioVideo = "pepNEunDZx4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array for the view; if opening or reading
        // throws, the exception is swallowed and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final local copies captured by the info listener below.
        final String titulo3 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gifImageView2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is set before the detail screen starts, onStop will not arm
                // resumeOnStart and the countdown stays paused until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo3);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gifImageView2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; with none set the ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 s gives 70000 ms.
        final long milliseconds = duration * 1000;

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_7.this);
            }
        });

        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausing works by cancelling from inside the tick; timeRemaining keeps the
                    // value from the last active tick.
                    cancel();
                } else {
                    // Integer division floors, so 69950 ms shows 69.
                    textView.setText("" + millisUntilFinished / 1000);

                    // For 70 s, 35000 ms left gives 35000 / 700 = 50.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice each depend on a default preference that counts as on when
                // never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so going
                // back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView closeDialog = (ImageView) findViewById(R.id.buttonClose);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides between exiting and staying; either way the timer stays
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareBtn = (ImageView) findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser; the countdown stays paused
                // while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millis = timeRemaining;
                // The old timer is cancelled before being replaced so two timers never drive the
                // same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; a change to one must be made in
                // both.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, then
                    // MainActivity7 with the task below cleared.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag and GIF change here; the timer stops itself on the next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView before = (ImageView) findViewById(R.id.left);
        before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled as well as isPaused so onStop, which runs after the new screen covers
                // this one, does not arm resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so activities below this one remain in the
                // task.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest and opens the same exercise screen the countdown would open.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The GIF restarts each time the screen becomes visible; if onStop suspended a running
     * countdown, clicking continue resumes it from timeRemaining and speaks the continue phrase
     * when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Acts only when the countdown is running, so a screen the user paused or left is not resumed
     * later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back opens the exit dialog instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; the created instance is not kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button resumeTraining = (Button)dialog.findViewById(R.id.buttonContinuar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left before finishing so onStop does not arm an
                    // automatic resume.
                    isCanceled = true;

                    finish();

                    // Returns to the level's class list after this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(intent);

                }
            });
            resumeTraining.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses; the countdown restarts only through the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that registers a test device and loads it into the bottom banner; the
     * listener only forwards to the default callbacks.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")  // Test device ID
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * The banner is resumed, paused and destroyed along with the activity lifecycle; the null
     * checks guard the view lookup from onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner)
            mBottomBanner.destroy();
    }

}
