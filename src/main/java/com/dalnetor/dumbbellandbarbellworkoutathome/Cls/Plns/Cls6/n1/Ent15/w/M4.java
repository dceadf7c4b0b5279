/*
 * Runs one timed exercise step on a screen locked to portrait. It loops an exercise GIF from the
 * assets, counts down 35 seconds with a seconds readout and a progress bar, and on finishing plays
 * a whistle, announces the next exercise and replaces itself with P5. The left and right buttons
 * jump to P4 or P5. The play, pause, close, info and share controls, and the stop/start callbacks,
 * all coordinate through the isPaused and isCanceled flags, which each timer tick checks. The
 * field timeRemaining carries the countdown position from one timer instance to the next. A banner
 * ad is loaded unless the monthly subscription flag is stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Separate preferences file holding the subscription flags. The voice and whistle settings
     * live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate before either timer is built. It is also
     * the divisor base for the progress bar value.
     */
    private int duration;
    /**
     * When either flag is true, the next tick of the active timer cancels it. Pausing therefore
     * takes effect within one 100 ms tick, not instantly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The play button starts its new
     * timer from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc,ejercicioNext, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Creates a new editor on every call; only saveSubscribeItemValueToPref uses it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and, through the flag, the
                // countdown. Nothing here resumes it; the user must press play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28) ;

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView  = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. On an IOException the
        // view simply stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Local copies captured by the info listener below and sent to DetailActCls as the titulo,
        // desc, gif and video extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The voz and pito settings are read from here, and each defaults to true when the key is
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // inner checks just hide it again. When it is false an ad is requested.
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

        ImageView btnPlay = findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resolves to an empty string when voice is off, though it is queued only when
                // voice is on.
                final String voz = sharedPref.getBoolean("voz", true)?getResources().getString(R.string.sn_weiter):"";


                // Cancels any earlier timer first, so that two timers never tick together and
                // overwrite timeRemaining and the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the stored remaining time with 100 ms ticks. For example, a pause
                // at 20400 ms restarts a 20400 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // The timer stops itself from inside the tick, which leaves timeRemaining
                        // at its last unpaused value for a later resume.
                        if (isPaused || isCanceled)
                        {
                            cancel();

                        } else {
                            // Integer division floors the readout, so 34999 ms shows as 34.
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            // With duration 35 the divisor is 350. So 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(voz);
                }
            }
        });

        //pausa
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // The pause announcement is queued before the flag is set; the countdown then
                    // stops on its next tick.
                    final String voz = sharedPref.getBoolean("voz", true)?getResources().getString(R.string.sn_pause):"";
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        //atras
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself while this screen hands
                // over to the previous step.
                isPaused = true;
                isCanceled = true;

                // Announces the pausa string followed by this exercise's own name.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Zero transition animations make the step switch instantly. Calling finish keeps
                // this step off the back stack.
                M4.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        //adelante
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                M4.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        //cerrar
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only Salir in the dialog clears anything; closing or continuing leaves isPaused
                // true, so the countdown waits for the play button.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //compartir
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String playStoreLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // Shares plain text through the system chooser. The exercise stays paused when the
                // user returns.
                Intent shareIntent1 = new Intent(Intent.ACTION_SEND);
                shareIntent1.setType("text/plain");
                shareIntent1.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                startActivity(Intent.createChooser(shareIntent1, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the shrinking fill is anchored at the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager must exist before any button handler or the finish callback calls
        // initQueue. It is created after the listeners are registered but before the screen can
        // take input.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInSeconds = duration;
        // 35 seconds becomes 35000 ms; the int product is widened to long only after the
        // multiplication.
        long durationInMillis = durationInSeconds * 1000;

        // The first countdown starts as soon as the screen is created, using the same tick logic
        // as the play handler.
        countDownTimer = new CountDownTimer(durationInMillis, 100){

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one right after onCreate, when resumeOnStart is
        // still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler to build a fresh timer from timeRemaining and announce the
            // resume.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or left stays paused after returning; only a running
        // one is marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving, and it pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog at once, so callers never keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside tap, which
            // leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Transparent background
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown, closes this activity and those below it in the task,
                    // then opens Clase6Nivel1Entreno15.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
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

    /**
     * Called from a timer's onFinish. It empties the bar, plays the whistle and announces the next
     * exercise if those settings are on, then replaces this screen with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String ejer = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(ejer);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        M4.this.overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Returns false for any subscription key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Uses commit, which writes synchronously and blocks the calling thread until the write
     * completes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private void setUpBottomBanner() {
        // The request marks the fixed DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    /**
     * Forwards the activity lifecycle to the AdView so ad refreshing pauses and resumes with the
     * screen. This also covers the hidden banner.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // Releases the AdView's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
