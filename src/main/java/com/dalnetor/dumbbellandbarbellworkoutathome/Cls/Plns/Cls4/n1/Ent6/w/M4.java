/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 40-second countdown whose seconds text and progress bar refresh on
 * each 100 ms tick. Pausing works through the shared isPaused and isCanceled flags: each tick
 * checks them before cancelling its own timer, and timeRemaining keeps the last ticked value so
 * the continue button can build a fresh timer from it. When the countdown ends, or the right arrow
 * is tapped, the screen can speak the next exercise and then replaces itself with P5; the left
 * arrow goes to P4 instead. A bottom ad banner is loaded only when none of three subscription
 * flags is set, and it pauses, resumes and is destroyed along with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields rather than in the timer, so a new timer can pick up where a
 * cancelled one stopped; onStop and onStart use resumeOnStart to carry a running countdown across
 * the screen being hidden.
 */
public class M4 extends AppCompatActivity {
    /**
     * Created near the end of onCreate. Click handlers only run after onCreate returns, so they
     * always see a non-null manager.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read for the voice ("voz") and whistle ("pito") switches, which are
     * both on when unset. They are kept apart from the subscription store under PREF_FILE.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate, which also sets the progress divisor.
     */
    private int duration;
    private android.widget.ProgressBar progressBar;
    /**
     * Set by every control that interrupts the exercise. The running timer sees it on its next
     * tick and cancels itself, so the stop takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through the arrows or the dialog's exit button. Only the
     * continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop has interrupted a running countdown; it tells onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled from resources in onCreate. ejercicioNext is the name spoken when moving on to P5.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the preference file that holds the subscription flags. Both helpers below open it in
     * private mode (0).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        editor = pref  .edit();
        return editor;
    }
    /**
     * Missing keys read as false, so a device with no stored purchase shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the animation and the countdown before opening the info dialog.
        // Nothing here resumes them, so the user continues with the continue button.
        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(M4.this);
            }
        });

        // The GIF is named by its asset file. The title, description and next-exercise name come
        // from string resources.
        ejercicioName     = getResources().getString(R.string.z01);
        ejercicioDesc     = getResources().getString(R.string.Desc_z01);
        ejercicioGif      = "z01.gif";
        ejercicioVideo    = "qcRAk5ydfu0";
        ejercicioNext     = getResources().getString(R.string.z38);

        ImageView cn = (ImageView) findViewById(R.id.image);
        cn.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be opened, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the info handler below, which passes them to DetailActCls as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView materiales = (ImageView) findViewById(R.id.ejer4);
        materiales.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed text parsed to an int, giving duration = 40.
        String timeDuration = "40";

        duration = Integer.parseInt(timeDuration);

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner. An ad is requested
        // only when all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // Continue clears both flags and always replaces the current timer. Tapping it while the
        // countdown runs restarts it from the last ticked value instead of running two timers.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 20000 ms left gives progress
                            // 50 and 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue only when the voice switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String inicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inicio);
                }
            }
        });

        // Pause only stops the GIF and raises the flag. The timer cancels itself on its next tick,
        // which leaves timeRemaining at the previous tick's value.
        ImageView buttonseriestop = (ImageView) findViewById(R.id.pausa);
        buttonseriestop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String serie = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(serie);
                }
                isPaused = true;
            }
        });

        // The left arrow leaves for P4 and speaks the pause cue followed by this exercise's own
        // name. finish() removes this screen from the back stack, and the zero transition
        // arguments suppress the switch animation.
        ImageView r1 = (ImageView) findViewById(R.id.left);
        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String pro = getResources().getString(R.string.pausa);
                    String madan = ejercicioName;
                    ttsManager.initQueue(pro+madan);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The right arrow skips ahead to P5 the same way onCountdownFinish does, but without the
        // whistle and without emptying the bar.
        ImageView r2 = (ImageView) findViewById(R.id.right);
        r2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String pro = getResources().getString(R.string.pausa);
                    String madan = ejercicioNext;
                    ttsManager.initQueue(pro+madan);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close and the back button both open the confirmation dialog and pause. Dismissing that
        // dialog does not resume the timer.
        ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareintent = new Intent();
                shareintent.setAction(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                shareintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareintent, "Share with"));
            }
        });

        // These views must be assigned before the first timer starts below, because its ticks
        // write to them. Rotating the bar 180 degrees flips the direction in which it fills.
        progressBar = (android.widget.ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180F);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long tickIntervalMillis = 100;
        long intervalInMillis = duration * 1000;
        // First run of the countdown: 40000 ms with 100 ms ticks. Each tick either refreshes the
        // seconds text, the bar and timeRemaining, or cancels the timer when a flag is set.
        countDownTimer = new CountDownTimer(intervalInMillis, tickIntervalMillis) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Also runs on the first start, when resumeOnStart is still false. After a stop that
     * interrupted the countdown, it clicks continue from code, which also replays the spoken
     * resume cue when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resumption, so a screen the user had already paused
     * stays paused when it becomes visible again. Here the timer is cancelled at once instead of
     * waiting for the next tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly. Leaving goes through the
     * dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end point for both the first timer and resumed ones. It empties the bar, plays the
     * whistle and speaks the pause cue plus the next name when their switches allow, then opens P5
     * and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pro = getResources().getString(R.string.pausa);
            String madan = ejercicioNext;
            ttsManager.initQueue(pro + madan);
        }

        // Iniciar la actividad P5
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers only write new
     * DialogCerrarRutina(...). As an inner class it reaches the activity's flags and methods
     * directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context C) {

            final Dialog dialog = new Dialog(C);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Replaces the default window background with a transparent one, so only the layout's
            // own views are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit marks the countdown cancelled, closes this activity and those below it with the
            // same affinity, then opens C4N1E6.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));
                }
            });

            // Continue and the close icon only dismiss the dialog. isPaused stays true, so the
            // countdown stays stopped until the main continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner. The
     * listener's two callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner's pause, resume and destroy calls follow the activity's own lifecycle callbacks.
     */
    @Override
    public void onResume(){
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
