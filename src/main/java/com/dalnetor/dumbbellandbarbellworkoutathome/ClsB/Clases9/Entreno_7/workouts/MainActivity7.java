/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a GIF read from assets
 * and a 35-second countdown, then hands over to the next rest screen. The fields isPaused,
 * isCanceled and timeRemaining hold the countdown state, and the button handlers, the lifecycle
 * callbacks and both timer instances all read and write them. A tick that finds either flag set
 * cancels its own timer, and continuing builds a fresh timer from timeRemaining. A finished
 * countdown or the right arrow opens Pause_8 and finishes, the left arrow opens Pause_7, and
 * spoken cues, the whistle and ads depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and every call fetches the file through the application
     * context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored purchase state counts
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, isSubscribed);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    // ============= Inicio AdMob ================ //
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in both the banner request and the interstitial request built
     * below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // ============= Final AdMob ================ //

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and is also the divisor
     * that turns milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Pausing only sets this flag; the running timer notices it on its next tick and cancels
     * itself, so nothing stops the timer directly when pause is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set before navigating away; like isPaused, it makes the next tick cancel the timer, and
     * onStop leaves the timer alone while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last counted tick; it stays 0 until a tick has run, and
     * continuing restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it; a countdown
     * the user paused stays paused when the screen returns.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, asset file and video id describe this step and are passed to the
        // detail screen; ejercicioNext is what the voice cue speaks before moving on.
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString((R.string.Desc_man_m3_5));
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView fotoMain = findViewById(R.id.image);
        fotoMain.setImageResource(R.drawable.clases_b_09);

        //Ponemos el nombre del ejercicio en el título de la pantalla
        TextView textoNombreEjercicio = findViewById(R.id.titulo);
        textoNombreEjercicio.setText(ejercicioName);

        //Ponemos el gif correspondiente al ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory because the view takes raw bytes; if it cannot
        // be opened the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the info listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView7 = findViewById(R.id.ejer7);
        imageView7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ImageButtonAyuda = findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused. The countdown therefore stops
        // on its next tick, and onStop will not schedule an automatic resume.
        ImageButtonAyuda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Para parar el gif y la cuenta atrás
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailActCls = new Intent(MainActivity7.this, DetailActCls.class);
                detailActCls.putExtra("titulo", titu);
                detailActCls.putExtra("desc", des);
                detailActCls.putExtra("gif", gif);
                detailActCls.putExtra("video", video);
                startActivity(detailActCls);

            }
        });

        // The voice and whistle settings come from the app's default preferences, not from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);

        // 35 seconds; the progress math below depends on it, since 35 × 10 gives 350 ms per
        // progress unit.
        String timerStr = "35";
        duration = Integer.parseInt(timerStr);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno7 cdd = new DialogInfoClase9Entreno7(MainActivity7.this);
            }
        });

        // ============= Inicio AdMob ================ //
        //Insertamos el Banner de AdMob en la parte inferior de la app
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Si el usuario ha comprado la suscripción le eliminamos el banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner and skips
            // setUpBottomBanner, so no banner request is made for subscribers.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Los usuarios sin suscripción seguirán viendo los anuncios

            setUpBottomBanner();
        }
        // ============= Final AdMob ================ //

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, and a new one starts from the last saved
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division drops the fraction, so 12400 ms left shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress is the share of the full duration still left, scaled to
                            // hundreds. With duration 35 the divisor is 350, so 35000 ms gives
                            // 100, 17500 ms gives 50 and 0 ms gives 0. A resumed timer continues
                            // at the same bar level because the divisor still uses the full
                            // duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees either flag cancels the timer, so onFinish is not
                            // reached and timeRemaining keeps the value from the last counted
                            // tick.
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // Decimos al sistema que lea en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    // Queued on the TTSManager created near the end of onCreate; it plays only
                    // when "voz" is on, which defaults to true.
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar gif
                gifImageView.stopAnimation();

                // Decimos al sistema que lea en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                // Only the flag is set here; the timer cancels itself at its next tick.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving so the running timer cannot reach onFinish and
                // open Pause_8 on top of Pause_7.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    String tts = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tts);
                }

                // Crear un intento
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(tts);
                }

                // Opens the same screen a finished countdown opens, so this skips the rest of the
                // exercise.
                final Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation. The countdown stays paused while the dialog is
                // shown and after it is dismissed, until the continue button on this screen is
                // pressed.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown so time does not run while the chooser or another
                // app is in front.
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();

        // The listeners above only use ttsManager when clicked, and by then onCreate has finished
        // and this object exists.
        ttsManager.init(this);

        // The first run lasts the full duration, 35 × 1000 = 35000 ms; later runs are built by the
        // continue button from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
        }.start();

        // ============= Inicio AdMob ================ //
        //Interstitial Ad Required Code
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Begin loading your interstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloading after each close keeps an interstitial ready for the next exit through the
            // close dialog.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // ============= Final AdMob ================ //
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the continue handler. That handler builds a new timer
            // from timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; with isPaused or isCanceled
        // already set, nothing changes here.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirmation dialog as the close button instead of leaving, and
        // pauses the countdown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer completes. It resets the bar, plays the optional whistle and voice cue,
     * then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" is read from the default preferences and defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Decimos al sistema que lea en voz alta
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(tts);
        }

        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // ============= Inicio AdMob ================ //
    private void setUpBottomBanner() {
        // Crear la petición de anuncio del Banner Inferior.
        AdRequest adRequest = new AdRequest.Builder()
                // Dispositivo de prueba
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar nuevo banner
        mBottomBanner.loadAd(adRequest);
        // Establecer un adListener
        mBottomBanner.setAdListener(new AdListener() {

            // Both callbacks are empty, so nothing happens when the banner loads or closes.
            @Override
            public void onAdClosed() {

            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        // The banner is paused and resumed together with the activity.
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
        //Destruir el adview existente
        if (mBottomBanner != null) {
            // Destroying the banner releases it together with the activity.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device as the banner and starts loading. It is called
     * once in onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                // Dispositivo de prueba
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    // ============= Final AdMob ================ //

    // ============= Inicio Dialog ================ //
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog at once; callers do not keep the
         * instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog DialogCerrarRutinas = new Dialog(context);

            DialogCerrarRutinas.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes it the same way as the X and continue buttons, and the
            // countdown stays paused.
            DialogCerrarRutinas.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            DialogCerrarRutinas.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            DialogCerrarRutinas.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = DialogCerrarRutinas.findViewById(R.id.buttonCerrar);
            Button buttonSalir = DialogCerrarRutinas.findViewById(R.id.buttonSalir);
            Button buttonContinuar = DialogCerrarRutinas.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogCerrarRutinas.dismiss();
                }
            });

            // Leaving starts the class overview screen and then shows an interstitial only to
            // non-subscribers. Non-subscribers are found with the same three flags that hide the
            // banner.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops this activity's timer on the next tick so it cannot move on
                    // to Pause_8 in the background.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));
                    // No aparecerán los anuncios intersticiales a los usuarios con suscripción
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    DialogCerrarRutinas.dismiss();
                    // Finishing drops this exercise step, so back from the overview screen does
                    // not return to it.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogCerrarRutinas.dismiss();
                }
            });

            DialogCerrarRutinas.show();
        }
    }
    // ============= Final Dialog ================ //
}
