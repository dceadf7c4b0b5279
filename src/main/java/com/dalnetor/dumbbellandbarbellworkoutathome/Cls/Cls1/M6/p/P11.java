/*
 * Runs a timed screen for one exercise. It loads an animated GIF from assets, counts down 40
 * seconds and shows both the seconds and a progress bar. When the countdown ends it can whistle
 * and speak ejercicioName, then opens M11 and closes the task below it. The buttons and the
 * lifecycle methods control the countdown only through the shared isPaused and isCanceled flags.
 * The timer's onTick reads those flags and cancels itself. Resuming builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to resume automatically through a click on
 * the continue view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Preference file name for the subscription flags, opened with mode 0 (private). It is
     * separate from the default preferences that hold the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product ID that has never been saved, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productID, false);
    }

    /**
     * commit() writes to disk synchronously before returning, so a read that follows at once sees
     * the new value.
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productID, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so rotation does not recreate the activity or restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z91);
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        // These asset and video identifiers are only passed through to DetailActCls by the info
        // listener.
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        textView = findViewById(R.id.titulo);
        textView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory before display. If the asset can't be opened, the view
        // is left without an animation and the rest of the screen still loads.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView image = findViewById(R.id.ejer11);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView ejerciciosImg = findViewById(R.id.image);
        ejerciciosImg.setImageResource(R.drawable.clases_01);

        // These locals are captured by the info listener below, which is why they are copied out
        // of the fields here.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown. On return, onStart restarts the GIF but
                // the timer stays paused until the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. If the monthly flag is false, an ad is requested whatever those two flags say.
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

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles. Both are read
        // with true as the fallback, so sound and speech are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String strSecs = "40";
        // The fixed exercise length in seconds. Both timers and the progress formula depend on it.
        duration = Integer.parseInt(strSecs);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it empties from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic before widening to long. 40 * 1000 = 40000 ms fits easily.
        long timeInMilliseconds = duration * 1000;  // Convert seconds to milliseconds

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before DC1ActM6 is constructed with this activity.
                new DC1ActM6(P11.this);
            }
        });

        // The first countdown covers the full duration. It is replaced, not restarted, each time
        // continue is pressed.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {  // Interval is set to 100 milliseconds for smoother progress updates
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag. The tick after that cancels the timer without updating
                // timeRemaining, so timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12999 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));  // Display remaining time in seconds

                    // Calculate progress
                    int progress = (int) (millisUntilFinished / (duration * 10));  // (timeInMilliseconds / 1000) = duration en segundos y 10 permite que el progressbar sea fluido
                    // With duration 40 the divisor is 400. 40000 ms gives 100, 20000 ms gives 50,
                    // and anything under 400 ms gives 0.
                    progressBar.setProgress(progress);

                    // Save the remaining time for resume
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();  // Stop if paused or canceled
                }
            }

            // This runs only if the timer was never cancelled. A paused timer instead waits for a
            // new one created by continue.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicioName;
                    ttsManager.initQueue(words);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                // A transition of (0, 0) switches to M11 with no animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from M11 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor, so the instance does not
                // need to be kept.
                new P11.DialogCerrarRutina();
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*Continuar*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is also triggered by onStart through performClick after the app returns
                // to the foreground, so the spoken cue plays then as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(words);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled lets the new timer tick, even after a pause that set both
                // flags.
                isCanceled = false;

                // Resuming starts a new countdown from timeRemaining, after the previous one is
                // cancelled here. The progress formula still divides by the full
                // duration, so the bar resumes where it stopped.
                countDownTimer.cancel();
                // If continue is pressed while already running, the countdown restarts from the
                // last saved tick. It only loses the time since that tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {  // Interval is set to 100 milliseconds for smoother progress updates
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));  // Display remaining time in seconds

                            // Calculate progress
                            int progress = (int) (millisUntilFinished / (duration * 10));  // (timeInMilliseconds / 1000) = duration en segundos y 10 permite que el progressbar sea fluido
                            progressBar.setProgress(progress);

                            // Save the remaining time for resume
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();  // Stop if paused or canceled
                        }
                    }

                    // Same end-of-exercise path as the first timer: optional whistle and voice,
                    // then M11 with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String words = ejercicioName;
                            ttsManager.initQueue(words);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        /*Pausa*/
        ImageView pausarClases = (ImageView) findViewById(R.id.pausa);
        pausarClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled directly. Its next tick sees isPaused and stops it,
                // which freezes the text and the bar.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(words);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick. It also keeps onStop from
                // scheduling an automatic resume while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicio0Name;
                    ttsManager.initQueue(words);
                }

                // Going back to M10 uses finish(), not finishAffinity, so earlier activities in
                // the task stay in place.
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks ejercicioName and opens M11, the same target as a
                // finished countdown, but it keeps the rest of the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicioName;
                    ttsManager.initQueue(words);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the user left the countdown paused.
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop. The first start after onCreate does nothing here
        // because the flag is still false.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. One the user paused stays
        // paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly. It pauses and asks through
     * the dialog instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. The close and continue buttons only dismiss it,
     * leaving the countdown paused until the continue view is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialogCerrar = new Dialog(P11.this);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or by an outside tap. That has the
            // same effect as the close button.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume. The activity then finishes
                    // and opens C1ActM6.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }

    /**
     * Identifier registered as a test device on each banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is paused, resumed and destroyed together with the activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * The banner is destroyed here, so it must not be used again after onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
