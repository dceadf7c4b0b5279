/*
 * Runs a 90-second rest countdown before the next exercise of a giant-set routine, showing that
 * exercise's name and GIF, a seconds counter and a progress bar, and then opens MainActivity10. A
 * CountDownTimer drives the display, and the isPaused and isCanceled flags, read on each tick, are
 * how the buttons and lifecycle callbacks stop it. timeRemaining lets the continue button start a
 * replacement timer from where the last one stopped. onStop and onStart use resumeOnStart to pause
 * and resume across backgrounding. Whistle and spoken prompts follow the pito and voz settings,
 * and stored subscription flags decide whether the banner and the exit interstitial appear.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Default app preferences holding the pito and voz switches. This is a different store from
     * PREF_FILE, where the subscription flags live.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Both timers divide by duration * 10 to scale milliseconds onto
     * the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked on every tick, and setting either one makes the running timer cancel
     * itself on its next tick. isCanceled marks that the screen is being left, so that state also
     * keeps onStop from arranging a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Updated on each running tick with the milliseconds still left, and used by the continue
     * button as the length of its new timer. It starts at 0, so a resume before the first tick
     * builds a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    //Add Banner
    private AdView mBottomBanner;
    //Add Interstitial
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Subscription
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode. The file is opened through the application context, so every
     * activity using PREF_FILE reads the same flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a subscription key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String sub){
        /* sub: name of monthly/yearly subscription items. Ex: SubsActivity.monthlyId */
        return getPreferenceObject().getBoolean(sub,false);
    }
    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String sub,boolean value){
    /* sub: salvamos el valor de los nombres suscripcion. Ex: SubsActivity.monthlyId */
        getPreferenceEditObject().putBoolean(sub,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Orientacion Vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // ejercicio0Name is announced when going back to the previous exercise. ejercicioName is
        // the upcoming exercise, announced when the timer finishes or when Next is pressed.
        ejercicio0Name = getResources().getString(R.string.man_m3_22);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView infoEjercicio = findViewById(R.id.titulo);
        infoEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array. On IOException the view stays
            // empty, though onStart still calls startAnimation on it.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Imagen del encabezado
        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen del ejercicio
        ImageView iconImage = findViewById(R.id.image);
        iconImage.setImageResource(R.drawable.clases_b_08);

        // Final locals that snapshot the field values, so the info listener sends these exact
        // strings as extras.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown while the detail screen is open. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false, and the user must press
                // continue on return.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A stored true for the monthly subscription key keeps the banner hidden. In every other
        // case setUpBottomBanner loads an ad into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        /** --------------------------------------------------------------------------------------------**/
        /** ---------------------------------------Pause ------------------------------------**/
        /** --------------------------------------------------------------------------------------------**/

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Resolves to 90, so the countdown lasts 90 000 ms.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end from its default
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic: 90 * 1000 = 90 000, which fits easily before widening to long.
        long timeInMills = duration * 1000;

        /** --------------------------------------------------------------------------------------------**/
        /** ---------------------------------------Entra Dialogo ------------------------------------**/
        /** --------------------------------------------------------------------------------------------**/

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the giant-set info dialog with the timer and GIF paused. Closing that
                // dialog does not resume them, which only the continue image does.
                new DialogInfoGiantSet(Pause_10.this);
            }
        });

        // Ticks every 100 ms, so the paused check and the display update run about ten times a
        // second.
        countDownTimer = new CountDownTimer(timeInMills, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // Cancels from inside the tick instead of updating, so the views and
                    // timeRemaining keep the values from the last running tick.
                    cancel();
                } else {
                    // Integer division truncates, so 89 950 ms left shows as 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor 90 * 10 = 900, so 90 000 ms gives 100, 45 000 ms gives 50, and
                    // values drop toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                // Both settings default to true when the user never changed them.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter;
                    weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }

                progressBar.setProgress(0);
                // Opens the next exercise without a transition animation. finishAffinity then
                // closes this activity together with the activities below it that share its
                // affinity.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Button: Close Rutine
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation with the timer paused. Its continue and close
                // buttons only dismiss it, so the countdown stays paused until the continue image
                // is pressed.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//Button: Share
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Button continuar, siguiente ejercicio
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter;
                    weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Clears both flags before building the new timer, because the new timer's first
                // tick would otherwise cancel it immediately.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded remaining time, not from 90 s. This timer uses
                // the same progress scaling, and its finish follows the pito and voz settings.
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so only one timer writes
                    // to the views and to timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String welcome;
                            welcome = ejercicioName;
                            ttsManager.initQueue(welcome);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Button pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag. The running timer notices it on its next tick and
                // stops, keeping timeRemaining for a later resume.
                gifImageView.stopAnimation();

                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String welcome;
                    welcome = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welcome);
                }
            }
        });
        //Button: Back
        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled stops the timer and keeps onStop from scheduling a resume. This
                // handler announces the previous exercise, opens MainActivity9 and closes only
                // this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String welcome;
                    welcome = ejercicio0Name;
                    ttsManager.initQueue(welcome);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Button: Next
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stop logic as Back, but it skips the rest of the pause. It announces and
                // opens the upcoming exercise, MainActivity10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String welcome;
                    welcome = ejercicioName;
                    ttsManager.initQueue(welcome);

                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** --------------------------------------------------------------------------------------------**/
        /** ---------------------------------------Interstitial ------------------------------------**/
        /** --------------------------------------------------------------------------------------------**/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close requests a fresh ad, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts here, so an ad may be ready by the time the exit dialog asks for it.
        requestNewInterstitial();

    }

    //OnStart
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the full continue handler, including the spoken resume prompt and a new timer
            // built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    //OnStop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running is marked for resume. A timer already paused or cancelled
        // by the user stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never closes the screen directly and always
        // goes through the exit confirmation.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /** --------------------------------------------------------------------------------------------**/
    /** ---------------------------------------Metodo Interstitial ------------------------------------**/
    /** --------------------------------------------------------------------------------------------**/
    private void requestNewInterstitial() {
        // Shared by the initial load and every reload after an interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /** --------------------------------------------------------------------------------------------**/
    /** ---------------------------------------Metodo Banner ------------------------------------**/
    /** --------------------------------------------------------------------------------------------**/
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading the banner has no side effects on this screen.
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
        // Forwards lifecycle changes to the banner, and is skipped when no banner view was found.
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

    /**
     * An inner class, so its buttons can call the enclosing activity's startActivity, finish,
     * preference helpers and interstitial.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine screen. The interstitial is shown only when the
                    // monthly subscription flag is not stored as true.
                    startActivity(new Intent(Pause_10.this.getApplicationContext(), Clase8ActivityEntreno3.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }}}
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as cancelled before finishing, so a timer still scheduled
                    // cancels itself and onStop does not arrange a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog, and the timer remains paused from when the dialog
                    // was opened.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
