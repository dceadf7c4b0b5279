/*
 * Runs a 95-second countdown screen for one superset exercise. It shows the exercise's looping GIF
 * and title, and moves on to the next workout screen when the timer ends. onCreate builds
 * everything and starts the first timer. Pause, info, share, close and back only set isPaused, and
 * the running timer cancels itself on its next tick. Continuar, called directly or from onStart
 * after onStop, starts a fresh timer from timeRemaining. The isPaused and isCanceled flags, shared
 * by every listener and lifecycle method, decide whether a timer keeps ticking and whether leaving
 * the screen should later resume it.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action. Each timer checks it on every tick and cancels itself when
     * it is true, so a pause takes effect on the next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (left, right, exit). Together with isPaused, it
     * also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, i.e. where the countdown stood when it stopped.
     * Continuar uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume automatically by
     * clicking continuar.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    /**
     * Subscription flags are read from this private (mode 0) preferences file, separate from the
     * default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the previous exercise, spoken when the left arrow is used.
        ejercicio0Name = getResources().getString(R.string.barra_m1_1);

        ejercicioName = getResources().getString(R.string.man_m1_24);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_24);
        ejercicioGif = "man_m1_24.gif";
        // Passed unchanged to the detail screen under the "video" key.
        ejercicioVideo = "MbcGvCkS6js";
        TextView name_exe = (TextView) findViewById(R.id.titulo);
        name_exe.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened,
            // the exception is caught and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ref_img = (ImageView) findViewById(R.id.ejer7);
        ref_img.setImageResource(R.drawable.ic_ejercicios);
        ref_img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen_rutina = (ImageView) findViewById(R.id.image);
        imagen_rutina.setImageResource(R.drawable.clases_b_01);
        // Final local copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the exercise details pauses the countdown. It is not resumed when returning; the
        // user has to press continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent a = new Intent(Pause_7.this, DetailActCls.class);
                a.putExtra("titulo", titulo);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);
                startActivity(a);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A stored monthly flag hides the banner. The inner checks only hide it again. Without the
        // monthly flag, an ad is requested whatever the other two flags say.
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

        TextView descanso = (TextView) findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds.
        duration = Integer.parseInt("95");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so the shrinking progress values run in the
        // opposite visual direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened. 95 * 1000 = 95000 fits easily.
        long durationMils = duration * 1000;

/*-------------------------------------BOTÓN INFO--------------------------------------*/

        ImageView imgBtnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imgBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shows the superset info dialog. The countdown stays paused after it closes,
                // until continuar is pressed.
                new DialogInfoSuperSet(Pause_7.this);
            }
        });

        // Ticks every 100 ms. A paused or cancelled state stops it from inside onTick rather than
        // from the listener that changed the flag.
        countDownTimer = new CountDownTimer(durationMils, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 94,999 ms shows as 94.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0..100. With duration 95 the divisor is 950, so
                    // 95000 ms gives 100, 47500 gives 50, and under 950 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and the spoken name play unless
                // the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next screen does not return to this rest.
                finishAffinity();
            }
        }.start();

/*-------------------------------BOTONES--------------------------------------*/

        ImageView imgBtnCerrar = (ImageView) findViewById(R.id.buttonClose);
        imgBtnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only offers to leave. The timer is paused here, and closing the
                // dialog does not restart it.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imgBtnCompartir = (ImageView) findViewById(R.id.buttonShare);
        imgBtnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView imgBtnContinuar = (ImageView) findViewById(R.id.continuar);
        // Resume handler, also triggered programmatically from onStart. It clears both flags and
        // then replaces the timer with one lasting timeRemaining.
        imgBtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced. Otherwise, with isPaused
                    // now false, the old timer would keep ticking alongside the new one and could
                    // fire onFinish twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not by the resumed length, so
                            // the bar continues from where it stopped. For example, 47500 ms left
                            // still shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioSiguiente = ejercicioName;
                            ttsManager.initQueue(ejercicioSiguiente);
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

        ImageView imgBtnPausa = (ImageView) findViewById(R.id.pausa);
        // Only flags the pause and stops the GIF. The running timer cancels itself on its next
        // tick, and timeRemaining keeps the last tick's value.
        imgBtnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView imgBtnLeft = (ImageView) findViewById(R.id.left);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled keeps onStop, which runs as this screen is left, from
                // scheduling an automatic resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioAnt = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAnt);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish(), unlike the timer's finishAffinity(), so only this activity is
                // closed.
                finish();
            }
        });

        ImageView imgBtnRight = (ImageView) findViewById(R.id.right);
        imgBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(ejercicioNext);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, and on restarts where the
        // countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar listener so an automatic resume goes through the same steps,
            // including the spoken "continue" message when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. A screen already paused by the user
        // stays paused after returning, because resumeOnStart is not set.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for a tick, so it cannot reach
            // onFinish and open the next screen while this one is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless, cancelable dialog as soon as it is constructed. The instance
     * itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked cancelled before finishing so the onStop that follows does not
                    // schedule a resume.
                    isCanceled = true;
                    Pause_7.this.finish();
                    Intent principal = new Intent(getApplicationContext(), Clase1ActivityNivel_2.class);
                    startActivity(principal);
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with the device id constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the banner. The null checks guard against the view
        // not being found in the layout.
        if (null != mBottomBanner)
            mBottomBanner.resume();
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
