/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and description while a ring-style progress bar and a seconds label count down. One
 * timer started in onCreate, and any replacement built by the continuar handler, write the
 * remaining milliseconds into timeRemaining and watch the shared isPaused and isCanceled flags.
 * Pause, info, share, close and back set isPaused. The lifecycle methods onStop and onStart stop a
 * running countdown and restart it from timeRemaining. When the count reaches zero, or the user
 * taps next or previous, the screen plays optional whistle and speech cues and opens the
 * neighbouring workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Subscription state lives in the private "MyPrfDB" preference file, while the whistle and voice
 * switches are read from the app's default shared preferences.
 */
public class Pause_21 extends AppCompatActivity {

    /**
     * Opens the subscription preference file in mode 0, so it is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor sem = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return (sem);
    }
    /**
     * A SKU key that was never stored reads as false, so a fresh install counts as not subscribed
     * and shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeSKUItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeSKUItem, false);
    }
    /**
     * Uses commit(), which writes to disk synchronously before returning, rather than apply().
     */
    public void saveSubscribeItemValueToPref(String subscribeSKUItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeSKUItem, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * of which default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, also the divisor base for the progress calculation in both timers.
     */
    private int duration;
    /**
     * Set by every control that suspends the countdown. A running timer reads it on its next tick
     * and cancels itself rather than update the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via next, previous or the close dialog, so that onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Continuar builds a new timer from this
     * value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only what the
     * activity itself stopped.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both the current and the previous names use the same string resource, so the previous
        // button speaks the same title as next and finish do.
        ejercicio0Name = getResources().getString(R.string.man_m8_10);
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif = "man_m8_10.gif";
        ejercicioVideo = "Gxc29CO1BUQ";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // opened, the exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer21);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies so the anonymous click listener below can pass them as extras to the detail
        // screen.
        final String titulo_sig = ejercicioName;
        final String desc_sig = ejercicioDesc;
        final String gif_sig = ejercicioGif;
        final String video_sig = ejercicioVideo;

        LinearLayout layoutRank = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses first. Because isPaused is already true when onStop
        // runs, no automatic resume happens on return, and the user must tap continuar.
        layoutRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titulo_sig);
                intent.putExtra("desc", desc_sig);
                intent.putExtra("gif", gif_sig);
                intent.putExtra("video", video_sig);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. Only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, giving 60.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 60 * 1000 = 60000 is widened to long after multiplication, which is fine
        // at this size.
        long durationInMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the class info dialog and pauses, which likewise leaves the countdown stopped
        // until continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_21.this);
            }
        });

        // Ticks every 100 ms. The label shows whole seconds truncated, so 59999 ms displays 59.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0–100. With duration
                    // 60, 60000 ms gives 100 and 30000 ms gives 50.
                    int progressValue = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues are independent. With neither enabled, the handoff still happens
                // silently.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_21.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // Opens the next workout screen with no transition animation and clears this
                // task's activity stack via finishAffinity.
                Intent intent = new Intent(Pause_21.this,
                        MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Dismissing the dialog without leaving keeps the
        // countdown stopped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the old one, because the old one
        // cancelled itself while paused. The flags are cleared before the new timer starts so that
        // its first tick is not rejected.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot taken before cancelling, since the old timer must not overwrite
                // timeRemaining once the replacement is counting.
                long remainingTime = timeRemaining;

                // Cancelling here prevents two timers from ticking at once if continuar is tapped
                // while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder but still scales progress by the full duration,
                // so the bar continues from where it stopped. For example, 24000 ms left resumes
                // at 40.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_21.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this,
                                MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer stops itself on its next tick, and the last tick's
        // time is what continuar resumes from.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the timer's next tick and keeps onStop from scheduling a
        // resume, before this screen finishes in favour of the previous workout screen.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_21.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_21.this,
                        MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // - Next Button - //
        final ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest early. Unlike the natural finish, it plays no whistle and uses finish(),
        // so only this activity is removed.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_21.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_21.this,
                        MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Runs on first start too, where resumeOnStart is false. After a background stop, it reuses
     * the continuar handler, voice cue included, to rebuild the timer.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is stopped and marked for resume. If the user had already paused
        // or left, the state is left unchanged.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It shows the exit confirmation and pauses, like the close
     * icon.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation immediately on construction. The instance keeps no
     * state of its own, and its buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Marks the session cancelled so that neither the timer nor onStop resumes it, then
            // ends this screen and opens the class's routine screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent myIntent = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
                    startActivity(myIntent);
                }
            });

            // Only closes the dialog. The countdown remains paused until continuar is pressed.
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
     * Requests an ad with the declared test device registered. The listener callbacks are empty,
     * so load results trigger no UI change here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    /**
     * The banner is assigned in onCreate, so these lifecycle forwards find it set. The null checks
     * guard only against calls before then.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources along with the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Test device identifier passed to every banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
