/*
 * Runs one timed exercise screen in a workout sequence. onCreate fills in the title, the animated
 * GIF and the info links, then starts a 40-second countdown whose ticks update a text label and a
 * progress bar. Pause, info, share and close actions only raise isPaused, and the next tick
 * cancels the timer; continue builds a new timer from timeRemaining. Back, forward and the end of
 * the countdown open P11 or P12 and finish this activity, with optional speech and whistle
 * controlled by default preferences. Subscription flags kept in a separate preference file decide
 * whether banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    /**
     * Exercise texts set once in onCreate; ejercicioName is spoken when going back to P11 and
     * ejercicioNext when moving on to P12.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Total countdown length in seconds; the tick handlers also divide by it to turn milliseconds
     * left into a progress value.
     */
    private int duration ;
    private TextView textView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Raised by every control that interrupts the countdown; the timer is not cancelled here but
     * by the next onTick that sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving toward another screen, so any tick still pending cancels instead of
     * updating views; together with isPaused it stops onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views; the continue button restarts from
     * this value, and it stays 0 if no tick has been accepted yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it just once after the
     * activity comes back.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * "voz" and "pito" settings; mode 0 is private access.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved subscription is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        ejercicioNext = getResources().getString(R.string.z23);


        final ImageView imageViewRutina = findViewById(R.id.image);
        imageViewRutina.setImageResource(R.drawable.clases_11);

        TextView TextViewNombre = findViewById(R.id.titulo);
        TextViewNombre.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception
            // is swallowed and the animation view stays empty while the countdown still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies that the info click listener captures for the detail screen extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final ImageView imageViewEj = findViewById(R.id.ejer11);
        imageViewEj.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and raises isPaused so the countdown halts while the detail
                // screen is open; it resumes only through continue or the onStop and onStart path.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración total del temporizador en segundos
        String durationStr = "40";
        // Parsed from a fixed string, so duration is 40 and the first timer runs 40000 ms.
        duration = Integer.parseInt(durationStr);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shows the class info dialog and leaves the countdown paused.
                new DialogInfoClases11NoEquip(M11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set the banner is hidden, otherwise a banner
        // ad is requested.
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


        final ImageView buttonSeguir  = findViewById(R.id.continuar);
        buttonSeguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda el temporizador con el tiempo restante
                final long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) { // 100 ms de intervalo
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The new timer follows the same rule as the first one: any raised flag
                        // makes it cancel itself on its next tick.
                        if (!(isPaused || isCanceled)) {

                            // Actualiza el texto del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza la barra de progreso
                            int progress = (int) (millisUntilFinished/ (duration * 10)) ;
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // Voice cues default to on when the "voz" preference has never been saved.
                if(sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }

        });

        final ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the pause cue before raising isPaused; the running timer stops on its
                // next tick.
                gifImageView.stopAnimation();
                // Pausa en temporizador
                if(sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausa en temporizador
                isPaused = true;
                // Both flags are raised so a tick that arrives before finish cancels instead of
                // touching the views.
                isCanceled= true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(text);

                }

                // Opens the previous exercise screen with no transition animation and closes this
                // one.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                //desactivar transición entre activity
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView buttonForward  = findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausa en temporizador
                isPaused = true;
                isCanceled= true;

                if(sharedPref.getBoolean("voz", true)){
                    // Announces the upcoming exercise, then skips to P12 without waiting for the
                    // countdown.
                    String text = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(text);

                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                //desactivar transición entre activity
                overridePendingTransition(0,0);
                finish();

            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog's own buttons decide whether to leave; closing or continuing in it
                // does not restart the timer.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });


        //PARA COMPARTIR EL ENLACE DE LA APP
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Pauses before handing a plain-text store link to the system share chooser.
                gifImageView.stopAnimation(); isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain"); String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody); startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Created after all click listeners are registered; the listeners use it only on click, so
        // it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia el temporizador
        final long durationMillis = duration * 1000;
        // Initial countdown of duration seconds with a 100 ms tick interval; its callbacks mirror
        // the continue button's timer.
        countDownTimer = new CountDownTimer(durationMillis, 100) { // 100 ms de intervalo
            @Override
            public void onTick(long millisUntilFinished) {

                if (!(isPaused || isCanceled)) {

                    // Actualiza el texto del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and anything under 400 ms gives 0.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();


        // Built with the application context and reloaded from its close listener, so a fresh ad
        // is requested after each one is dismissed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, started early so an ad may be ready when the exit dialog's leave button
        // calls show.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first start as well, when resumeOnStart is still false, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which rebuilds the timer from timeRemaining
            // and plays the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing, and pauses the countdown meanwhile.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //CRONOMETRO
    private void onCountdownFinish() {
        // Reached from onFinish of either timer; it empties the bar, plays the optional whistle
        // and voice cue, then opens P12 and finishes.
        progressBar.setProgress(0);
        // El temporizador ha llegado a cero, realiza la acción requerida

        if (sharedPref.getBoolean("pito", true)) {
            // Whistle defaults to on when the "pito" preference is missing.
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)){

            String text = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        //desactivar transición entre activity
        overridePendingTransition(0,0);
        finish();



    }

    /**
     * Built only for its side effects: the constructor wires the exit dialog's buttons and shows
     * it, and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //elimina el título en la barra de la parte superior del diálogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside or the back key dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            //establece el fondo del diálogo como transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Opens the class overview screen before the ad check, so the
                            // interstitial, when shown, appears above it.
                            startActivity(new Intent(getApplicationContext(), Cl11Act.class));

                            // Only the monthly flag decides; when it is unset the interstitial is
                            // shown, and if no ad has finished loading nothing appears.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                    }
                                }
                            } else {
                                mInterstitialAd.show();
                            }

                            // Marks the countdown cancelled so no tick runs between dismiss and
                            // finish.
                            isCanceled= true;
                            dialog.dismiss();
                            finish();
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            dialog.show();
        }
    }

    /**
     * Create and load a NEW ad for bottom banner
     */
    private void setUpBottomBanner() {
        // Every request is tagged with the DEVICE_ID constant through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so load results and closes change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is found in onCreate even when subscribed, so these lifecycle calls reach
        // a hidden banner as well.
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

        // Shared by the first load in onCreate and the reload after each close; it uses the same
        // test-device tag as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }




}
