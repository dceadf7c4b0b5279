/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title,
 * looping GIF and a progress bar, then opens MainActivity8. The countdown is a chain of
 * CountDownTimer instances that share the isPaused, isCanceled and timeRemaining fields: pausing
 * only sets isPaused, the running timer cancels itself on its next tick, and the continue button
 * starts a fresh timer from the last recorded timeRemaining. The lifecycle callbacks use the same
 * path, pausing in onStop and clicking the continue button in onStart. The banner is loaded and
 * the interstitial is shown on exit only when the stored monthlyId subscription flag is false, and
 * the whistle and speech cues follow the "pito" and "voz" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" whistle and "voz" speech switches; both
     * count as on when never set.
     */
    SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set on every pause path (info, dialogs, share, pause button, back, onStop). The running
     * timer sees it on its next tick and cancels itself, so the countdown stops within about one
     * 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog. Like isPaused, it makes the next
     * tick cancel the timer, and onStop checks it so a screen being left is not marked to resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. The continue
     * button restarts from this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically once;
     * a countdown the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name and ejercicioName are loaded from the same string resource. ejercicio0Name is
     * spoken by the left arrow; ejercicioName is spoken by the right arrow and when the countdown
     * finishes.
     */
    String ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioName;
    private GifImageView gifImageView;
    /**
     * Name of the private preferences file holding the subscription flags, separate from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Passed as a test device to every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every call opens the
     * same store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing subscription flag counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, so the write finishes before the method returns; the boolean result of commit
     * is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        TextView textiew = (TextView) findViewById(R.id.titulo);
        textiew.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // A missing or unreadable GIF asset is swallowed and leaves the view without an image.
        // gifImageView is assigned before the try, so the later start and stop calls never see
        // null.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // silence is gold
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);

        // Local copies of the exercise fields that the anonymous info handler below captures and
        // passes as extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop animation
                gifImageView.stopAnimation();
                // stop the timer
                isPaused = true;
                // isPaused is already set when the detail screen opens, so onStop will not mark a
                // resume, and the countdown stays paused until the continue button is pressed.
                Intent i = new Intent(Pause_8.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // bottom banner
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

            // Only the monthlyId flag decides the outcome: when it is true the banner is hidden,
            // and the inner biyearlyId and yearlyId checks make no further change; otherwise an ad
            // is requested through setUpBottomBanner.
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
        TextView textRPause = (TextView) findViewById(R.id.textPausa);
        textRPause.setText(R.string.preparate);

        // creamos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. With 60, the timer runs for 60,000 ms and ticks every 100 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised before any timer callback or button can queue speech on it.
        ttsManager.init(this);
        //duration
        long durationInMillis = duration * 1000;
        // Like the other handlers, this only marks a pause; nothing in the info dialog resumes the
        // countdown.
        ImageView infoClaseButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // detenemos el gif
                gifImageView.stopAnimation();
                // pausamos el tiempo
                isPaused = true;
                // mostramos el dialogo
                new DialogInfoClase9Entreno4(Pause_8.this);
            }
        });
        // First countdown, started at once. Each tick shows whole seconds left, so 59,950 ms shows
        // as 59.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el temporizador no está en pausa ni cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage left. With duration 60 the divisor is 600, so 60,000 ms maps to
                    // 100 and 30,000 ms to 50; the int result drops the remainder.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling inside onTick stops this instance. timeRemaining keeps the value
                    // from the previous active tick, and the continue button resumes from there.
                    this.cancel(); // Cancelar el temporizador si está pausado
                }
            }

            // Plays the whistle and speaks the next exercise name, each only when its preference
            // is on, then moves to MainActivity8.
            public void onFinish() {
                //sonido del pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back from the next screen does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The timer is paused right after,
                // and dismissing the dialog without leaving does not resume it.
                new DialogCerrarRutina(Pause_8.this);
                //detenemos gif
                gifImageView.stopAnimation();
                //detenemos el pause
                isPaused = true;
            }
        });
        //boton share:
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown so the rest does not run out while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //boton continuar:
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown. onStart also calls this handler through performClick, so its
        // voice cue plays there as well.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TTS - weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterName);
                }
                //gif
                gifImageView.startAnimation();
                //timer
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, so the new timer starts where the last
                // tick stopped; for example, 42,300 ms left resumes showing 42.
                long countDownPosition = timeRemaining;

                // Cancels a timer that may still be running, so two timers never tick against the
                // same fields, for example when continue is pressed while the countdown was not
                // paused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. The progress formula
                // still divides by the full duration, so the bar continues from its paused level:
                // 30,000 ms left still shows 50 rather than refilling.
                countDownTimer = new CountDownTimer(countDownPosition, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // Cancelar el temporizador si está pausado
                        }
                    }

                    public void onFinish() {
                        //voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });
        //boton pause:
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop gif
                gifImageView.stopAnimation();
                // The pause cue is queued without waiting; the timer stops on its next tick.
                isPaused = true; // Establecer el indicador de pausa
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        //boton left:
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Previous exercise: marks the countdown canceled, speaks ejercicio0Name when voice is on
        // and opens MainActivity7.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name2 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name2);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes and the
                // activities below it in the task stay.
                finish();

            }

        });

        //boton right:
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest and opens MainActivity8, the same target as the timer's finish. It speaks
        // the exercise name but plays no whistle.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        //+++++ INTERSTITIAL +++++
        // Create the InterstitialAd and set the adUnitId (defined in values/strings.xml).
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is read from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Listener de cierre
        mInterstitialAd.setAdListener(new AdListener() {

            // Starts a new load each time an interstitial is closed, so the next exit from the
            // dialog can show a fresh one.
            @Override
            public void onAdClosed() {
                // Request a new ad.
                requestNewInterstitial();
            }
        });

        // Cargar el primer anuncio intersticial.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start, even when the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so that a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resume and stopped. The timer is cancelled directly
     * here rather than waiting for its next tick, and a countdown that is already paused or
     * canceled is left as it is.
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
     * Back does not leave the screen directly: like the close button, it opens the exit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        //detenemos gif
        gifImageView.stopAnimation();
        //detenemos el tiempo
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation inside its constructor, so callers only create an
     * instance and discard it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog just as the close and
            // continue buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this one finished at
                    // the end.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));

                    // The interstitial is shown only when monthlyId is false; the nested branches
                    // take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // cancelamos el timer
                    isCanceled = true;
                    // Both flags are now set, so onStop, which runs as this activity finishes,
                    // neither cancels the timer again nor marks a resume.
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The countdown stays paused until the screen's own continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes; every request adds
     * DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        // Crea la solicitud y la envía al adaptador de anuncios intersticiales.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthlyId flag is false. Both listener callbacks are empty, so loading
     * has no side effects here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    /**
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy; the null checks cover a layout without the banner view.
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

    /**
     * Releases the banner when the activity is destroyed, including after finish or
     * finishAffinity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
