/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from the app
 * assets and a 35-second countdown with a progress bar, then opens M7 when the time runs out. The
 * buttons and lifecycle callbacks share two flags, isPaused and isCanceled. Setting either one
 * makes the running timer cancel itself on its next tick, and timeRemaining keeps the last ticked
 * value so the continue button can start a fresh timer from that point. onStop and onStart use
 * resumeOnStart to halt a running timer while the screen is hidden and restart it when the screen
 * comes back. The whistle and spoken cues depend on the "pito" and "voz" flags in the default
 * preferences, while subscription flags in a separate preference file decide whether the bottom ad
 * banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Default preferences that hold the "pito" and "voz" sound switches. It is assigned in
     * onCreate before the first timer starts, because every timer callback and button reads it.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicio0Name;

    private TextView textView;
    /**
     * Countdown length in seconds. The progress formula also uses it as a divisor, so it must stay
     * above zero.
     */
    private int duration;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    /**
     * Setting this flag does not stop a timer at once. The timer sees it on its next 100 ms tick
     * and cancels itself then.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen or exits the routine. It blocks both the tick
     * updates and the automatic pause in onStop.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. It is 0 until the first tick, and the continue
     * button builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a timer was running, so that the next onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Preference file that holds the subscription flags. It is separate from the default
     * preferences used for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE. A new handle is fetched on every call rather than cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref_prompt) {
        return getPreferenceObject().getBoolean(pref_prompt, false);
    }

    public void saveSubscribeItemValueToPref(String pref_key, boolean value) {
        // commit() writes to disk synchronously, so the value is stored before this method
        // returns.
        getPreferenceEditObject().putBoolean(pref_key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is locked, so a rotation never recreates the activity and restarts the
        // countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //ButtonInfo
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(P7.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M6, and ejercicioName when moving forward
        // to M7. ejercicioName is also the title shown and the name sent to the detail screen.
        ejercicio0Name = this.getResources().getString(R.string.z73);
        ejercicioName = this.getResources().getString(R.string.z102);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset fails to
        // open, the view stays empty.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the screen still works without the animation
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // These locals shadow the fields. The detail listener below therefore captures the values
        // as they are at this point.
        String ejercicioName = this.ejercicioName;
        String ejercicioDesc = this.ejercicioDesc;
        String ejercicioGif = this.ejercicioGif;
        String ejercicioVideo = this.ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The nested biyearly and yearly
        // checks hide it again but change nothing else. If the monthly flag is false, the ad is
        // loaded whatever the other two flags say.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills and drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P7.this);

        // 35 seconds becomes 35000 ms, with a tick every 100 ms.
        long timerDuration = (duration) * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This is how pause works. The timer checks the flags on each tick and cancels
                // itself, and timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining milliseconds to a 0–100 scale.
                    // With 35 s the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                    // 349 ms gives 0. The text shows whole seconds rounded down, so 34999 ms shows
                    // 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound switches default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity. After this, M7 is left as the current screen.
                finishAffinity();

            }
        }.start();

        //ButtonClose
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first and the timer then stops on its next tick. Its close and
                // continue buttons only dismiss it, so the countdown stays paused until the
                // continue image on the screen is tapped.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //ButtonShare
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioPausa);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick. The interrupted timer is cancelled first, so
                // only the new one runs.
                long timer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This replacement timer repeats the same pause check, progress formula
                        // and finish steps as the first timer. It keeps the original duration as
                        // the divisor, so the bar resumes at the same fill level.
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing sets only isPaused, so timeRemaining and the continue button can resume
                // from the same point.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioPausa);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer and keeps onStop from flagging a
                // resume. Only this activity is finished, unlike the timer's own finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward speaks the name of the exercise on this screen, as the timer's
                // finish does, then opens M7 and finishes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Builds and shows a borderless confirm dialog as soon as it is constructed. Its exit button
     * is the only one that changes state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //BtnCerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //BtnSalir
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so onStop does not mark the countdown
                    // for resuming. The routine's entry screen, C5N3E1, is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                }
            });

            //BtnContinuar
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called after onCreate and after each return from a stopped state. It restarts the
        // animation even if the user had paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming clicks the continue image so it follows the same path as a manual resume.
            // That path includes the spoken cue when "voz" is on and the new timer built from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resuming. A countdown the user paused stays
        // paused when the screen returns. Here the timer is cancelled directly instead of waiting
        // for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back button never leaves the screen directly. It opens the same exit dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID through addTestDevice before loading.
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
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also covers the case where onCreate has not assigned the banner. The
        // pause and destroy methods below follow the same pattern, so the banner follows the
        // activity's lifecycle.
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
