/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 60 seconds on a text view and progress bar, and then moves
 * on to M7 with an optional whistle and spoken cue. The isPaused and isCanceled flags are shared
 * by every click handler, the lifecycle callbacks and each CountDownTimer instance. Handlers stop
 * a timer only indirectly: they set a flag, and the timer cancels itself on its next tick.
 * timeRemaining records the last ticked value so that a new timer can resume from it. A bottom ad
 * banner is shown unless a subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been saved, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    //METODO TTS
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when stepping back to M6; ejercicioName is this screen's own
     * exercise, used for the title, the detail screen and the spoken cues.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//bloquea portrait

        setContentView(R.layout.activity_clase_ejercicio);

        {
            // The info button stops the GIF and sets isPaused before building the info dialog, so
            // the countdown halts on its next tick.
            ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClases6Nivel2Entreno12 dialogInfoClases6Nivel2Entreno12 = new DialogInfoClases6Nivel2Entreno12(P7.this);
                }
            });
        }

        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name read below as raw bytes for the GifImageView; it is also passed to the
        // detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        {TextView z = (TextView) findViewById(R.id.titulo); z.setText(ejercicioName); }

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole asset is read into memory because GifImageView takes a byte array. On
        // IOException the view stays empty and the screen continues without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //dibujo color rojo
        {
            {
                //cambio image
                ImageView imageView = (ImageView) findViewById(R.id.ejer7);
                // Tints this screen's step icon red with SRC_IN, which keeps the icon's shape and
                // replaces its colour.
                imageView.setImageResource(R.drawable.ic_ejercicios);
                // Set new color
                imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
            }
        }

        { ImageView ImageView = (ImageView) findViewById(R.id.image); ImageView.setImageResource(R.drawable.clases_06); }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the detail screen pauses the countdown first; it resumes only through
                // the continue button or the onStop/onStart path.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        {
            //BANNER
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // any active subscription hides the banner
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                setUpBottomBanner();
            }
        }

        {TextView z = (TextView) findViewById(R.id.textPausa); z.setText(R.string.preparate); }
        // Default preferences hold the user's sound settings; "pito" (whistle) and "voz" (voice)
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it is also the divisor in the progress formula, so the
        // countdown length and the bar scale change together.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 s × 1000 = 60000 ms, with a tick every 100 ms.
        long totalDuration = duration * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel does not stop the timer directly; the next tick sees the flag
                // and cancels, so the display freezes within about 100 ms and timeRemaining keeps
                // the last shown value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Maps the remaining time onto 0–100: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50. Integer division truncates, so
                    // 59999 ms shows "59" seconds.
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
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The close button and the back key both show the exit dialog and pause the
                // countdown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store link as plain text through the system chooser; the
                // countdown is paused first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "" + "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resume handler, also fired by onStart through performClick. It speaks the resume
                // phrase when voice is enabled and clears both flags before building a new timer,
                // because a timer that has cancelled itself cannot be restarted.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                long DURATION = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any timer still running so that two timers cannot tick against the
                    // shared progress bar and fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(DURATION, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Still divides by the full duration rather than the resumed length,
                            // so the bar carries on from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finishing steps as the first timer: optional whistle and spoken
                        // name, then M7 with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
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

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops the GIF and sets isPaused; the running timer sees the flag and cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting both flags makes the current timer cancel itself and keeps onStop from
                // arranging a resume while this screen is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Steps back to M6 and closes only this activity, unlike the timer's finish, which
                // uses finishAffinity.
                Intent intent = new Intent(P7.this, M6.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skipping forward speaks ejercicioName rather than the name of the next step,
                // then opens M7 and closes this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P7.this, M7.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            finish();
            }
        });
    }




    /**
     * Building an instance shows the exit dialog straight away; callers discard the reference.
     * Callers set isPaused, and dismissing leaves it set, so the countdown stays stopped until the
     * continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            {
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            {
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exiting sets isCanceled so onStop will not arrange a resume, closes this
                        // screen, and opens the plan screen Clase6Nivel2Entreno12.
                        isCanceled = true;
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                    }
                });
            }
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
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

        // Restarts the GIF whenever the screen becomes visible, including after a user pause. It
        // resumes the countdown only when onStop interrupted a running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler so that the resume follows the same path as a user
            // tap, including the spoken resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is marked for resume; one the user paused or cancelled stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here as well as by the flag, so no tick or onFinish can fire
            // while the screen is in the background.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back action: the activity is not finished here, and leaving happens
        // only through the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);

        gifImageView.stopAnimation();
        isPaused = true;

        return;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner. The
        // listener's callbacks do nothing.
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

        // The banner is paused, resumed and destroyed together with the activity; the null checks
        // guard against a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
