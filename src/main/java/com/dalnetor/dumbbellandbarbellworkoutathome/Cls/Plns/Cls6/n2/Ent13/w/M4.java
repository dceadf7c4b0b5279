/*
 * Runs one timed exercise screen: it shows the exercise title, plays an animated GIF read from
 * assets, and counts down 20 seconds on a rotated progress bar and a seconds label before moving
 * on to P5. The pause, continue, back (to P4), next (to P5), info, share and close controls all
 * act through the shared isPaused and isCanceled flags, which each 100 ms tick of the running
 * CountDownTimer checks so that the timer cancels itself. Continuing builds a new timer from
 * timeRemaining, the last value a tick stored, and onStop and onStart use that same path to halt
 * and resume the count when the screen leaves view. Spoken cues go through ttsManager and a
 * whistle through SoundPool, both switched by default-preference flags, while a banner ad loads
 * unless the monthly subscription flag in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate; the click handlers and onCountdownFinish that use
     * it only run after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the "voz"
     * and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the starting total (times 1000) and as the
     * divisor that turns milliseconds left into a progress value.
     */
    private int duration;
    /**
     * isPaused can be undone by the continue button; isCanceled is set when the screen is being
     * left. Every tick checks both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken before moving on; here it holds the same string as the exercise name.
     */
    String ejercicioNext;

    //Admob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sku) {
        // A missing key reads as false, so a device with no saved purchase counts as unsubscribed.
        return getPreferenceObject().getBoolean(sku, false);
    }
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView BotonInfo = findViewById(R.id.buttonInfoClases);
        BotonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets isPaused, so the running timer cancels itself on
                // its next tick. Nothing resumes it when the info dialog closes; the continue
                // button does that.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno13 dialogoInfo = new DialogInfoClases6Nivel2Entreno13(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Animación
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF into memory before handing it to the view. If the asset cannot be
        // read, the IOException is swallowed and the view shows no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Información Ejercicio
        final String title= ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView infoImage = (ImageView) findViewById(R.id.ejer4);
        infoImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length: 20 seconds.
        duration = Integer.parseInt("20"); //Variable con el tiempo del contador

        //Begin Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden, otherwise the
        // ad is loaded. The nested biyearly and yearly checks run only when monthly is already
        // true and set the same GONE state again.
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
        //End Admob

        //Controles de pausa, inicio, atrás, siguiente
        ImageView inicio = (ImageView) findViewById(R.id.continuar);
        inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer and starts a new one from the last remaining time recorded
                // by a tick. timeRemaining stays 0 until the first tick records a value.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pausing only sets the flags, so every tick checks them and cancels from
                        // inside. A pause therefore takes effect within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the label, so 15999 ms shows "15".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 15000 ms
                            // gives 75 and 199 ms gives 0.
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
                // The voice cue plays unless the "voz" switch has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textmio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textmio);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textmio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textmio);
                }
                // The flag is set after the cue is queued; the timer stops at its next tick rather
                // than at once.
                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before leaving so the old timer's next tick cancels it
                // instead of counting on and firing onCountdownFinish after finish().
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textmio = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textmio + ejercicioName);
                }

                Intent next = new Intent(M4.this, P4.class);
                startActivity(next);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView proximo = (ImageView) findViewById(R.id.right);
        proximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textmio = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textmio + ejercicioNext);
                }

                Intent next = new Intent(M4.this, P5.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog object shows it at once; the flag then halts the timer at
                // its next tick.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing leaves the countdown paused; it restarts only through the continue
                // button.
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        //REVERSE PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains toward the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);

        // progressBar and textView are assigned here, before the first timer starts, because every
        // tick writes to them.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must run before any handler or onCountdownFinish calls initQueue.
        ttsManager.init(M4.this);

        // 20 × 1000 = 20000 ms for the first run.
        long durationMillis = duration * 1000;

        // The first timer starts as soon as the screen is built. Its tick logic matches the one in
        // the continue handler, so pausing and resuming behave the same on either timer.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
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

    //On Start and Stop
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, where the animation has already been started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resumed timer starts from timeRemaining and
            // speaks the continue cue if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. If the user had paused or was leaving, the
        // count stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. It opens the close dialog and pauses the count.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Clears the bar explicitly before moving on.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless "pito" is stored as false.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textmio = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textmio + ejercicioNext);
        }

        // Reaching zero leads to the same next screen as the right-arrow button.
        Intent next = new Intent(M4.this, P5.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    //inicio Setup Banner

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device through the builder's addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load results change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //end Banner setup

    //start Admob

    @Override
    public void onResume() {
        // Resume the AdView.
        super.onResume();
        // mBottomBanner is assigned in onCreate whether or not the banner is hidden, so these
        // calls also reach a hidden view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        //check if ad banner is initialize or not
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }// End Lifecycle of Google AdMob Ad
    //end Admob

    //DIALOGO SALIR
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself. With no title and a transparent
         * window background, only the layout's own shape is visible.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close and continue buttons do, which
            // leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView botoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button botonsalir = dialog.findViewById(R.id.buttonSalir);
            Button botoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            botoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps any pending tick from running on. finishAffinity closes
                    // this activity and the ones below it in the same task, and then
                    // Clase6Nivel2Entreno13 is started as a fresh screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                }
            });

            botoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the count; the user resumes it with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
