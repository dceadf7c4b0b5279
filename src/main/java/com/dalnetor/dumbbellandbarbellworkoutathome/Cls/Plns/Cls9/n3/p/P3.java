/*
 * Runs one timed step of a workout sequence: it shows an exercise title and looping GIF, counts
 * down 20 seconds on a text view and a rotated progress bar, and when time runs out plays a
 * whistle, speaks the exercise name, opens M3 and calls finishAffinity. The countdown's state is
 * shared through the isPaused, isCanceled and timeRemaining fields. Every timer's onTick cancels
 * itself once either flag is set, and the continue button builds a fresh timer from timeRemaining.
 * The info, detail, share, close and back controls set isPaused before covering the screen. onStop
 * and onStart pause and resume a running countdown through resumeOnStart, and a bottom banner ad
 * is requested unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, and also the base of the progress divisor; onCreate sets it to
     * 20.
     */
    private int duration;
    /**
     * Set by every control that stops or covers the countdown. A running timer notices it on its
     * next tick, up to 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (skip buttons or surrender). With it set, neither
     * a timer tick nor onStop treats the countdown as resumable.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time the continue button resumes, so cancel() in onStop
     * always reaches the current one.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, which tells onStart to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioGif;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Private preferences file holding the subscription flags. It is separate from the default
     * preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(Item, false);
    }

    /**
     * commit() writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String Item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(Item, value);
        editor.commit();
    }
    /**
     * Created in onCreate and used by every voice prompt: exercise names on finish or skip, and
     * the pause and continue cues.
     */
    private TTSManager ttsManager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the GIF and flags the pause before the info dialog opens, so the
                // countdown stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(P3.this);
            }
        });

        // ejercicio0Name is spoken when going back to M2. ejercicioName is this screen's title and
        // is spoken when moving on to M3.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // The GIF is read from the app's assets by this file name, and the same name goes to the
        // detail screen.
        ejercicioGif =("z52.gif");
        ejercicioVideo =("E0H8ps7zvb8");
        TextView ejercicioTitle = findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // The whole asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the exception is swallowed, the view gets no image and the rest of
        // onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it entirely with the red color resource.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_07);

        // The detail listener reads these locals, fixed at this point, rather than the fields.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout buttonDetail = findViewById(R.id.info);
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is already paused here, so onStop won't mark it for automatic
                // resume; on return the user resumes with the continue button.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set the same GONE value again. When it is false the ad
        // is requested whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
            setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") switches come from the default preferences, and
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedTime = "20";
        // The value is fixed at "20", so duration is 20 seconds and the first timer runs 20 * 1000
        // = 20,000 ms.
        duration = Integer.parseInt(selectedTime);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar shrinks toward the opposite end as the percentage drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized here, before any callback below uses it for speech.
        ttsManager.init(this);
        // Set the total duration of the progress bar in milliseconds
        long totalDuration = duration * 1000;
        // Create a CountDownTimer object with the total duration and an interval of 100 milliseconds
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    // Update the TextView with the remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate the percentage of time remaining
                    int percentRemaining = (int) (millisUntilFinished / (duration * 10));
                    // Update the progress bar with the calculated percentage
                    progressBar.setProgress(percentRemaining);
                    // Recorded only on unpaused ticks, so after a pause it holds the last value
                    // shown and the continue button resumes from there.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                boolean playWhistleSound = sharedPref.getBoolean("pito", true);
                if (playWhistleSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean playVoiceSound = sharedPref.getBoolean("voz", true);
                if (playVoiceSound) {
                    // Speaks ejercicioName, the same name shown as this screen's title.
                    String nombreEjercicioName = ejercicioName;
                    ttsManager.initQueue(nombreEjercicioName);
                }
                // The countdown timer has finished
                progressBar.setProgress(0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from M3 does not come back to this countdown.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog. Its close and continue buttons only
                // dismiss it, so the countdown stays paused until the continue button here is
                // pressed.
                new DialogCerrarRutina(P3.this);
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
                // Sends the fixed text in shareBody through the system chooser; the countdown is
                // paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer is built, because a timer running
                // while isPaused is still true would cancel itself on its first tick.
                boolean playVoiceSound = sharedPref.getBoolean("voz", true);
                if (playVoiceSound) {
                    String nombreWeiter = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(nombreWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown timer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, but the percentage
                // still divides by duration * 10, so the bar carries on from where it stopped. For
                // example, 8,000 ms left resumes the bar at 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentRemaining);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean playWhistleSound = sharedPref.getBoolean("pito", true);
                        if (playWhistleSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        boolean playVoiceSound = sharedPref.getBoolean("voz", true);
                        if (playVoiceSound) {
                            String nombreEjercicioName = ejercicioName;
                            ttsManager.initQueue(nombreEjercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer keeps running until its next tick sees isPaused and cancels it;
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean playVoiceSound = sharedPref.getBoolean("voz", true);
                if (playVoiceSound) {
                    String nombrePause = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(nombrePause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer cancels on its next tick instead of finishing
                // after this screen is gone, and onStop does not mark it for resumption.
                isPaused = true;
                isCanceled = true;
                boolean playVoiceSound = sharedPref.getBoolean("voz", true);
                if (playVoiceSound) {
                    String nombreEjercicio0Name = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio0Name);
                }
                // Goes back to M2 and closes only this activity with finish(), unlike the end of
                // the countdown, which uses finishAffinity.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown without the whistle: it speaks the name and
                // opens M3 as the timer's end does, but closes only this activity.
                isPaused = true;
                isCanceled = true;
                boolean playVoiceSound = sharedPref.getBoolean("voz", true);
                if (playVoiceSound) {
                    String nombreEjercicioName = ejercicioName;
                    ttsManager.initQueue(nombreEjercicioName);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /**
     * Creating an instance builds and shows the close dialog. The instance holds no state, and
     * callers don't keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it, as its close and continue buttons do, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button surrender = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            surrender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick. This activity then finishes and
                    // C9ActN3 is opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C9ActN3.class);
                    startActivity(intent);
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

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation when the screen returns to the foreground. A countdown paused
        // by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so an automatic resume also speaks the
            // continue cue when the voice setting is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. One the user paused, or
        // one being left through skip or surrender, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The current timer is canceled directly here, rather than waiting for its next tick
            // to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, pausing the countdown the same way the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is marked with the DEVICE_ID test-device id, and the listener's callbacks
        // are empty.
        AdRequest adRequestDevice = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestDevice);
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
        // The banner's resume, pause and destroy follow the activity's lifecycle, also for a
        // subscriber whose banner is hidden and was never sent an ad request.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }
}
