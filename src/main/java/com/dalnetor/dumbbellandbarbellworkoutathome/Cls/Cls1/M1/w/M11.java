/*
 * Runs one timed exercise screen. It shows the exercise name and animated GIF, then counts down 40
 * seconds in 100 ms ticks on a text label and a progress bar. When the countdown ends it plays a
 * whistle, speaks the next exercise and moves to P12. Pausing works through the shared flags
 * isPaused and isCanceled, which each tick checks before cancelling its own timer; timeRemaining
 * keeps the last ticked time so the resume button can build a new timer from it. Subscription
 * flags in a private preference file decide whether ads appear, and the default preferences "voz"
 * and "pito" toggle the spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    /**
     * Set once in onCreate. The current name is spoken when going back, and the next name when
     * going forward or when the countdown finishes.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, also used as the base of the progress divisor. With 40, progress
     * is millis / 400, so 40000 ms gives 100 and 20000 ms gives 50.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by pause and by the buttons that leave or cover the screen. The running timer reads it
     * on its next tick and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Like isPaused, but set when the screen is being left; continuar clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick, in milliseconds; continuar starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription booleans, kept apart from the default preferences that hold the voice
     * and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;


    /**
     * Mode 0 is private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_item) {
        return getPreferenceObject().getBoolean(subscribe_item, false);
    }

    /**
     * commit writes synchronously, so a later read in this process sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subscribe_item, boolean value) {
        getPreferenceEditObject().putBoolean(subscribe_item, value).commit();
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName     = getResources().getString( R.string.z80 );
        ejercicioDesc     = getResources().getString( R.string.Desc_z80 );
        ejercicioGif      = "z80.gif";
        ejercicioVideo    = "ua4CCDebjy0";
        ejercicioNext     = getResources().getString( R.string.z55 );

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        TextView tituloTxt = findViewById(R.id.titulo);
        tituloTxt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // setBytes takes the whole file, so the asset stream is read fully into memory first.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){
            // Sin GIF si el recurso no se puede leer
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String title      = ejercicioName;
        final String desc       = ejercicioDesc;
        final String gif        = ejercicioGif;
        final String video      = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses the GIF and the countdown, then opens the detail screen with the title,
        // description, GIF and video extras. On return onStop has not set resumeOnStart, so the
        // timer stays paused until continuar is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second exercise length.
        duration = Integer.parseInt("40");

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Like the info panel, this pauses animation and countdown before constructing DC1ActM1
        // with this activity; only continuar resumes.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM1(M11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true. An ad is
        // requested only when all three are false.
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribed){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isSubscribed2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribed2){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isSubscribed3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribed3){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reanudar la animación
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar la variable
                // Resumes from the last ticked value: pausing at 23,450 ms restarts a 23,450 ms
                // timer, not a full 40-second one.
                long remainingTime = timeRemaining; // Tiempo restante en milisegundos

                // The earlier timer is cancelled here, so this one takes over the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Detener el temporizador si está en pausa o cancelado
                        } else {
                            // Whole seconds left, truncated, so 23,450 ms shows "23".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full duration: 23,450 / (40 × 10) = 58.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only while running, so a paused or cancelled tick never
                            // overwrites the resume point.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();



                // The voice cue defaults to on when the key was never set.
                boolean pref_voice = sharedPref.getBoolean("voz", true);
                if (pref_voice) {
                    String Texto = getResources().getString( R.string.sn_weiter );
                    ttsManager.initQueue(Texto);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la animación
                gifImageView.stopAnimation();
                // Speaks the pause cue if voice is on. The timer itself is only flagged here and
                // cancels itself on its next tick.
                boolean pref_voice = sharedPref.getBoolean("voz", true);
                if (pref_voice) {
                    String Texto = getResources().getString( R.string.sn_pause );
                    ttsManager.initQueue(Texto);
                }
                // Pausar el temporizador
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the running timer on its next tick, so it cannot reach
                // onCountdownFinish after this screen hands off to P11.
                isPaused = true;
                isCanceled = true;
                boolean pref_voice = sharedPref.getBoolean("voz", true);
                if(pref_voice){
                    String pre = getResources().getString(R.string.pausa);
                    String ant = ejercicioName;
                    // The cue is the pause string followed directly by the current exercise name,
                    // with no separator added.
                    String Texto = pre+ant;
                    ttsManager.initQueue(Texto);
                }
                // Opens P11 with no transition animation and finishes, so this screen leaves the
                // back stack.
                Intent myIntent = new Intent(M11.this, P11.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it announces the next exercise and opens P12, the
                // screen the countdown also reaches when it finishes.
                isPaused = true;
                isCanceled = true;
                boolean pref_voice = sharedPref.getBoolean("voz", true);
                if(pref_voice){
                    String pre = getResources().getString(R.string.pausa);
                    String ant = ejercicioNext;
                    String Texto = pre+ant;
                    ttsManager.initQueue(Texto);
                }
                Intent myIntent = new Intent(M11.this, P12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows as soon as it is constructed. Animation and countdown pause
                // alongside it, and dismissing the dialog leaves them paused until continuar.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sharedButton = (ImageView) findViewById(R.id.buttonShare);
        sharedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise, then offers a fixed plain-text link through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, but before any click can reach them, since
        // clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int interval = 100;
        // 40 s becomes 40,000 ms, ticking every 100 ms, which gives about 400 ticks when
        // uninterrupted.
        int duracionMilis = duration * 1000;

        // Initial timer with the same tick logic as the one continuar creates; both write
        // timeRemaining and both end in onCountdownFinish.
        countDownTimer = new CountDownTimer(duracionMilis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Detener el temporizador si está en pausa o cancelado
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
        };
        countDownTimer.start();

        // Created once per screen and shown only from the exit dialog, for unsubscribed users.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has one loaded.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so the timer rebuild, the flag reset and the
            // voice cue all happen as on a manual press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user had already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {
        // Back opens the close dialog instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer counts down to zero without being cancelled by the paused or
     * cancelled flags.
     */
    private void onCountdownFinish() {
        // The last tick may leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0); // Establecer el progreso en 0

        // Verificar la preferencia para reproducir el silbato
        boolean pref_sound = sharedPref.getBoolean("pito", true);
        if (pref_sound) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean pref_voice = sharedPref.getBoolean("voz", true);
        if(pref_voice){
            String pre = getResources().getString(R.string.pausa);
            String ant = ejercicioNext;
            String Texto = pre+ant;
            ttsManager.initQueue(Texto);
        }

        // Moves on to P12, the same target as the right arrow, without a transition animation.
        Intent myIntent = new Intent(M11.this, P12.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // Each banner request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume () {
        super.onResume();
        // The banner view exists even when subscription has hidden it, so it still receives these
        // lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Close-routine dialog, built and shown entirely in its constructor. Creating an instance is
     * enough, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap simply dismisses it, like the close icon and
            // the continue button, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to C1ActM1, shows the interstitial only if all three subscription
                    // flags are false, then finishes this screen.
                    Intent myIntent = new Intent(getApplicationContext(), C1ActM1.class);
                    startActivity(myIntent);
                    // Solo se muestra el anuncio si no hay ninguna suscripción
                    boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(!isSubscribed){
                        boolean isSubscribed2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(!isSubscribed2){
                            boolean isSubscribed3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(!isSubscribed3){
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Stops any running timer on its next tick, so it cannot advance to the next
                    // exercise after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Builds a request carrying the test device id and loads it into the shared interstitial. It
     * is called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
