/*
 * Shows a timed rest screen before one exercise. It loads the exercise's name, description and
 * animated GIF, then runs a 60-second countdown that drives a seconds label and a progress bar.
 * When the countdown finishes it can whistle and speak the exercise name, then opens
 * MainActivity11 and clears the task. The pause, continue, info, share, close and navigation
 * controls work together through two shared flags, isPaused and isCanceled, which each onTick
 * reads, so a running timer cancels itself on its next tick. timeRemaining records where it
 * stopped, so continue can start a fresh timer from that point. onStop and onStart use
 * resumeOnStart to auto-pause and later auto-continue a countdown that was running when the screen
 * was hidden. A bottom ad banner is hidden or loaded from subscription flags in a private
 * preferences file, and its pause, resume and destroy follow the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public  class Pause_11 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the countdown; the timer does not stop at once but cancels
     * itself on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen (left, right or exit), so onStop treats the stop as
     * final and does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Last millisUntilFinished seen by a tick that did not cancel; it stays 0 until the first such
     * tick, and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is private to the app. Subscription flags live in this file, apart from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Both name fields read the same string: ejercicio0Name is spoken by the left button,
        // ejercicioName by the right button and by onFinish.
        ejercicio0Name =getResources().getString(R.string.barra_m7_14);
        ejercicioName =getResources().getString(R.string.barra_m7_14);
        ejercicioDesc =getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif ="barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory before being handed to the view. An
            // IOException leaves the view without animation, and the rest of setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {}

        ImageView ejercicio_fierro = findViewById(R.id.ejer11);
        ejercicio_fierro.setImageResource( R.drawable.ic_ejercicios);
        ejercicio_fierro.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView im_0 = findViewById(R.id.image);
        im_0.setImageResource( R.drawable.clases_b_16);

        // Final copies so the anonymous click listener can capture them.
        final String  titulo= ejercicioName;
        final String  desc= ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout DetailAct = findViewById(R.id.info );
        DetailAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart is not armed, and the timer stays paused on
                // return until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailact = new Intent(Pause_11.this, DetailActCls.class);
                detailact.putExtra("titulo", titulo);
                detailact.putExtra("desc", desc);
                detailact.putExtra("gif", gif);
                detailact.putExtra("video", video);
                startActivity(detailact);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility. The biyearly and yearly checks are reached
        // only when monthly is true and repeat the same GONE, so with monthly false the banner
        // loads whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User has valid subscription
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // User has valid subscription
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // User has valid subscription
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Default preferences hold the sound switches: "pito" for the whistle and "voz" for
        // speech, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it is also the divisor base for the progress bar, so changing it
        // rescales both.
        duration = Integer.parseInt(String.valueOf(60));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by half a turn so the bar appears to drain from the opposite end.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up before any timer starts, so later initQueue calls have an
        // engine to queue on.
        ttsManager.init(this);

        // Seconds to milliseconds: 60 × 1000 = 60000 ms for the first timer.
        int timerTimeToFinishRide = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 dialog = new DialogInfoClase16(Pause_11.this);
            }
        });

        // Ticks every 100 ms, so a set pause flag is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(timerTimeToFinishRide, 100) {
            // 1000 = 1 segundo.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer cancels itself from inside its own callback. Once canceled, it
                    // sends no further ticks and skips onFinish.
                    cancel();
                } else {
                    // Integer division truncates: 45300 ms shows "45".
                    textView.setText("" + millisUntilFinished / 1000); //primer plano, texto en el instante correspondiente
                    // Divides by duration × 10 = 600, so 60000 ms gives 100 and 45300 ms gives 75
                    // (fraction dropped).
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A whistle and then the spoken exercise name mark the end of the rest, each only
                // if its switch is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Create an Intent to launch MainActivity11.
                final Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                // Start the MainActivity11.
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it with the same affinity, so going
                // back from MainActivity11 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button shows the same exit dialog as back, and also pauses the
                // countdown.
                DialogCerrarRutina  dialog = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; the chooser covering the screen then finds
                // isPaused already set in onStop, so no auto-resume is armed.
                isPaused = true;
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView scontinuar = (ImageView) findViewById(R.id.continuar);
        scontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the "continue" phrase before resuming, when speech is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is canceled first so two timers never both update the UI or both
                // reach onFinish and launch the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder but keeps the 60 s divisor in onTick. For
                // example, 30000 ms left gives progress 50, so the bar resumes where it stopped
                // instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000); //primer plano, texto en el instante correspondiente
                            int progress = (int) (millisUntilFinished/(duration*10));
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Create an Intent to launch MainActivity11.
                        final Intent intent = new Intent(Pause_11.this, MainActivity11.class);

                        // Start the MainActivity11.
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView spausa = (ImageView) findViewById(R.id.pausa);
        spausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the running timer notices it on its next tick and
                // cancels, with timeRemaining holding the last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels and onStop, which runs as this
                // screen leaves, does not arm an auto-resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                final Intent intentR = new Intent(Pause_11.this, MainActivity10.class);

                // Start the MainActivity10.
                startActivity(intentR);
                overridePendingTransition(0, 0);

                // Plain finish rather than finishAffinity, so the activities below this one stay
                // in the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent intentR = new Intent(Pause_11.this, MainActivity11.class);
                // Start the MainActivity11.
                startActivity(intentR);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it restarts from
            // timeRemaining and speaks the continue phrase if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is auto-paused and marked for resume; one the
        // user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the exit dialog and pauses. Dismissing the
        // dialog leaves the countdown paused until continue is pressed.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog from its constructor; callers keep no reference, so
     * creating an instance is its whole effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close icon, with
            // the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so the paused timer stays canceled and
                    // onStop does not arm a resume; the class screen is then opened.
                    isCanceled = true;
                    finish();
                    Intent I = new Intent(getApplicationContext(), ClaseB_16Activity.class);
                    startActivity(I);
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        final AdRequest request2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request2);
        // The listener is attached after loadAd is called, and both callbacks are empty, so ad
        // events change nothing here.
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
        // The banner's resume, pause and destroy calls follow the activity's; the null check
        // covers lifecycle calls that arrive before onCreate assigned the view.
        if(mBottomBanner != null) mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) mBottomBanner.destroy();
    }


}
