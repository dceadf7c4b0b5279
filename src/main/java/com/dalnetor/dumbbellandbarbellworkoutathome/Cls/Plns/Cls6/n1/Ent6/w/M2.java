/*
 * Runs one timed exercise screen in a workout sequence. It shows a looping GIF, counts down 35
 * seconds on a progress bar and a seconds label, then moves on to P3; the left arrow goes back to
 * P2 instead. One shared CountDownTimer field drives the countdown. Pausing works through the
 * isPaused and isCanceled flags, which make the running timer cancel itself on its next tick,
 * while timeRemaining is saved on every active tick so the continue button can start a new timer
 * from that point. The "voz" and "pito" default preferences switch the spoken prompts and the
 * whistle, and a stored subscription flag hides the banner ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate: ejercicioName, ejercicioDesc, ejercicioGif and
     * ejercicioVideo feed the detail screen, and ejercicioNext is spoken before moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the divisor base for the progress value in onTick.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or cancelled; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the "MyPrfDB" preference file with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Gets the subscription value from the SharedPref file by passed key
     *
     * @param key subscription id
     * @return true if the subscription is stored as active
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so an unknown subscription counts as
        // inactive.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Saves subscription status
     *
     * @param key subscription id
     * @param isSubscribed subscription status to store
     */
    public void saveSubscribeItemValueToPref(String key, boolean isSubscribed) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and sets isPaused, so the running timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z63);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF IMAGE
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; if the asset fails
        // to open or read, the view stays empty and no animation starts.
        String path = ejercicioGif;
        try {
            InputStream inputStream = this.getAssets().open(path);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Final copies, so the click listener below can capture the current exercise values.
        final String  titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView info2 = findViewById(R.id.ejer2);
        info2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen; the countdown stays stopped on return
                // until continue is tapped, because onStop sees isPaused already set and does not
                // request a resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(M2.this, DetailActCls.class);
                mIntent.putExtra("titulo", titulo2);
                mIntent.putExtra("desc", desc2);
                mIntent.putExtra("gif", gif2);
                mIntent.putExtra("video", video2);
                startActivity(mIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives duration2 = 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        //ADMOB banner //
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored true; the nested biyearly and
        // yearly checks only hide it again. Otherwise the ad is loaded.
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
            @Override
            public void onClick(View view) {
                // Clears both flags so the new timer's ticks update the UI instead of cancelling
                // themselves.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming always creates a fresh timer from the stored remaining time. The
                // previous timer is cancelled first, so only one runs at a time.
                long remainingTime = timeRemaining; // Obtener tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms with the same tick and finish logic as the first timer in
                // onCreate.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / 350 for a 35 s duration. For example, 17500 ms
                            // gives 50 and 35000 ms gives 100, so the bar runs from about 100 down
                            // to 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Almacenar tiempo restante
                        } else {
                            // A tick that finds the screen paused or cancelled stops the timer;
                            // timeRemaining keeps the value from the last active tick.
                            cancel(); // Cancelar temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioVoz);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioVoz);
                }
                // Only stops the GIF and sets the flag; the timer keeps running until its next
                // tick sees isPaused and cancels it.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a timer still running cancels itself on
                // its next tick and does not reach onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String espera = getResources().getString(R.string.pausa);
                    String ejercicioSn = ejercicioName;
                    ttsManager.initQueue(espera + ejercicioSn);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);

                // Passing 0 for both animations switches screens without a transition; finish
                // removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but announces the next exercise and opens P3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String espera = getResources().getString(R.string.pausa);
                    String ejercicioSn = ejercicioNext;
                    ttsManager.initQueue(espera + ejercicioSn);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog object builds and shows itself in its constructor; the reference is
                // not used afterwards.
                DialogCerrarRutina dialogMostrarRutina = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser, and the receiving app
                // decides how to use the text.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });




        // progressBar and textView must be assigned before the first timer starts, because its
        // onTick writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value shrink from the other
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are set; they only use ttsManager when clicked, which
        // happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configura el temporizador cuenta regresiva
        final long duration2 = duration * 1000; // en milisegundos
        // The first countdown starts as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // Almacenar tiempo restante
                } else {
                    cancel(); // Cancelar temporizador
                }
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
        // Restarts the GIF on every return to the foreground, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, which also clears the flags and
            // speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused here and marked for resume; one
        // already paused by the user stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it pauses the countdown and asks through
        // DialogCerrarRutina.
        DialogCerrarRutina dialogMostrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the workout, built and shown by its constructor. Close and
     * continue only dismiss it, leaving isPaused set, so the countdown resumes only when the
     * continue button on the screen is tapped.
     */
    private class DialogCerrarRutina {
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
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the timer cancelled, clears this task's activities with
                    // finishAffinity, then opens Clase6Nivel1Entreno6.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            dialog.show();


        }
    }

    /**
     * Called from a timer's onFinish. It zeroes the bar, plays the whistle unless "pito" is false,
     * speaks the next exercise unless "voz" is false, then replaces this screen with P3 without
     * animation.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String espera = getResources().getString(R.string.pausa);
                String ejercicioSn = ejercicioNext;
                ttsManager.initQueue(espera + ejercicioSn);
            }

            Intent intent = new Intent(M2.this, P3.class);
            startActivity(intent);

            overridePendingTransition(0, 0);
            finish();
        }




    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are left empty, so ad events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner lifecycle is forwarded here and in onPause and onDestroy. The null checks
        // skip the forwarding when the view field was never set.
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
