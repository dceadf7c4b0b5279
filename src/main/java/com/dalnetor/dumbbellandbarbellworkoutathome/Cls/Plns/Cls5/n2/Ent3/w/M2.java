/*
 * Runs a single timed exercise screen: it shows the exercise's title and looping GIF, and counts
 * down from 20 seconds with a progress bar and a seconds label. Two flags, isPaused and
 * isCanceled, are the only way to stop the countdown, since each tick checks them and cancels the
 * timer itself. The continue button rebuilds the timer from timeRemaining, the last value a tick
 * saw, and onStop/onStart use that same path to pause and resume when the screen is hidden. When
 * the countdown ends, or the left or right arrows are pressed, the screen can play a whistle or
 * speak an announcement, opens P3 or P2 and finishes. Subscription flags stored in a private
 * preference file decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every handler here works on the shared fields below, so a click, a timer tick and a lifecycle
 * callback can all change the same pause state.
 */
public class M2 extends AppCompatActivity {

    /**
     * Set once in onCreate from string resources and literals; the listeners and onCountdownFinish
     * read them later for speech and for the detail screen.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Name of the preference file that holds the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the file with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the tick handlers divide by duration * 10, so it must not be
     * zero.
     */
    private int duration;
    /**
     * Default shared preferences; "voz" (speech) and "pito" (whistle) are read with a default of
     * true, so both are on until set otherwise.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Each tick reads this flag and cancels the timer when it is set. Resetting it to false alone
     * does not restart anything; only the continue button builds a new timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so any timer still running stops at its next tick and
     * cannot trigger onCountdownFinish's navigation as well.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every running tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The listeners are wired before progressBar, textView and ttsManager are assigned at the
        // end of onCreate. That works because each listener reads these fields only when clicked.
        ImageView buttonDialog2 = findViewById(R.id.buttonInfoClases);
        buttonDialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno3 dialogo1 = new DialogInfoClases5Nivel2Entreno3(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView backgroundImage = (ImageView) findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app's assets into a byte array for the view. If the read
            // fails, the screen runs without the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Obtener los valores para usar la Intent dentro de los Listeners
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imagenRepes = (ImageView) findViewById(R.id.ejer2);
        imagenRepes.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the countdown before opening the detail screen. The timer
        // stays stopped on return until the continue button is pressed.
        LinearLayout linearLayoutDetail = (LinearLayout) findViewById(R.id.info);
        linearLayoutDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                startActivity(
                        new Intent(M2.this, DetailActCls.class)
                                .putExtra("titulo", title)
                                .putExtra("desc", desc)
                                .putExtra("gif", gifName)
                                .putExtra("video", videoId));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds, which makes totalTime 20000 ms below.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden whatever the biyearly and yearly flags hold, so the nested checks only repeat the
        // hiding.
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

        // Resume: clears both flags and replaces any existing timer with a new one that starts
        // from timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long remainingTime = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking at once and
                // both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convertir milisegundos a segundos
                            // Maps the remaining time onto 0..100. With duration 20 the divisor is
                            // 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));  // Calcular el progreso
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }

            }
        });

        // Pause only sets the flag; the running timer stops itself at its next tick, at most about
        // 100 ms later, and timeRemaining keeps the last value shown.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String psz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(psz);
                }
                isPaused = true;

            }
        });

        // Both flags are set so the current timer stops at its next tick even though the activity
        // is finishing. The spoken text joins the pause string with the current exercise name.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String restore = getResources().getString(R.string.pausa);
                    String prev = ejercicioName;
                    ttsManager.initQueue(restore + prev);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same as the left arrow, but it announces the next exercise and opens P3, the same target
        // onCountdownFinish uses.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String restore = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(restore + next);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Constructing DialogCerrarRutina shows the dialog by itself, so the reference is never
        // used afterwards.
        ImageView buttonDialog1 = findViewById(R.id.buttonClose);
        buttonDialog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before the system chooser appears. On return the countdown waits for the continue
        // button.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side, so it empties in that
        // direction as progress falls to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Must be initialised before any speech call. The timer below is started right after, so
        // the first tick already finds progressBar and textView assigned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long totalTime = duration * 1000; // Convertir la duración a milisegundos
        // Initial 20000 ms countdown with 100 ms ticks. textView shows whole seconds truncated, so
        // 19950 ms is shown as 19.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convertir milisegundos a segundos
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * The GIF animation restarts on every start. The countdown restarts only if onStop stopped a
     * running timer, by clicking the continue button, which rebuilds it from timeRemaining.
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
     * A countdown the user had already paused or cancelled is left as it is, so it does not
     * restart by itself when the screen returns.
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
     * Back does not leave the screen directly. It pauses and shows the close dialog, where only
     * the exit button leaves.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from a timer's onFinish. It clears the bar, then plays the whistle and speaks the
     * next exercise if those settings are on (both default to on), and finally moves to P3 with no
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String restore = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(restore + next);
        }

        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The builder registers DEVICE_ID as a test device for the request. The listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The ad view is paused, resumed and destroyed with the activity. The null checks cover
     * callbacks that arrive before findViewById has assigned it.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor. An inner class, so its
     * buttons can set the activity's isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dlgTitulo = new Dialog(context);
            dlgTitulo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or a back press dismisses it just like the close icon.
            dlgTitulo.setCancelable(true);
            dlgTitulo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dlgTitulo.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closeDialog = dlgTitulo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dlgTitulo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dlgTitulo.findViewById(R.id.buttonContinuar);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgTitulo.dismiss();
                }
            });
            // Exit: isCanceled stops the countdown at its next tick, finishAffinity closes this
            // activity and the ones below it in the task, and then C5N2E3 is started.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E3.class));
                }
            });

            // Continue only closes the dialog. isPaused stays true, so the countdown stays stopped
            // until the screen's continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgTitulo.dismiss();
                }
            });
            dlgTitulo.show();

        }
    }
}
