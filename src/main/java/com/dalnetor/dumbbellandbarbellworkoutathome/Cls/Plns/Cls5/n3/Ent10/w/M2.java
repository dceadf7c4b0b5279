/*
 * Runs one timed exercise screen of a workout sequence: onCreate shows the exercise's title and
 * animated GIF, wires the control buttons, and starts a 20-second countdown that drives the number
 * label and the progress bar. The countdown state lives in fields shared by every handler.
 * isPaused and isCanceled are flags that make the running timer cancel itself. timeRemaining is
 * what a resumed timer starts from, and resumeOnStart carries an automatic pause across
 * onStop/onStart. When the countdown ends, or the user taps the next or previous arrow, the screen
 * optionally speaks a cue, opens P3 or P2 and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the initial timer length and scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on every running tick; continuar builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it pauses a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads the private preference file PREF_FILE (mode 0), separate from the default preferences
     * in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * Uses commit(), so the write is synchronous and finishes before this method returns.
     */
    public void saveSubscribeItemValueToPref(String detKey, boolean value) {
        getPreferenceEditObject().putBoolean(detKey, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor builds and shows it; the instance itself is not kept.
                new DialogInfoClases5Nivel3Entreno10(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is read from assets as raw bytes because GifImageView takes a byte array. If the
        // asset cannot be opened, the exception is swallowed and the view stays without animation.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies for the anonymous listener below, which passes them to the detail screen as
        // extras.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        ImageView materiales = findViewById(R.id.ejer2);
        materiales.setImageResource(R.drawable.ic_tool_8);

        LinearLayout link = findViewById(R.id.info);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 20 seconds, which gives durationMillis = 20000 further down.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Only non-subscribers reach this; every subscription key missing or false means the
            // ad is requested.
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Obtiene el tiempo restante y comienza el CountDownTimer con ese tiempo
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Either flag makes the timer cancel itself here, so the pause button and
                        // navigation only need to set a flag.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0–100 range. With duration 20 the
                            // divisor is 200, so 20000 ms gives 100 and 7500 ms gives 37. The bar
                            // is rotated 180°, so it drains from the opposite side.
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
                };
                countDownTimer.start();

                // Reproducir la palabra "Weiter" si la voz está activada en la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_weiter);
                    // The "voz" preference defaults to true, so speech is on until the user turns
                    // it off.
                    ttsManager.initQueue(word);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the animation stops here. The timer is left to stop itself once it sees the
                // flag set below.
                gifImageView.stopAnimation();
                // Reproducir la palabra "Pausa" si la voz está activada en la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }

                // Detiene el conteo en el próximo tick
                isPaused = true;
            }
        });
        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled together with isPaused stops the running timer, so its
                // onFinish does not also open P3 after this screen has moved to P2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.pausa);
                    String txtNext = ejercicioName;
                    // The cue text and the current exercise name are joined with no separator and
                    // queued as one utterance.
                    ttsManager.initQueue(word + txtNext);
                }
                Intent intentSnP3 = new Intent(M2.this, P2.class);
                startActivity(intentSnP3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancel pattern as the previous button, but it announces and opens the next
                // exercise screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.pausa);
                    String txtNext = ejercicioNext;
                    ttsManager.initQueue(word + txtNext);
                }
                Intent intentSnP3 = new Intent(M2.this, P3.class);
                startActivity(intentSnP3);
                // Passing 0, 0 removes the transition animation, so moving between exercises looks
                // like an in-place swap.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeIcon = findViewById(R.id.buttonClose);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the timer. Dismissing the dialog does not unpause
                // it; the user has to press continuar.
                new DialogCerrarRutina(M2.this); gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareIcon = findViewById(R.id.buttonShare);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the workout first, because the chooser covers this screen. It
                // sends plain text containing the app's store link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String urlApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlApp);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar so it empties in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The TTS manager is created after the button listeners are set but before any tap can
        // reach them, since taps are only handled once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Obtiene la duración del tiempo objetivo en milisegundos
        long durationMillis = duration * 1000;

        // Crea y comienza un objeto CountDownTimer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        }; countDownTimer.start();
    }
    /**
     * onStart also runs right after onCreate. At that point resumeOnStart is false, so only the
     * animation call has an effect.
     */
    protected void onStart() {
        super.onStart();
        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // does not resume by itself.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so it rebuilds the timer from timeRemaining
            // and speaks the resume word when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption. One the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Shared end-of-countdown path for both the initial timer and any timer rebuilt by continuar.
     */
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick may have left it at a small nonzero
        // value.
        progressBar.setProgress(0);
        // "pito" controls the whistle and defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Reproducir la palabra "Pausa" si la voz está activada en la preferencia
        if (sharedPref.getBoolean("voz", true)) {
            String word = getResources().getString(R.string.pausa);
            String txtNext = ejercicioNext;
            ttsManager.initQueue(word + txtNext);
        }
        Intent intentSnP3 = new Intent(M2.this, P3.class);
        startActivity(intentSnP3);
        overridePendingTransition(0, 0);
        // finish() removes this screen from the back stack, so pressing back from P3 does not
        // return to a finished countdown.
        finish();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses the countdown, just like
        // the close icon.
        new DialogCerrarRutina(this); gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads library before the banner
        // is loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events have no effect on this screen.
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
        // The banner is forwarded the activity lifecycle as the ads library expects. The null
        // check covers a call that arrives before onCreate has assigned it.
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
     * Exists only for its constructor, which builds, wires and shows a dialog. It is an inner
     * class so its buttons can set isCanceled and start activities on the enclosing screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or back dismisses it, with the same effect as the
            // close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so the timer cannot reach onCountdownFinish
                    // and open P3. finishAffinity then closes this task's stack before the
                    // routine's C5N3E10 screen is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));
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
