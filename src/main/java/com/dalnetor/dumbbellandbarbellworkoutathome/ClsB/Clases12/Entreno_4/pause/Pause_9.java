/*
 * A rest screen between exercises. It shows an exercise title, a looping GIF from assets and a
 * 60-second countdown, then plays a whistle and speaks the exercise name before opening
 * MainActivity9. The countdown is driven by shared fields: isPaused and isCanceled make the
 * running timer cancel itself on its next tick, and timeRemaining keeps the last ticked value. The
 * continuar button builds a fresh timer from timeRemaining. onStop and onStart pair up through
 * resumeOnStart, so a countdown that was running when the screen was hidden continues when it is
 * shown again. The bottom ad banner is hidden or loaded from a subscription flag kept in the
 * MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It sets the total milliseconds and also scales progress: millis
     * / (duration * 10) gives 0 to 100, so at 60 s with 30000 ms left the bar shows 50.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private TTSManager ttsManager = null;

    /**
     * Setting either flag does not stop the timer at once; the next onTick, within 100 ms, cancels
     * it. isCanceled also stops onStop from arranging a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick. continuar restarts the countdown from it, so
     * it is never reset to the full time.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

    //SHARED PREFERENCES
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the file privately to the app; the same file holds the subscription flags read
     * by the banner setup.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //CAMBIAR ORIENTACIÓN VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_9);
        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        // File name opened from the app's assets folder, not a drawable resource.
        ejercicioGif = "barra_m8_9.gif";
        // Sent unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "psuFzZ1UwhE";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Cargar GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the GIF view stays empty while
        // the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView position = (ImageView)findViewById(R.id.ejer9);
        position.setImageResource(R.drawable.ic_ejercicios);
        position.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info=(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it only restarts through
                // continuar or through onStart if resumeOnStart is set.
                isPaused = true;
                Intent i=new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        __initBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Parses to 60, giving a 60000 ms countdown below.
        duration = Integer.parseInt("60");
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 is computed in int and then widened, which is well inside range.
        final long TOTAL_TIME = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown by its constructor; the countdown stays paused after it
                // closes.
                new DialogInfoClase9Entreno11(Pause_9.this);
            }
        });

        // Countdown
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(TOTAL_TIME, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself here rather than when a flag is set, so timeRemaining
                // keeps the value of the last shown tick.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows "59" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent main = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so Back from MainActivity9 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrarCuadro = findViewById(R.id.buttonClose);
        buttonCerrarCuadro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog opens first and the flag is set after it, but it still pauses the
                // countdown on its next tick.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the other overlay actions.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Countdown
                isPaused = false;
                isCanceled = false;
                // Reads the value before cancelling. The old timer is cancelled so that two timers
                // never tick at once, which matters when continuar is pressed while the countdown
                // is still running.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in the first part of onCreate; any
                // change to how the countdown ends must be made in both places.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                        Intent main = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer object is kept and replaced later by
                // continuar.
                isPaused = true;
                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierdas = findViewById(R.id.left);
        izquierdas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Countdown
                isPaused = true;
                // isCanceled as well as isPaused, so onStop after finish() does not set
                // resumeOnStart.
                isCanceled = true;
                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name holds the same string resource as ejercicioName, so both
                    // arrows speak the same name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent in = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, this uses finish(), which leaves earlier activities
                // in the stack.
                finish();
            }
        });

        ImageView mas = findViewById(R.id.right);
        mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Countdown
                isPaused = true;
                isCanceled = true;
                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent main = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, even if a countdown
        // the user paused is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener. It rebuilds the timer from timeRemaining
            // and, if "voz" is on, speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // A countdown that the user paused, or a screen being left, is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, because the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog; no reference is kept. Closing it by any path leaves
     * the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses it the same way as the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarCuadro = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarCuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks the countdown cancelled so the pending timer stops on its next tick
                    // and onStop does not schedule a resume.
                    isCanceled = true;
                    finish();
                    // Starts Clase12ActivityEntreno4 after finish(); finish only schedules the
                    // close, so the launch still happens.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Inicia el banner inferior
    private void __initBottomBanner() {

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner. The nested yearly and biyearly checks are
        // reached only when it is already true, and they set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Hide
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Hide
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Hide
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            String deviceId = Pause_9.DEVICE_ID;

            // The request is built only for non-subscribers, so subscribers never trigger an ad
            // load.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(deviceId)
                    .build();
            mBottomBanner.loadAd(adRequest);
            // The listener is attached after loadAd and both callbacks are empty, so ad events
            // have no effect on the screen.
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLoaded() {
                }
            });
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the case where onCreate did not reach the banner setup; normally
        // the field is assigned there.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner whether or not an ad was loaded, including when it was hidden for a
        // subscriber.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
