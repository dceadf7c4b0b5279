/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF from
 * the assets, then counts down 40 seconds with a number and a progress bar. At zero it plays a
 * whistle and/or hands the exercise name to TTSManager, depending on default-preference switches,
 * and opens M5. Pausing sets isPaused, which makes the next timer tick cancel the timer, while
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * it. onStop and onStart reuse that path to freeze and resume the countdown in the background, and
 * a banner ad loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Shows the whole seconds left and is rewritten on each active tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, and also the base of the progress scale, so it must stay
     * nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are read by every tick. When either is true, the running timer
     * cancels itself on its next tick instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled= false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last active tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer that is currently running. Each continue press replaces it with a new instance
     * rather than restarting it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it freezes a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Strings for this exercise, read in onCreate. ejercicio0Name is the name handed to TTSManager
     * when going back to M4.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicio0Name;

    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /** Shared preference to store user subscription details. */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never stored, so a user with no saved purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Builds the whole screen and starts the first countdown at once, so the timer is running
     * before any button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //No Rotar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler that covers or leaves the screen stops the GIF and sets isPaused,
                // which freezes the countdown on its next tick. Only the continue button (or
                // onStart) restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);

        ejercicioDesc = getResources().getString(R.string.Desc_z38);

        ejercicioGif = "z38.gif";

        ejercicioVideo = "8XToAM3I8YE";

        //TEXTOS DE LAS IMAGENS
        TextView t;
        t = (TextView)findViewById(R.id.titulo);
        t.setText(ejercicioName);

        // The GIF is read whole into a byte array. If opening or reading fails, the exception is
        // swallowed and the view stays without animation while the rest of the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the exercise icon with colorRojo using SRC_IN, so only the icon's shape takes the
        // colour.
        ImageView imageView = (ImageView)findViewById(R.id.ejer5);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = (ImageView)findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_05);


        // LISTENER DEL LAYOUT DE LA INFO
        final String tituloFinal = ejercicioName;
        final String descFinal = ejercicioDesc;
        final String gifFinal = ejercicioGif;
        final String videoFinal = ejercicioVideo;
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(P5.this, DetailActCls.class);
                info.putExtra("titulo", tituloFinal);
                info.putExtra("desc", descFinal);
                info.putExtra("gif", gifFinal);
                info.putExtra("video", videoFinal);
                startActivity(info);

            }
        });

        // Ads depend on the subscription
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. If it is unset the banner is loaded; if it is set the
        // banner is hidden, whatever the biyearly and yearly flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        t = (TextView)findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        //timer code
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms for duration*1000 ms, which is 40,000 ms here.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the percent of time left. With duration 40 the divisor is 400,
                    // so 40,000 ms gives 100, 20,000 ms gives 50, and the last ticks approach 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect. timeRemaining
                    // keeps the last active tick's value, so at most about 100 ms of progress is
                    // lost.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so M5 starts without this screen behind it.
                Intent play = new Intent(P5.this, M5.class);
                startActivity(play);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Dialog cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Clase Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Resumes from timeRemaining. For example, if the last active tick saw 23,400 ms,
                // a new 23,400 ms timer starts and its display and bar continue from 23 and 58.
                if (sharedPref.getBoolean("voz", true)) {
                    String sntencia = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sntencia);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining2 = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once when
                // continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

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

                    // Same end-of-countdown path as the first timer: whistle, then the spoken
                    // name, then M5 with finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicios = ejercicioName;
                            ttsManager.initQueue(ejercicios);
                        }
                        progressBar.setProgress(0);
                        Intent play = new Intent(P5.this, M5.class);
                        startActivity(play);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets isPaused. The timer keeps its instance and stops on its next tick,
                // leaving timeRemaining ready for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sntencia = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sntencia);
                }
            }
        });

        //Izquierda
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of counting on after this screen has moved away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Ejercicio = ejercicio0Name;
                    ttsManager.initQueue(Ejercicio);

                }
                // Returns to the previous exercise M4. finish closes only this activity.
                Intent play = new Intent(P5.this, M4.class);
                startActivity(play);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips straight to M5, the same destination a completed countdown opens, but
                // closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Ejercicio = ejercicioName;
                    ttsManager.initQueue(Ejercicio);
                }
                Intent play = new Intent(P5.this, M5.class);
                startActivity(play);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF restarts after any stop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining, reusing the same resume
            // path the user triggers.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen and marked for resume. One the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the close dialog and pauses, the same as the close
     * button.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent window background. Its two
         * dismiss buttons leave the countdown paused, since the caller already set isPaused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer on its next tick. This screen then closes and
                    // C5N2E1 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks do nothing.
        final AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is looked up in onCreate even when it is hidden, so pausing, resuming and
        // destroying it also run for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
