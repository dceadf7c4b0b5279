/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a looping GIF read from
 * assets, a 40-second countdown with a progress bar, and optional spoken and whistle cues. The
 * isPaused and isCanceled flags are shared by the button handlers, the lifecycle methods and the
 * timer ticks: a tick that sees either flag set cancels its own timer. timeRemaining, updated on
 * every running tick, is the point the continue button restarts from. When the countdown ends or
 * next is pressed the screen moves to P8, back moves to P7, and the close button or back key opens
 * a dialog whose exit returns to Clase6Nivel3Entreno17.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close handlers and by onStop; the running timer reads it
     * on each tick and cancels itself once it is true, so a pause takes effect at the next tick
     * rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving (back, next, exit from the dialog); like isPaused it makes
     * the next tick cancel the timer, and only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds, used to scale the progress value: milliseconds left divided by
     * duration*10 falls from 100 at the start to 0 at the end.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last running tick; the continue button builds its new timer from
     * this value, so it is 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart restarts it through the continue
     * button.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file holding the subscription flags, separate from the
     * default preferences that hold the voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Opens PREF_FILE in private mode (0) through the application context on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        boolean isDetailsViewd = getPreferenceObject().getBoolean(item, false);
        return isDetailsViewd;
    }

    /**
     * commit writes synchronously, so a read straight afterwards sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean isKeyTrue) {
        getPreferenceEditObject().putBoolean(item, isKeyTrue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With orientation fixed, rotating the device does not recreate the activity, which would
        // build a fresh 40-second timer in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the step paused so the running timer cancels on its next tick while the
                // info dialog is open; the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(M7.this);
            }
        });

        // Data for this step: its name, description, asset GIF file name and video id, plus the
        // name of the next exercise, spoken when moving on.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        //Imagenes pre cargadas//
        ejer11 = (ImageView) findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        // Together with ejer11 above, thumbnail slots 11 to 15 of the shared layout are hidden for
        // this screen.
        ejer12 = (ImageView) findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        //Obtener DATOS DE LA CLASE//
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView=(GifImageView)findViewById(R.id.gifImageView);
        // The GIF is read fully into memory; if opening or reading the asset fails the exception
        // is swallowed, the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream=getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){

        }

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets the exercise data as extras under the keys titulo, desc,
                // gif and video; the timer here stays paused until continue is pressed.
                Intent detail = new Intent(M7.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        //Obtener valor de los ajustes//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 40 seconds; sharedPref is read later only for the voz
        // and pito switches.
        final String defaultValue = "40";
        duration = Integer.parseInt("40");

        //VERIFICAR SI YA COMPRO//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored as true the banner is hidden; otherwise
        // setUpBottomBanner loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //Button continuar//
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the timer is built, otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded time, for example a pause at 23.4 s left gives a
                // new timer of 23400 ms; the old timer is cancelled first so it stops ticking
                // alongside the new one.
                long timeToRun = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToRun, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 23999 ms left shows 23.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40, 20000 ms left gives 20000 / 400 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update timeRemaining as the timer counts down
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is what actually stops the countdown
                            // after pause or leave; timeRemaining keeps the value from the last
                            // running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // voz defaults to true, so the cue is spoken unless the user turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Button pausa//
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag after speaking; the timer stops itself at its next
                // tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;
            }
        });

        //Button back//
        ImageView backButton = (ImageView) findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so a tick that arrives before the activity is
                // gone cancels the timer instead of updating views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoSig = getResources().getString(R.string.pausa);
                    String textoNombre = ejercicioName;
                    ttsManager.initQueue(textoSig + textoNombre);
                }

                // Opens the previous step with no transition animation and finishes this one so
                // the steps replace each other rather than stacking.
                Intent callGallery = new Intent(M7.this, P7.class);
                startActivity(callGallery);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button next//
        ImageView nextButton = (ImageView) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same leaving sequence as back, but announcing the next exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoSig = getResources().getString(R.string.pausa);
                    String textoNombre = ejercicioNext;
                    ttsManager.initQueue(textoSig + textoNombre);
                }

                // Goes to P8, the same target onCountdownFinish uses, but without the whistle.
                Intent callGallery = new Intent(M7.this, P8.class);
                startActivity(callGallery);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CIERRA DIALOG//
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog leaves the timer paused; only its exit button leaves the screen.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR//
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser, pausing the timer as the
                // info buttons do.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Instanciar el ProgressBar y TextView//
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as the progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Instanciar TTS//
        ttsManager = new TTSManager();
        // The TTS manager is created here, before any listener above can run, since those
        // listeners fire only after onCreate returns.
        ttsManager.init(this);

        //Countdown//
        long timeToRun = Integer.parseInt(defaultValue) * 1000;
        // Initial timer for the full 40000 ms, with the same tick logic as the one the continue
        // button builds.
        countDownTimer = new CountDownTimer(timeToRun, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar timeRemaining si el temporizador cuenta hacia abajo
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Counting starts immediately, before the screen is even visible.
        countDownTimer.start();

        //Anuncios//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so one can load before the
        // next exit from the dialog.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is false, so on first launch it
     * only starts the animation.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue button reuses its restart logic, building a timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and flagged for resume; a timer the user had already
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // The back key does not leave directly; it pauses and asks through the same dialog as the
        // close button.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Called from the onFinish of whichever timer is current.
        progressBar.setProgress(0);

        // pito defaults to true, so the whistle plays unless the user turned it off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textoSig = getResources().getString(R.string.pausa);
            String textoNombre = ejercicioNext;
            ttsManager.initQueue(textoSig + textoNombre);
        }

        // Moves on to P8 and finishes this step, as the next button does.
        Intent callGallery = new Intent(M7.this, P8.class);
        startActivity(callGallery);
        overridePendingTransition(0, 0);
        finish();
    }

    //ANUNCIOS//
    private void setUpBottomBanner() {
        // Builds a banner request that names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing the banner triggers nothing.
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
        // The banner is paused, resumed and destroyed together with the activity.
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

    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner; the loaded ad is shown from the
        // dialog's exit button.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOG SI QUIERE CERRAR RUTINA O CONTINUAR//
    private class DialogCerrarRutina {

        /**
         * Building this object shows the dialog; it is cancelable, so back or an outside tap
         * dismisses it like the close and continue buttons, leaving the timer paused until
         * continue is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarDesafio = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDesafio = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDesafio = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDesafio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalirDesafio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the routine screen, shows the interstitial only when the monthly
                    // flag is false, then marks the step cancelled and finishes.
                    startActivity(new Intent(M7.this.getApplicationContext(), Clase6Nivel3Entreno17.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // isCanceled makes any tick still pending cancel the timer before this
                    // activity is destroyed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuarDesafio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
