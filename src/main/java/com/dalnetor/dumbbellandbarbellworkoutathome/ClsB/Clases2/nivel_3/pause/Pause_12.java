/*
 * Shows a ten-second get-ready countdown before exercise twelve of a level-3 giant set, with the
 * exercise title and a looping GIF, then moves on to MainActivity12. onCreate builds the screen
 * and starts a CountDownTimer whose ticks write the seconds left, the progress bar and
 * timeRemaining. The pause, info, share and close controls only set isPaused, and the next tick
 * then cancels the timer. The continue button replaces it with a new timer started from
 * timeRemaining, and onStop/onStart reuse that button to pause and resume when the app goes to the
 * background. Banner and interstitial ads load only when none of three subscription flags is set
 * in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 10 in onCreate; it is also the base of the progress
     * divisor (duration * 10), so progress runs from 100 down to 0 over the countdown.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the display at the next tick, which then cancels the timer; every control
     * that interrupts the countdown sets it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * isCanceled is set when leaving through the arrows or the exit dialog, so a pending tick
     * cancels instead of updating, and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown; onStart consumes it once to resume.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /*Para anuncios*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the MyPrfDB file, separate from the default preferences that hold
     * the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /*Para anuncios*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the left arrow goes back to MainActivity11.
        ejercicio0Name = getResources().getString(R.string.man_m2_4);

        ejercicioName = getResources().getString(R.string.barra_m2_10);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        // Asset file name of the GIF; the same value goes to the detail screen as the gif extra.
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo="E_YTRdNN9Z8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes; if opening
            // or reading fails, the exception is swallowed and the view stays without animation.
            byte[] imgData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imgData);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //para colocar el ejercicio 12 en ROJO
        ImageView ejercicios = findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        // Final copies let the anonymous listener capture the values for the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value shown, so continue can resume from there.
                isPaused=true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //ANUNCIOS:
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // VERIFICACION DE ARTICULO COMPRADO //
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Any one of the three plan keys being true counts as subscribed; the same check
            // guards the interstitial in the exit dialog.
            mBottomBanner.setVisibility(View.GONE);
        } else { //ANUNCIOS:
            setUpBottomBanner();
        }
        //FIN ANUNCIOS

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the countdown lasts ten seconds.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up here so that the phrases queued by later handlers have an
        // engine to use.
        ttsManager.init(Pause_12.this);

        // 10 seconds becomes 10000 ms; the int is widened to long before multiplying.
        long millisInFuture = (long) duration * 1000;

        //DIALOGO DE INFORMACION GIANT SET
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog gets this activity as context; after it closes the countdown stays
                // paused until continue is tapped.
                new DialogInfoGiantSet(Pause_12.this);
            }
        });
        //FIN DIALOGO DE INFORMACION GIANT SET

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 7900 ms shows 7.
                    String timeLeft = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(timeLeft);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause or cancel flag ends this timer, so resuming
                    // always needs a fresh timer.
                    cancel(); // Stop the timer
                }
            }
            @Override
            public void onFinish() {
                //DISPARAR PITO CON SHAREDPREFERENCES/
                boolean sound = sharedPref.getBoolean("pito",true);
                if(sound){
                    SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }//FIN//
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //remove the activity animation
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, not just the pause screen.
                finishAffinity();
            }
        }.start();
        //FIN CUENTA REGRESIVA

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause flag is set after the dialog opens; Cerrar and Continuar only dismiss
                // it, so the countdown stays paused, and only Salir leaves.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Plain-text share sheet carrying the app's store page address; sharing pauses the
                // countdown like the other interruptions.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts so that its ticks update the
                // screen again.
                isPaused = false;
                isCanceled = false;

                // Retrieve the remaining time from the interrupted tick and start a new timer
                long remaining = Pause_12.this.timeRemaining;
                // The old timer may still be scheduled, so it is cancelled here and only one timer
                // drives the text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but over the remaining
                // milliseconds: paused at 4300 ms, the screen shows 4 and the countdown restarts
                // from 4300.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String timeLeft = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timeLeft);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time for a later resume
                        } else {
                            cancel(); // Stop the timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: whistle, spoken exercise name, progress
                        // set to zero, then MainActivity12 with finishAffinity.
                        boolean sound = sharedPref.getBoolean("pito",true);
                        if(sound){
                            SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //remove the activity animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The spoken pause phrase is queued only when the voice switch is on;
                // timeRemaining is left as the last tick wrote it.
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any pending tick cancels the timer and onStop, which
                // runs as this screen leaves, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    // Announces the previous exercise's name, matching the screen the arrow goes
                    // back to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Create the intent
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //remove the activity animation
                finish();// Finish the current activity and remove it from the activity stack
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown with the same announcement and target as
                // onFinish, but without the whistle and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Create the intent
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //remove the activity animation
                finish();// Finish the current activity and remove it from the activity stack
            }
        });

        // ANUNCIO INTERSTICIAL:
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the listener loads a fresh ad after each close, so
        // a later exit can show one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time Salir in the exit dialog is tapped.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so voice, animation, flags and
            // the new timer follow the same path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume; one the
        // user had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //CUADRO DIALOGO NO CERRAR APP
    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, the exit dialog opens and the countdown pauses.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows a borderless dialog with no title as soon as it is constructed; the object
     * is not kept, and its work happens in the button listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it
            // and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
                    // The level-3 class screen is started first, then the interstitial is shown to
                    // unsubscribed users, and then this activity finishes.
                    startActivity(intent);

                    // ANUNCIO INTERSTICIAL AL CLICK EN SALIR:
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        // No mostrar anuncios
                    } else { //ANUNCIOS:
                        mInterstitialAd.show();
                    }
                    // FIN ANUNCIO INTERSTICIAL AL CLICK EN SALIR:
                    isCanceled = true;
                    // isCanceled was set just before finishing so that onStop does not arm a
                    // resume.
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
    //FIN CUADRO DIALOGO NO CERRAR

    //ANUNCIO REQUEST
    private void requestNewInterstitial() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the shared
        // interstitial; it runs once at start and again after each close.
        AdRequest interAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interAdRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The ad is loaded before the listener is attached; both overridden callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle events are passed to the banner so it pauses and resumes with the activity;
        // the null check covers a layout without the banner view.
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
            // destroy releases the banner's resources when the activity goes away.
            mBottomBanner.destroy();
        }
    }
}
