/*
 * Runs a 60-second rest countdown before one exercise. It shows the exercise title and its asset
 * GIF, then starts a CountDownTimer that ticks every 100 ms. When the countdown finishes, it plays
 * a whistle and speaks the exercise name, each only if the "pito" or "voz" preference allows, and
 * opens MainActivity17. The pause, info, share, close and back controls stop the GIF and set
 * isPaused, and the timer's next tick turns that into a cancel. The continue control builds a
 * fresh timer from timeRemaining, the last value a tick saved. onStop and onStart use
 * resumeOnStart to suspend and resume a countdown that was still running, and a bottom ad banner
 * loads unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id; nothing else reads it.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken only by the left arrow; onCreate sets it from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It is set once in onCreate and used both for the starting
     * milliseconds and as the progress divisor in every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every control that covers or leaves the countdown, while isCanceled is
     * set only by the arrows and the exit button. Either flag makes the next tick cancel whichever
     * timer is running.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue control restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Becomes true only when onStop stops a countdown the user had not paused. onStart clears it
     * and replays the continue tap.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the "MyPrfDB" file in private mode (0) on every call instead of caching it.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sub_which) {
        // A subscription key that was never stored reads as false.
        return getPreferenceObject().getBoolean(sub_which, false);
    }

    public void saveSubscribeItemValueToPref(String sub_which, boolean value) {
        // commit writes synchronously, so the caller blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(sub_which, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_17);

        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before animating it. On IOException the view stays
        // empty while the rest of the screen still builds.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView infoImage;
        ImageView info = findViewById(R.id.ejer17);
        infoImage = info;
        infoImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) but paints all of its visible pixels in the
        // red color.
        infoImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageInfo = findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_b_09);

        // These final locals are captured by the info listener, so the detail screen receives the
        // values as they stood in onCreate.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoApp = findViewById(R.id.info);
        infoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here means that returning from the detail screen leaves the countdown
                // paused. onStop sees isPaused and does not arm resumeOnStart, so only the
                // continue tap restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent activity = new Intent(Pause_17.this, DetailActCls.class);
                activity.putExtra("titulo", titulo);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // run only inside that branch, so with the monthly flag false the ad loads whatever the
        // other flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" toggles, and each reads as true when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration comes from the fixed text "60", so the rest always lasts 60 seconds.
        String settextDuration = ("60");
        duration = Integer.parseInt(settextDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar flipped, so it shrinks from the opposite end as the
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened to long. For duration 60 it gives 60000
        // ms.
        long MILLIS_IN_FUTURE = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_17.this);
            }
        });

        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {

            public void onTick(long millisUntilFinished) {
                // The pause and exit buttons stop this timer through the flags. The first tick
                // after a pause or cancel stops it, so it can run about 100 ms past the tap.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 scales the bar to 0–100. With duration 60 the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voicetTS = ejercicioName;
                    ttsManager.initQueue(voicetTS);
                }
                progressBar.setProgress(0);
                Intent activity = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, leaving the next exercise screen on its own.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close control pauses the countdown behind the exit dialog. The dialog's
                // continue button only dismisses it, so the timer stays stopped until the continue
                // control is tapped.
                new DialogCerrarRutina(Pause_17.this);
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
                // The chooser offers any app that accepts plain text, and the text is the app's
                // store page address.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken resume phrase comes first, and only when voice cues are on.
                    String voicetTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voicetTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long remaining = Pause_17.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking into the same text,
                    // bar and timeRemaining. The old timer may already have cancelled itself on a
                    // flagged tick.
                    countDownTimer.cancel();
                }
                // The new timer still divides by duration*10, so the bar picks up at its old
                // level. For example, a countdown paused at 42300 ms restarts with the bar at 70.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voicetTS = ejercicioName;
                            ttsManager.initQueue(voicetTS);
                        }
                        progressBar.setProgress(0);
                        Intent activity = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Tapping pause only sets the flag and speaks the pause phrase. The running timer
                // stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicetTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voicetTS);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags cancels the timer and keeps onStop from arming a resume. The
                // arrow then moves to MainActivity16 and speaks ejercicio0Name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicetTS = ejercicio0Name;
                    ttsManager.initQueue(voicetTS);
                }


                Intent activity = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finish, unlike the timer's finishAffinity, leaves the activities below this one
                // in place.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens the same screen the timer would open on finishing,
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicetTS = ejercicioName;
                    ttsManager.initQueue(voicetTS);
                }

                Intent activity = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation. A countdown paused by onStop resumes; one the user
        // paused stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the full continue path, so the GIF restarts and the resume phrase
            // is spoken if voice cues are on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still live is stopped here, and it is cancelled at once rather
        // than on its next tick. Setting isPaused keeps any tick still queued from overwriting
        // timeRemaining.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses the countdown instead of leaving the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device. Both listener callbacks are empty, so
        // loading or closing the ad changes nothing on this screen.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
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
        // These lifecycle calls are forwarded to the banner so its ad work pauses, resumes and is
        // released along with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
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

    /**
     * As an inner class it can set isCanceled and call finish on the activity that owns it. Its
     * constructor builds and shows the dialog, and nothing keeps the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key or a touch outside it dismisses it
            // the same way the close icon does, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set so that a tick still queued cancels the timer instead of
                    // reaching onFinish. The activity then finishes and opens the workout screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));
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
}
