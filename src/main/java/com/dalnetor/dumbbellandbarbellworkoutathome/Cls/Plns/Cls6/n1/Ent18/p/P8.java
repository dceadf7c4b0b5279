/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated gif from
 * assets, and counts down 40 seconds on a text view and a progress bar. When the countdown ends it
 * opens M8, first playing a whistle and speaking the exercise name if the "pito" and "voz"
 * settings allow. Pause, info, share, close and back all stop the gif and set isPaused, and the
 * running timer then cancels itself on its next tick, leaving timeRemaining at the last shown
 * value. The continue button starts a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume across visibility changes. Left and right jump to M7 or M8,
 * while the exit dialog returns to Clase6Nivel1Entreno18 and shows an interstitial unless the
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags; it is separate from the default
     * preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed through addTestDevice to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds, also used as the progress divisor base, so the bar always
     * starts at 100 whatever value is set: duration*1000 / (duration*10) = 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    //TTS object
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken when moving back to M7; ejercicioName is the title and is spoken on
     * finish and when skipping forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by every interruption and read by the timer on each tick; continue is the only place
     * that clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step (left, right, exit) so a late tick cancels instead of touching the
     * UI.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick and the start value for the timer built by continue; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on every continue press; onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a timer that was actually running, so onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the user is treated as unsubscribed and
        // gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Modo Retrato
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageButton = findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener la animación del gif al abrir el dialog de información
                gifImageView.stopAnimation();
                // Only flags the pause; the countdown stops at its next tick and stays stopped
                // after the dialog closes until continue is pressed, because resumeOnStart is not
                // set here.
                isPaused = true;//pausar el timer al abrir el dialog info*******

                new DialogInfoClases6Nivel1Entreno18(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if it cannot
            // be opened the exception is swallowed and the screen works without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));//Se necesita importar el IOUtils para trabajar con gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView ejerciciosIcon = findViewById(R.id.ejer8);
        ejerciciosIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's opaque pixels with colorRojo while keeping its shape.
        ejerciciosIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture the values sent to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener la animación del gif al abrir el детальний activity
                gifImageView.stopAnimation();
                isPaused = true;//pausar el timer al abrir el DetailActivity*******

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // режим ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides here: when it is true the banner is hidden, otherwise
        // setUpBottomBanner requests an ad.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second countdown for this step.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // set progress to animate from left to right
        textView = findViewById(R.id.timer);

        //inizializar voz
        ttsManager = new TTSManager();
        ttsManager.init(P8.this);

        // 40 * 1000 = 40000 ms total, with a tick requested every 100 ms.
        int contador = duration*1000;//milisegundos
        countDownTimer = new CountDownTimer(contador, 100) {
            @Override
            public void onTick(long l) {
                // Once isPaused or isCanceled is set, the next tick cancels it and onFinish does
                // not run. timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // update your UI here
                    textView.setText(String.valueOf(l / 1000));
                    // Maps the remaining ms onto 100..0: at l = 40000 it gives 40000/400 = 100, at
                    // l = 20000 it gives 50, and l = 399 gives 0.
                    int progress = (int) (l / (duration * 10));//40 duración en segundos
                    progressBar.setProgress(progress);

                    timeRemaining = l; // guardar tiempo restante cuando el timer sea puesto en pausa
                } else {
                    // Timer paused, just cancel the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true when the user never changed them.
                boolean isWhistleOn = sharedPref.getBoolean("pito", true);
                if (isWhistleOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                // finishAffinity after starting M8 closes this activity and those below it sharing
                // its affinity, so Back from M8 cannot return into this step.
                progressBar.setProgress(0); // when finished animate to the top
                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the timer stays
                // paused until continue is pressed.
                new DialogCerrarRutina(P8.this);

                //detener la animación del gif al abrir el dialog
                gifImageView.stopAnimation();
                isPaused = true;//pausar el timer al abrir el dialog*******
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener la animación del gif al abrir el activity compartir
                gifImageView.stopAnimation();
                isPaused = true;//pausar el timer al abrir la pantalla para compartir*******

                // A plain-text ACTION_SEND wrapped in a chooser so the user picks the app to share
                // with.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageButtonContinuar = findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue cue before restarting; this also runs when onStart triggers
                // this button via performClick.
                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                // iniciar la animación continuar del gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Start a new timer with the remaining time
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced so two timers never update
                    // the text and bar together.
                    countDownTimer.cancel();
                }
                // Resumes from the saved value: paused at 23400 ms, the new timer starts at 23400,
                // shows "23" and sets progress 23400/400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // update your UI here
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            // Keeps timeRemaining current so a second pause resumes from the right
                            // place.
                            timeRemaining = l; // guardar tiempo restante cuando el timer sea puesto en pausa
                        } else {
                            // Timer paused, just cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean isWhistleOn = sharedPref.getBoolean("pito", true);
                        if (isWhistleOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                        if (isVoiceOn) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Same completion path as the first timer: optional whistle and voice,
                        // then M8 with no transition and finishAffinity.
                        progressBar.setProgress(0); // when finished animate to the top
                        Intent i = new Intent(P8.this, M8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView imageButtonPausa = findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener la animación del gif al dar pausa
                gifImageView.stopAnimation();
                //pausar el timer al dar pausa
                isPaused = true;

                // The tick that cancels the timer does not update timeRemaining, so continue later
                // resumes from the last displayed value.
                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
            }
        });

        // volver al ejercicio anterior
        ImageView imageButtonLeft = findViewById(R.id.left);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick arriving before the activity is gone cancels
                // rather than updating views.
                isPaused = true; // pausar el timer al ir al ejercicio anterior
                isCanceled = true; // cancelar el timer

                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                Intent i = new Intent(P8.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, unlike the completion path, closes only this activity and leaves earlier
                // ones in the task.
                finish();
            }
        });

        // saltar al siguiente ejercicio
        ImageView imageButtonRight = findViewById(R.id.right);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward goes to the same M8 screen as finishing the countdown, but
                // without whistle and with finish instead of finishAffinity.
                isPaused = true; // pausar el timer al ir al siguiente entrenamiento
                isCanceled = true; // cancelar el timer

                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //codigo para el ads interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new ad is requested each time one closes, so a later exit has one ready to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //request new interstitial when closed
                requestNewInterstitial();
            }
        });

        // The first load starts at creation so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible; the timer itself resumes only if
        // onStop flagged it.
        gifImageView.startAnimation();

        // The flag is cleared before performClick so the resume happens once; the click runs the
        // whole continue handler, including the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted; a timer already paused by a button or dialog stays
        // paused after returning, since resumeOnStart remains false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick; timeRemaining still holds the last
            // tick's value for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; the exit dialog
        // decides.
        new DialogCerrarRutina(this);

        //detener la animación al ir hacia atrás en el dispositivo
        gifImageView.stopAnimation();
        isPaused = true;//pausar el timer al ir hacia atrás en el dispositivo******
    }

    /**
     * Builds a request with the test device and starts loading into the shared interstitial; the
     * listener set in onCreate calls this again after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; the listener callbacks are empty, so loading and closing trigger
     * nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * Builds and shows the exit confirmation as a side effect of construction; callers do not keep
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Para el show dialog
            final Dialog exitDialog = new Dialog(context);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it just like the close button,
            // leaving the timer paused.
            exitDialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = exitDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = exitDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = exitDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities and opens the class overview, with the
                    // interstitial shown on top when the user is not subscribed.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Reached only when the monthly flag is false, matching the banner rule in
                        // onCreate.
                        mInterstitialAd.show();
                    }
                    // Makes any tick still pending cancel the timer instead of updating the
                    // closing screen.
                    isCanceled = true; // cancelar el timer al salir de la rutina
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            exitDialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate; the check only matters if the layout lacks that view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the activity keeps it from refreshing while the screen is in the
        // background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
