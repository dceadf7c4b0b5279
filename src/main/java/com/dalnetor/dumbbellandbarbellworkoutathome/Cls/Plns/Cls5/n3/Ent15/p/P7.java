/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 40 seconds with a text readout and a progress
 * bar. At the end it whistles and speaks the exercise name if the stored settings allow, then
 * opens M7. The shared flags isPaused and isCanceled control the timer: each control that
 * interrupts the exercise sets one of them, and the running timer cancels itself on its next tick.
 * Continue builds a new timer from timeRemaining, and onStop/onStart reuse that path to suspend
 * and resume the countdown when the screen leaves and returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by the helpers
     * below. It is separate from the default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Identifier passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise texts, all set once in onCreate: the name, description, GIF asset file name and
     * video id of the current exercise, plus ejercicio0Name, which is spoken when moving back to
     * M6.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back. Each timer's onTick reads it and cancels itself,
     * and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so any running timer stops.
     * Continue clears it as well.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, always 40 here. It is also the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is opened from the application context, so it does
     * not depend on this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Forces Portrait Orientation */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This only stops the animation and sets the flag. The timer stops itself on its
                // next tick, and nothing restarts it until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno15 dialogInfoClases5Nivel3Entreno15 = new DialogInfoClases5Nivel3Entreno15(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView ejer = (TextView) findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        gifImageView =  (GifImageView)findViewById(R.id.gifImageView);

        try
        {
            // Loads the whole GIF asset into memory. If the asset can't be read, the IOException
            // leaves the view without an image and setup goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        /* Set the ejercicio info to switch to the detail screen */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Tapping the info area pauses the exercise and opens the detail screen, passing the four
        // exercise texts as extras under these keys.
        LinearLayout llClickInfo = (LinearLayout) findViewById(R.id.info);
        llClickInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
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


        /* Banner ad */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true, and the inner checks only
        // hide it again. In every other case the ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is parsed from a fixed string, so it is always 40 seconds.
        String time = "40";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so its filled part is drawn from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms over 40000 ms. The first timer runs straight from onCreate without
        // waiting for any button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 39999 ms shows 39.
                    textView.setText(String.valueOf(l / 1000));
                    // Scales the remaining time to 0–100. With a duration of 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int number = (int) (l / (duration * 10));
                    progressBar.setProgress(number);
                    timeRemaining = l;
                } else {
                    // A pause or cancel is acted on only here, so the timer can tick once more, up
                    // to 100 ms after the flag is set. timeRemaining keeps the last unpaused
                    // value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings, "pito" and "voz", default to on when they were never
                // stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Next = ejercicioName;
                    ttsManager.initQueue(Next);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, which
                // leaves M7 to carry on the sequence.
                finishAffinity();
            }
        };

        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                P7.DialogCerrarRutina dialogCerrarRutina = new P7.DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the paused timer and builds a new one from the last recorded
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int number = (int) (l / (duration * 10));
                            progressBar.setProgress(number);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer: a whistle, the spoken name,
                        // then M7 with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String Next = ejercicioName;
                            ttsManager.initQueue(Next);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, and the timer halts on its next tick. The voice cue
                // is queued only when "voz" is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops the current timer on its next tick while this activity
                // finishes. Only finish() is used, so earlier activities in the task stay.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Previous = ejercicio0Name;
                    ttsManager.initQueue(Previous);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips ahead to M7, the same target as a completed countdown, and announces the exercise
        // name. No whistle plays.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Next = ejercicioName;
                    ttsManager.initQueue(Next);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses continue's logic. It speaks the resume cue if voice is on and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption. A countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving, and it pauses the exercise.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog, which has a close icon, an exit button and a continue
     * button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so tapping outside it also dismisses it. Every dismissal
            // leaves the exercise paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps the paused timer stopped while this activity finishes and
                    // C5N3E15 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /* ############## BANNER ADs ############## */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequestBanner);

        // Listener with no-op callbacks
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // ad loaded
            }

            @Override
            public void onAdClosed() {
                // ad closed
            }
        });
    }

    /**
     * Forwards lifecycle events to the banner. The null check covers a layout without the ad view,
     * since the banner is not created in code.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources along with the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
