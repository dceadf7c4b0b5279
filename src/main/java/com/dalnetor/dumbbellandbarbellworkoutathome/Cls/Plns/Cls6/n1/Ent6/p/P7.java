/*
 * Runs one timed exercise screen: it plays the exercise gif from assets, counts 45 seconds down on
 * a text view and progress bar, then may whistle and speak the exercise name before opening M7.
 * Pausing does not stop the timer directly. Buttons set the shared isPaused and isCanceled flags,
 * and the next tick cancels the timer. Continuing builds a new timer from timeRemaining, the last
 * value a tick saved. Previous and next buttons jump to M6 or M7. onStop and onStart pause and
 * resume a countdown that is still running, and the ad banner is shown only when none of three
 * subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 45 in onCreate. It also sets the scale of the progress
     * bar.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * The gif name is read from the app's assets. The title, description, gif and video id are
     * passed to DetailActCls when the info area is tapped.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is opened through the application context, so every
     * screen that uses PREF_FILE reads the same data.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An unset key counts as not subscribed, because the default is false.
     */
    public boolean getSubscribeItemValueFromPref(final String valueName) {
        return getPreferenceObject().getBoolean(valueName, false);
    }

    /**
     * commit() writes to disk synchronously and returns only when the write is done.
     */
    public void saveSubscribeItemValueToPref(final String valueName, final boolean value) {
        getPreferenceEditObject().putBoolean(valueName, value).commit();
    }

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back. While it is true, the next onTick cancels the
     * timer without saving a new timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another exercise or for the plan screen. It also stops
     * the timer on its next tick and keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button builds its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown. onStart clears it and simulates
     * a tap on continuar.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each dialog or screen opened from here first freezes the gif and flags the
                // countdown as paused. The user resumes it with continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno6(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the gif view stays empty.
        // startAnimation is skipped.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView7 = findViewById(R.id.ejer7);
        imageView7.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        imageView7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Copies into local variables that the anonymous click listener below can capture.
        String titleText = ejercicioName;
        String descText = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent titles = new Intent(P7.this, DetailActCls.class);
                titles.putExtra("titulo", titleText);
                titles.putExtra("desc", descText);
                titles.putExtra("gif", gifName);
                titles.putExtra("video", videoId);
                startActivity(titles);
            }
        });

        ///................................Ads............................................................
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if the monthly, biyearly or yearly flag is true. setUpBottomBanner
        // loads an ad only when all three are false.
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
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The sound switches ("pito" for the whistle, "voz" for speech) come from the default
        // preferences, not from PREF_FILE. Both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Evaluates to 45. The int is turned into a string and parsed back unchanged.
        duration = Integer.parseInt(1 * 45 + "");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored. As the value falls, the bar drains from
        // the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer runs for 45000 ms and ticks every 100 ms. The seconds text is truncated, so
        // 44950 ms shows "44".
        countDownTimer = new CountDownTimer(1000 * duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how pause, navigation and the exit dialog
                // stop the timer. The remaining time stays at the last value saved.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0 to 100. The divisor is 45 * 10 = 450, so 45000
                    // ms gives 100 and 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                Boolean switchPref = sharedPref.getBoolean("pito", true);

                if (switchPref) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                Boolean switchPref1 = sharedPref.getBoolean("voz", true);
                if (switchPref1) {
                    String text = ejercicioName;
                    // Speaks the current exercise name as the countdown ends.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent training = new Intent(P7.this, M7.class);
                startActivity(training);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity. M7 then starts without the earlier screens behind it.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation dialog. Closing the dialog without leaving keeps the
                // countdown paused until continuar is pressed.
                new DialogCerrarRutina(P7.this);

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

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" prompt also plays when onStart resumes through
                // performClick.
                Boolean switchPref1 = sharedPref.getBoolean("voz", true);
                if (switchPref1) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before building the new one, so two timers never update
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with the same tick interval. For example,
                // pausing at 30200 ms resumes a 30200 ms timer, and the bar continues from 30200 /
                // 450 = 67.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Keeps the original 450 divisor, not one based on the shorter
                            // remaining time, so the bar continues instead of jumping back to
                            // full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        Boolean switchPref = sharedPref.getBoolean("pito", true);

                        if (switchPref) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        Boolean switchPref1 = sharedPref.getBoolean("voz", true);
                        if (switchPref1) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }
                        progressBar.setProgress(0);
                        Intent training = new Intent(P7.this, M7.class);
                        startActivity(training);
                        overridePendingTransition(0, 0);
                        // Same finish behaviour as the first timer. The whistle, the spoken name
                        // and the jump to M7 happen whether or not the countdown was paused on the
                        // way.
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view12) {
                gifImageView.stopAnimation();
                // The flag takes effect at the next tick, at most about 100 ms later. That tick
                // cancels the timer.
                isPaused = true;

                Boolean switchPref1 = sharedPref.getBoolean("voz", true);
                if (switchPref1) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any tick still pending cancels the timer instead of
                // updating views on a screen that is closing.
                isPaused = true;
                isCanceled = true;

                Boolean switchPref1 = sharedPref.getBoolean("voz", true);
                if (switchPref1) {
                    // Speaks the previous exercise's name before switching to M6.
                    String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }
                // finish() closes only this screen, unlike finishAffinity on timer completion. No
                // transition animation is shown.
                Intent ej6nivel1 = new Intent(P7.this, M6.class);
                startActivity(ej6nivel1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Boolean switchPref1 = sharedPref.getBoolean("voz", true);
                if (switchPref1) {
                    // Speaks this screen's exercise name, ejercicioName, before opening M7.
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }
                Intent ej8nivel1 = new Intent(P7.this, M7.class);
                startActivity(ej8nivel1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif follows onStart and onStop, and so does a running countdown: onStop pauses it and
        // onStart resumes it. One the user paused stays paused until continuar is pressed.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by tapping continuar in code. That
        // path restarts the timer from timeRemaining and also speaks the continue prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left as it is. Otherwise the stop is recorded
        // as a pause to undo, and the timer is cancelled at once instead of on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the exit dialog and pauses, just as the close
        // button does.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // addTestDevice registers the given id so that the device it names is served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Called when ad is loaded
            }

            @Override
            public void onAdClosed() {
                //Called when ad is in Closed State
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the case where onCreate has not yet assigned the banner field.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows a dialog in its constructor. No instance is kept. The close icon and
     * continue button only dismiss the dialog, and because it is cancelable, back or an outside
     * tap dismisses it too, leaving the countdown paused. The exit button cancels the exercise and
     * returns to Clase6Nivel1Entreno6.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing. A pending tick then
                    // cancels the timer, and onStop will not set up a resume.
                    isCanceled = true;

                    finish();
                    startActivity(new
                            Intent(P7.this.getApplicationContext(), Clase6Nivel1Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
