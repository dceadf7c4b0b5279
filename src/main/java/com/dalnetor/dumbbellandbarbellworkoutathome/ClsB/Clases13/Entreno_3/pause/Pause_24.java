/*
 * Runs a 10-second "get ready" countdown before one exercise of a workout sequence. It shows the
 * upcoming exercise's title and looping GIF, then whistles and speaks the exercise name when time
 * runs out, and opens the workout screen. The buttons never stop the timer directly; they set the
 * shared isPaused and isCanceled flags, and the next tick cancels the timer. While running, each
 * tick records timeRemaining, and continuar builds a fresh timer from that value. onStop and
 * onStart use resumeOnStart to pause a running countdown and resume it later. A bottom ad banner
 * is loaded only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Private preferences file (mode 0) holding the subscription flags; the voz and pito settings
     * come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by every pause-like action (info, share, close, pause, back) and checked on each tick;
     * only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer still running cancels on its next tick instead of
     * reaching onFinish and opening the workout screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, as opposed to one the user had
     * already paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Pause length in seconds; it also scales the progress value in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicio0Name; //--previous exercise name
    String ejercicioName; //--nombre
    String ejercicioDesc; //--desc
    String ejercicioGif; //--gif
    String ejercicioVideo; //--video

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }


    //=======On Create====================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and resets the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is announced by the backward button, and ejercicioName by the forward
        // button and onFinish; the GIF asset name and video value are passed on to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        
        //--gif
        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory. If opening
            // fails, the view stays empty and the rest of onCreate still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView icon = findViewById(R.id.ejer24);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon for this step red to mark the current position in the set.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView inageView = findViewById(R.id.image);
        inageView.setImageResource(R.drawable.clases_b_03);

        // Final copies let the anonymous click listener below capture the values.
        final String _titulo = ejercicioName;
        final String _desc = ejercicioDesc;
        final String _gif = ejercicioGif;
        final String _video = ejercicioVideo;

        LinearLayout infoView = findViewById(R.id.info);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. Because isPaused is already true,
                // onStop will not set resumeOnStart, so the countdown stays paused after returning
                // until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", _titulo);
                intent.putExtra("desc", _desc);
                intent.putExtra("gif", _gif);
                intent.putExtra("video", _video);
                startActivity(intent);
            }
        });

        //=======Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Hide the banner for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        //=======Pause
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the user's "pito" (whistle) and "voz" (voice) settings, each
        // read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_24.this);

        // Fixed at 10, giving 10 * 1000 = 10000 ms for the first timer.
        String timerString = "10";
        duration = Integer.parseInt(timerString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Initialized here so it is ready before onFinish or a button queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);
        long milliseconds = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the info dialog only pauses; closing it does not resume the countdown.
                new DialogInfoGiantSet(Pause_24.this);
            }
        });

        // Ticks every 100 ms, so a flag change takes effect within one tick.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and exit buttons only set the flags, and the next tick cancels the
                // timer, at most 100 ms later. The last running tick leaves timeRemaining behind
                // for continuar to restart from.
                if (!isPaused && !isCanceled) {
                    // Worked example at 7350 ms left: the text shows 7350 / 1000 = 7, and progress
                    // is 7350 / (10 * 10) = 73, falling from 100 toward 0 over the pause.
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Update the TextView
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the remaining progress
                    progressBar.setProgress(progress); // Update the ProgressBar
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise about to start, after the whistle if both are
                    // enabled.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0); // Set the ProgressBar to 0%

                // finishAffinity closes this activity and those below it in the task, so Back from
                // the workout screen does not return to this pause or earlier steps.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses the countdown; the dialog's own Continue and close
                // buttons just dismiss it, and resuming still needs continuar.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers the store link as plain text through a system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When onStart resumes after onStop, this phrase is also spoken, because onStart
                // reuses this handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local copy shadows the field and is the value left by the last running tick, for
                // example 7350 if the pause came then.
                long timeRemaining = Pause_24.this.timeRemaining;

                // Create a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer first, so pressing continuar while a timer is already
                    // running does not leave two timers driving the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Update the TextView
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the remaining progress
                            progressBar.setProgress(progress); // Update the ProgressBar
                            Pause_24.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onFinish() {
                        // Like the first timer's onFinish, this one checks the "voz" and the "pito"
                        // setting.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0); // Set the ProgressBar to 0%

                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag changes here; the running timer cancels itself on its next tick
                // and keeps timeRemaining for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView backward = findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled stops the old timer from firing onFinish after leaving. finish() is
                // used instead of finishAffinity, so earlier activities stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_24.this.finish();
            }
        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the same screen as onFinish, speaking the
                // name without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_24.this.finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown that onStop paused. One the user paused
        // stays paused until continuar is pressed.
        gifImageView.startAnimation();
        // Cleared before performClick, so the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one already paused or cancelled is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, since ticks may not arrive while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same close dialog as the close button instead of leaving, and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The listener's callbacks are empty, so load success or failure changes nothing on screen.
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
        // The null check covers lifecycle calls made before onCreate has assigned the banner; a
        // hidden banner still receives these calls.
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

    //=====close routine dialog================================================================================================
    private class DialogCerrarRutina {

        /**
         * setCancelable(true) lets Back or an outside touch dismiss the dialog, and like the close
         * and Continue buttons this leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled, closes this screen, and opens the routine's
                    // overview activity.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
