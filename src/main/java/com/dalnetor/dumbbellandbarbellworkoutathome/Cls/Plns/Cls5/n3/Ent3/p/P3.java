/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down ten seconds with a progress bar, and on finish plays a
 * whistle, speaks the exercise name and moves on to M3. The shared flags isPaused and isCanceled
 * are the only way that buttons, dialogs and lifecycle callbacks stop a running countdown; each
 * timer checks them on its next tick and cancels itself. Resuming builds a fresh timer from
 * timeRemaining, which every tick keeps current. Whether the ad banner shows depends on
 * subscription booleans in a private preference file, while the whistle and voice settings come
 * from the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate; every spoken phrase goes through its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and read by the running timer's onTick
     * and by onStop; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left or right buttons or the exit dialog, so a running timer
     * cancels on its next tick and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value, and it stays 0 if no such tick ran.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it once
     * through the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also used as the divisor in the progress formula.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Passed to the ad request builder as a test device ID.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences used for the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription counts as absent until it is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The flag stops the countdown on its next tick; nothing in this listener restarts
                // it.
                DialogInfoClases5Nivel3Entreno3 dialogInfo = new DialogInfoClases5Nivel3Entreno3(P3.this);
            }
        });

        //TTS
        ejercicio0Name = getResources().getString(R.string.z15);

        // The current exercise's name, description, GIF asset name and video ID; the name is also
        // what the finished timer and the right button speak.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // Título ejercicio
        final TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        // Mostrar GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; if opening or reading
        // fails, the exception is caught and the view is left without a GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with four extras; because isPaused is set first, onStop
                // does not mark a resume, and the countdown stays paused until continue is
                // pressed.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Show banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //Texto Preparate
        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Get shared preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get duration
        int interval = Integer.parseInt("10");
        // Fixed preparation countdown; parsing the literal always yields 10 seconds.
        duration = interval;
        // Get progress
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so it drains from the other
        // side as progress falls.
        progressBar.setRotation(180);

        // Get text
        textView = (TextView) findViewById(R.id.timer);

        // Init text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Init countdown
        long timerMilliSeconds = interval * 1000;
        // Ticks every 100 ms. Pausing only sets a flag; the timer stops itself on the first tick
        // that sees isPaused or isCanceled.
        countDownTimer = new CountDownTimer(timerMilliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds left, so 9,950 ms displays as "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate progress
                    int out = (int) (millisUntilFinished / (duration * 10));
                    // With duration 10 the divisor is 100, so 10,000 ms gives 100 and 4,500 ms
                    // gives 45; the value falls linearly towards 0.
                    progressBar.setProgress(out);
                    // Saved only while running, so a resume continues from the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both settings default to true when they have never been stored.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // TTS (text to speech)
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Reset progress
                progressBar.setProgress(0);
                //Próximo Ejercicio
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back navigation does not return into the sequence.
                finishAffinity();
            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit dialog and pauses; dismissing the dialog leaves the countdown
                // paused.
                DialogCerrarRutina dialogInfo = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share chooser; opening it pauses the countdown the same way as the
                // pause button.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resume path, also triggered from onStart after onStop interrupted a run; it
                // speaks the continue phrase when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                }
                //Start Gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // both firing onFinish.
                    countDownTimer.cancel();
                }
                // The new timer runs for the saved remaining time; for example, a pause at 4,300
                // ms resumes a 4.3 s countdown whose progress starts at 43, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate progress
                            int out = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(out);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first countdown, this finish checks "pito" before the whistle and
                    // "voz" before speaking the name.
                    public void onFinish() {
                        // TTS (text to speech)
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Reset progress
                        progressBar.setProgress(0);
                        //ACTIVITY
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag and stops the GIF; timeRemaining keeps the value from
                // the last tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from scheduling a resume as this screen goes away.
                isPaused = true;
                isCanceled = true;
                //Audio TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, loaded from a different string resource than the
                    // current exercise, before moving to M2.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //ACTIVITY
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity call in onFinish.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Pause Cronómetro
                isPaused = true;
                isCanceled = true;
                //Audio TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //ACTIVITY
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so resuming after onStop also speaks the
            // continue phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume; one the
        // user already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance is enough, because the constructor sets up the exit confirmation and
     * shows it; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background hides the default dialog frame so that only the
            // layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run cancelled before finishing, so a timer still ticking stops and
                    // onStop does not set resumeOnStart, then opens C5N3E3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E3.class));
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

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; like the close button, it shows the exit dialog
        // and pauses.
        DialogCerrarRutina dialogInfo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device.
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
    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate even when it is hidden, so these lifecycle calls run
        // whether or not an ad was ever requested.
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
