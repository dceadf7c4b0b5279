/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, and counts down 45 seconds with a text label and a progress bar. When the countdown
 * ends, or on the right arrow, it moves on to P13; the left arrow goes to P12. The shared flags
 * isPaused and isCanceled link the countdown to the screen's buttons, the close dialog and the
 * lifecycle: handlers set them, and the running timer cancels itself on its next tick. Resuming
 * builds a new timer from timeRemaining, the last value a tick recorded. Spoken cues through
 * TTSManager and a whistle depend on the default preferences "voz" and "pito", and a bottom ad
 * banner shows unless a subscription flag is stored in the separate MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action; the running timer's onTick sees it and cancels itself, and
     * continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen so that no pending tick updates views and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it is the only input continuar uses to rebuild the
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * restarts it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it also scales the progress value, so that value starts at 100
     * at full time.
     */
    private int duration;
    /**
     * Name of the following exercise, spoken when moving forward.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is MODE_PRIVATE; each call looks the file up again rather than keeping a reference.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes before returning, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(M12.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name loaded below; ejercicioVideo is passed on unchanged to the detail
        // screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView displayImage = (ImageView) findViewById(R.id.image);
        displayImage.setImageResource(R.drawable.clases_05);
        TextView displayName = (TextView) findViewById(R.id.titulo);
        displayName.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory; if opening fails, the view is left without
        // an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies let the info click listener below capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView geraeteImageView = (ImageView) findViewById(R.id.ejer12);
        geraeteImageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infobutton = (LinearLayout) findViewById(R.id.info);
        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the captured title, description, GIF name and video id to DetailActCls;
                // on return the countdown stays paused until continuar is pressed, because
                // isPaused keeps onStop from scheduling a resume.
                Intent i = new Intent(M12.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        // Default preferences, distinct from PREF_FILE, hold the "voz" and "pito" switches, and
        // each is treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds; the first timer runs for duration * 1000 ms.
        duration = Integer.parseInt("45");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        ImageView continuarbutton = (ImageView) findViewById(R.id.continuar);
        continuarbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Clears both flags so that the new timer's ticks are not cancelled at once.
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and creates a fresh one from the remaining
                // milliseconds.
                long TimerCountdown = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; this onTick matches the first timer's, so the label, the bar
                // and timeRemaining behave the same after a resume.
                countDownTimer = new CountDownTimer(TimerCountdown, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds left, truncated: 44999 ms shows 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50, and anything under 450 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate, but clicks only arrive after onCreate
                // returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView pausabutton = (ImageView) findViewById(R.id.pausa);
        pausabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops itself on its next tick, so timeRemaining
                // keeps the value from the last tick before that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        ImageView previousbutton = (ImageView) findViewById(R.id.left);
        previousbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels on its next tick and
                // onStop, which runs as this activity finishes, does not set resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pause + ejercicio);
                }
                // P12 replaces this screen with no transition animation, and finish removes this
                // one from the back stack.
                Intent i = new Intent(M12.this, P12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView nextbutton = (ImageView) findViewById(R.id.right);
        nextbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(next + ejercicio);
                }
                // The same move as a finished countdown, but without the whistle.
                Intent i = new Intent(M12.this, P13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView closeactivity = (ImageView) findViewById(R.id.buttonClose);
        closeactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the helper shows the dialog at once; the reference is not used
                // after that.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView shareactivity = (ImageView) findViewById(R.id.buttonShare);
        shareactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text share through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                M12.this.startActivity(Intent.createChooser(shareIntent, ("Share with")));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction from its default
        // fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //Inicializamos TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is an int, so duration * 1000 is computed as an int before widening to long; 45
        // gives 45000.
        long millis = duration * 1000;
        // The first countdown starts as soon as the screen is created.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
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
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is stopped in onStop and restarted here; a countdown that onStop paused is
        // resumed too.
        gifImageView.startAnimation();
        // Clicking continuar reuses its listener: a new timer from timeRemaining, the GIF
        // animation, and the spoken resume cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for a tick, since the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not close the screen; it pauses and asks through the same dialog as the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both kinds of countdown: it clears the bar, plays the whistle and speaks the
     * next exercise as the preferences allow, then opens P13 in place of this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(next + ejercicio);
        }
        Intent i = new Intent(M12.this, P13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a borderless dialog in its constructor; the close icon and the continue
     * button both only dismiss it, leaving the countdown paused until continuar is pressed on the
     * screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButton1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButton3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any later tick; finishAffinity closes this activity and
                    // those below it in the task that share its affinity, and C5N3E6 is started
                    // afterwards.
                    isCanceled = true;
                    M12.this.finishAffinity();
                    Intent tiempoClases = new Intent(getApplicationContext(), C5N3E6.class);
                    M12.this.startActivity(tiempoClases);
                }
            });
            dialogButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID marked as a test device; both listener callbacks are
        // empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused even when it is hidden for subscribers; the null checks
        // only guard against a missing view.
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
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
