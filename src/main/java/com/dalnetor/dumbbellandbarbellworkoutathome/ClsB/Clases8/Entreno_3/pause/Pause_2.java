/*
 * Runs a ten-second get-ready countdown before the next exercise, showing that exercise's title,
 * an animated GIF from assets and a progress bar, then opens MainActivity2 when the count reaches
 * zero. Pause, info, share, close and back all set isPaused, which makes the next timer tick
 * cancel the timer while timeRemaining keeps the last ticked value. The continue button builds a
 * fresh timer from that value. onStop and onStart reuse the same path, pausing a running countdown
 * and clicking continue again on return. A subscription flag in a private preference file decides
 * whether ads are shown, and default preferences switch the whistle and the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    //Publicidad
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Private preference file holding subscription flags as booleans keyed by the ids in
     * SubsActivity; mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //GIF Y VIDEO
    private GifImageView gifImageView;

    /**
     * The title, description and GIF asset name of the exercise that follows this pause are set
     * once in onCreate and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Sonido
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by the pause, info, share and close controls and by back. It is checked on every tick,
     * so the countdown stops within about one 100 ms interval.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving the screen through left, right or the dialog's exit button, so onStop does
     * not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. Continue restarts from this value, so time spent paused
     * is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the exercise before this pause, spoken when going back with the left arrow.
     */
    String ejercicio0Name;

    // BARRA
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, also used to scale the progress value.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);

        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array for the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ICONO
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN
        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_08);

        // Final copies so the anonymous listener can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means that, when the detail screen closes, onStart restarts the GIF
                // but the countdown waits for continue, because onStop found isPaused already set.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // PUBLICIDAD BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Only a false monthlyId flag reaches this branch, and the banner then loads an ad.
            setUpBottomBanner();
        }

        //Titulo Pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Tiempo y Barra
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed ten-second pause, parsed from a string literal.
        String time = "10";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the other end as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here so spoken cues can be queued from the timer callbacks and the buttons
        // below.
        ttsManager.init(this);

        // 10 s times 1000 gives 10000 ms for the first timer.
        long time01 = duration * 1000;

        // INFO 01
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is not kept, and isPaused stays true after it closes, so the
                // user resumes with continue.
                new DialogInfoGiantSet(Pause_2.this);
            }
        });

        //Countdown
        countDownTimer = new CountDownTimer(time01, 100) {

            public void onTick(long millisUntilFinished) {
                // A set flag makes this tick call cancel without touching the display or
                // timeRemaining, so the last shown values stay in place.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division: 9950 ms shows 9, and anything below 1000
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 4550 ms gives
                    // 45, and the value falls linearly to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            // On completion the whistle and the spoken exercise name each play only if enabled;
            // then the next workout screen opens.
            public void onFinish() {

                // Default preferences, separate from PREF_FILE, hold the "pito" whistle and "voz"
                // voice switches, and both count as on when unset.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {

                    String motivationText = ejercicioName;

                    ttsManager.initQueue(motivationText);
                }

                progressBar.setProgress(0);

                Intent main02 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(main02);
                overridePendingTransition(0, 0); // Efeito de apagar a activity
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity2 does not return here.
                finishAffinity();
            }

        }.start();

        //Dialogo Cerrar Rutina
        ImageView cerrarRut = findViewById(R.id.buttonClose);
        cerrarRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue and close buttons only dismiss it, so after either one the
                // countdown still waits for this screen's continue button.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing off to the share chooser; onStop then sees isPaused and
                // leaves the countdown stopped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String motivationText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(motivationText);
                }

                // Clearing both flags lets the new timer's ticks update the display again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled, so the resume starts from the last
                // ticked value: 6300 ms shows 6 with progress 63.
                long remaining = Pause_2.this.timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling first means a press while the countdown is still running does not
                    // leave the earlier timer going alongside the new one.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, rebuilt because the
                // restart uses a different length.
                countDownTimer = new CountDownTimer(remaining, 100) {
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

                    // Same as the first timer's finish: optional whistle and voice, then
                    // MainActivity2.
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                        if (shouldSpeak) {
                            String motivationText = ejercicioName;
                            ttsManager.initQueue(motivationText);
                        }

                        progressBar.setProgress(0);

                        Intent main02 = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(main02);
                        overridePendingTransition(0, 0); // Efeito de apagar a activity
                        finishAffinity();
                    }

                }.start();
            }
        });

        // BOTON PAUSA
        ImageView pausae = findViewById(R.id.pausa);
        pausae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only; the timer itself is cancelled by its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String motivationText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(motivationText);
                }
            }
        });

        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled marks that the screen is being left, so onStop does not arm a resume.
                isCanceled = true;
                isPaused = true;

                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {

                    String motivationText = ejercicio0Name;

                    ttsManager.initQueue(motivationText);
                }

                // Uses finish rather than finishAffinity, so activities below this one in the task
                // stay open.
                Intent main02 = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(main02);
                overridePendingTransition(0, 0); // Efeito de apagar a activity
                finish();
            }
        });

        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                isPaused = true;

                String ejercicio01Name = ejercicioName;

                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    ttsManager.initQueue(ejercicio01Name);
                }

                // Skips the rest of the pause and opens the next workout screen at once.
                Intent main02 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(main02);
                overridePendingTransition(0, 0); // Efeito de apagar a activity
                finish();
            }
        });

        //Publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Loaded at creation so the interstitial can be shown when the user exits through the
        // close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //On ad closed requesting new ad for the next time
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so one is ready for the next show.
                requestNewInterstitial();
            }
        });

        //Call Interstitial ad request
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view runs its listener, which resumes the countdown from
            // timeRemaining and plays the voice cue if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume. One the user already paused,
        // or one that was cancelled, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass, so back never closes the screen directly; it opens the
        // close dialog and pauses.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; the instance is not used
     * after creation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it without resuming the countdown.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shapes show.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir y mostrar el intersticial
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));

                    // Only a false monthlyId flag shows the interstitial; when the flag is true
                    // nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so onStop does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device, and the banner request is built the
        // same way.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    //PUBLICIDAD
    private void setUpBottomBanner() {
        AdRequest bottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The banner ad loads here; the listener callbacks are empty.
        mBottomBanner.loadAd(bottom);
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
        // The banner gets pause, resume and destroy along with the activity, so it follows the
        // screen's lifecycle.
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
