/*
 * Runs one timed exercise screen. It shows an animated GIF from the app assets, counts 35 seconds
 * down on a text view and a progress bar, and speaks cues through TTSManager when the "voz"
 * preference allows. The countdown timers, buttons and lifecycle callbacks coordinate through the
 * shared isPaused, isCanceled, timeRemaining and resumeOnStart fields: a running timer checks both
 * flags on every tick and cancels itself once either is set, and resuming builds a new timer from
 * timeRemaining. When time runs out, or the right arrow is pressed, the screen opens Pause_12 and
 * finishes; the left arrow opens Pause_11 instead. Banner and interstitial ads load unless the
 * monthly subscription flag is stored as true in the "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Returns an editor on the private "MyPrfDB" file; changes must be committed on the same
     * returned object to be saved.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Reads a subscription flag by key from "MyPrfDB"; a key never written reads as false, which
     * the ad code treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is not checked
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean issubscribe) {
        getPreferenceEditObject().putBoolean(key, issubscribe).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;//Esto se completan en el onCreate segun la actividad....copia y pega y listo.!

    String ejercicioDesc;//Descripcion del ejercicio

    String ejercicioVideo;//el id del video en youtube

    String ejercicioGif;//si se cuenta con el gif del ejercicio

    String ejercicioNext;//el siguiente ejercicio

    /**
     * Passed to every AdRequest built here, so this device is marked as a test device for both the
     * banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //ID Device para cada Dispositivo...
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the tick handlers divide by duration times ten, so it must stay
     * above zero.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by every timer tick; setting either makes the running timer
     * cancel itself at its next tick, roughly within 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart can resume the countdown
     * automatically when the screen is visible again.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name, description, GIF asset and video id are passed unchanged to the detail screen when
        // the info area is tapped.
        ejercicioName = getResources().getString(R.string.barra_m2_17);//TODO Esto se completan en el onCreate segun la actividad....copia y pega y listo.!!
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        // Spoken after the "pausa" text when the right arrow is used or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.barra_m2_17);

        ImageView imagenToolbar = (ImageView) findViewById(R.id.image);
        imagenToolbar.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if the asset cannot be opened the exception is
        // dropped, and the screen runs with no animation while the timer still counts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {

        }

        //Detalles de Ejercicio.

        final String titulo2 = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ImagenEjer11 = (ImageView) findViewById(R.id.ejer11);
        ImagenEjer11.setImageResource(R.drawable.ic_tool_8);

        //todo esto de las imagenes se pueden poner con un if o un for ...o los que se te ocurra

        LinearLayout abrirDetalles = (LinearLayout) findViewById(R.id.info);
        abrirDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before leaving means onStop will not arm resumeOnStart, so on return the
                // user must press continue to restart the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Holds the "voz" and "pito" switches; both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //duracion del ejercicio en segundos
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the dialog also pauses the timer, which stays paused after the dialog
                // closes until continue is pressed.
                new DialogInfoClase9Entreno2(MainActivity11.this);
            }
        });

        //*-*-*-*-*-*Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads. When it is false the banner is
        // requested; the inner bi-yearly and yearly checks run only when it is true, and they only
        // hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user's suscription plan - valid_month(monthly subscription)
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // user's suscription plan - valid_month(bi-yearly subscription)
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // user's suscription plan - valid_month(yearly subscription)
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continue_activity = (ImageView) findViewById(R.id.continuar);
        continue_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels any earlier timer so two timers never tick at once and write to
                // timeRemaining in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts from the saved remainder. For example, pausing at 20400 ms left restarts
                // a 20400 ms countdown that ticks every 100 ms and still scales progress against
                // the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Converts remaining milliseconds to a percentage of the full 35 s:
                            // duration times ten is 350, so 35000 ms gives 100 and 17500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is null during onCreate until it is created further down, but
                    // clicks are delivered only after onCreate returns, so it is set by then.
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });


        ImageView pause_activity = (ImageView) findViewById(R.id.pausa);
        pause_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer stops itself at its next tick and keeps
                // timeRemaining from the last running tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.left);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and does not call
                // onCountdownFinish after this screen has already moved on.
                isPaused = true;
                isCanceled = true;
                //si por alguna razon quiere saltarse el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak = textToSpeak + ejercicioName;
                    ttsManager.initQueue(textToSpeak);

                }
                //cambia esto al siguiente descanzo depueas de este ejercicio
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Passing zero for both animations switches to the pause screen with no
                // transition, and finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView2 = (ImageView) findViewById(R.id.right);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left arrow but announces ejercicioNext and opens Pause_12, the
                // same screen the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                //si por alguna razon quiere saltarse el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak = textToSpeak + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog; stopping the GIF and pausing makes the timer stop itself
                // while the dialog is open.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system share chooser; pausing first keeps
                // the timer from running while another app is in front.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // toward zero.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // 35 seconds becomes 35000 milliseconds for the first timer.
        long timeInMilliseconds = duration * 1000;

        // The first timer starts as soon as the screen is created; its tick and finish bodies
        // match the timer that the continue button builds.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer once it is paused or canceled; timeRemaining keeps the
                    // value from the last running tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();


        // The interstitial is loaded up front so it can be shown when the user leaves through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later show has an ad on hand.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // the detail or share screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the timer resumes from timeRemaining with
            // the same flags and speech as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resuming; a timer the user already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Resets the bar, plays the whistle when "pito" is on, and announces the next exercise when
     * "voz" is on, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());


        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            textToSpeak = textToSpeak + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so creating an instance is
     * all that callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // if button is clicked, close the custom dialog
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button BtnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the timer stays
            // paused until the screen's continue button is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            BtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's list screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(),Clase12ActivityEntreno10.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // user's suscription plan - valid_month(monthly subscription)
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // user's suscription plan - valid_month(bi-yearly subscription)
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {//*-*-*-*-* Publicidad *-*-*-*-*-*-*-
                        mInterstitialAd.show();
                    }

                    // The flag makes its countdown stop itself on the next tick; the dialog is then
                    // dismissed and this activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests a banner ad marked for the test device; the listener callbacks are empty, so a load
     * that succeeds or fails changes nothing else on screen.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Gets in to Ad loaded
            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so this check matters only if that lookup found no
        // view.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time, because the interstitial needs a fresh load after every
     * show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Back press shows the close dialog and does not call the default behavior, so back never
        // leaves the screen directly; the dialog's exit button does.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
}
