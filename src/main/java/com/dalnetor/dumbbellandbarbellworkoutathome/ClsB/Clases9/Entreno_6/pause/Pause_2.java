/*
 * Runs a 60-second countdown screen that shows one exercise's title and looping GIF, then moves on
 * to the next workout screen (MainActivity2), with an optional whistle and spoken exercise name.
 * onCreate wires each control to two shared flags, isPaused and isCanceled. Setting either flag
 * makes the running CountDownTimer cancel itself on its next tick, while timeRemaining keeps the
 * last ticked value so the continue control can start a fresh timer from there. Ads depend on a
 * subscription flag read from the MyPrfDB preferences file, and the whistle and voice switches
 * come from the default shared preferences. onStop and onStart pause the countdown and resume it
 * automatically around the activity leaving the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown and its screen state; every listener below is an inner class that reads and
 * writes these fields.
 */
public class Pause_2 extends AppCompatActivity{

    /**
     * Exercise data set once in onCreate: ejercicioName is spoken when the countdown ends or on
     * skipping forward, ejercicio0Name on skipping back, and the rest are passed to the detail
     * screen.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so the bar always
     * runs from 100 down to 0 whatever the length.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate; speech requests go through initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences holding the "pito" and "voz" switches, which decide whether the
     * whistle plays and whether text is spoken; both are read with true as the default.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * isPaused halts the timer at its next tick and is cleared only by the continue control.
     * isCanceled marks that the screen is leaving through skip or exit, so onStop will not arm an
     * automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue control restarts from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time the countdown resumes, so cancel calls target the
     * current one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown; onStart consumes it to resume.
     */
    private boolean resumeOnStart = false;

    /**
     * Preferences file holding the subscription flags, separate from the default preferences used
     * for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }


    /**
     * Returns false when the key was never stored, so a user with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit() writes synchronously on the calling thread, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the screen, decides ad visibility and starts the first countdown at once; the later
     * listeners rely on countDownTimer, sharedPref and ttsManager being set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so skipping back and moving forward
        // announce the same text.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the
            // IOException is caught and the screen continues without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //pasar info detalle ejercicios
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart is not armed, and the countdown stays paused on return until
        // continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this,DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //pasar compra
        boolean isMonthlyItemPurchased;
        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again; otherwise a banner ad is loaded.
        isMonthlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if(isMonthlyItemPurchased){
            mBottomBanner.setVisibility(View.GONE);
            boolean isQuarterlyItemPurchased;
            isQuarterlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isQuarterlyItemPurchased){
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlyItemPurchased;
                isYearlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isYearlyItemPurchased){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "60"; //segundos
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total countdown in milliseconds: 60 s * 1000 = 60000.
        final long millisInFuture = duration * 1000;

        //Cuadro info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the countdown the same way the detail screen does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_2.this);
            }
        });

        //Esto es el temporazido de cuenta atras
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Runs every 100 ms. While running it shows whole seconds and scales the bar: with
                // duration 60 the divisor is 600, so 30000 ms left shows "30" and progress 50, and
                // the starting 60000 gives 100. Once either flag is set the timer cancels itself
                // here, so a pause takes effect within one tick and the display freezes at the
                // last value.
                if (!isPaused && !isCanceled) {  // Verificar si la variable isPaused u isCanceled es falsa
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //mostrar segundos como numeros grandes

                    // Actualizar el estado de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante para cuando se reanude el temporizador
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelar el temporizador si la variable isPaused u isCanceled es verdadera
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice default to on when the user has never changed the settings.
                final boolean aBoolean = sharedPref.getBoolean("pito", true);
                if (aBoolean) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                final boolean bn = sharedPref.getBoolean("voz", true);

                if(bn){
                    final String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Restablecer el estado de la barra de progreso
                progressBar.setProgress(0);

                // Hands over to the next workout screen without a transition animation.
                // finishAffinity finishes this activity and those beneath it in the task with the
                // same affinity, so Back does not return to the countdown.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        //cerrar app
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //cuadro dialog
                new DialogCerrarRutina(Pause_2.this);
                // The close dialog only pauses the countdown. Its close and Continuar buttons
                // dismiss it without restarting, so the countdown stays paused until the continue
                // control is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir app
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Sharing also pauses the countdown, which stays paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
         });


        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                // Resuming speaks a confirmation when voice is on, clears both flags and starts a
                // new timer from timeRemaining. The flags must be cleared before the start, or the
                // first tick would cancel the new timer at once.
                final boolean bn = sharedPref.getBoolean("voz", true);
                if (bn) {
                    String ss = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ss);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Retomar el temporizador desde la última posición
                long resumeTime = timeRemaining;
                // Stops the previous timer in case it is still ticking, for example when continue
                // is tapped while not paused, so two timers never drive the display together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts from the remaining
                // time. Progress still divides by duration * 10, so the bar continues where it
                // stopped: 42000 ms left resumes at 70.
                countDownTimer = new CountDownTimer(resumeTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {  // Verificar si la variable isPaused u isCanceled es falsa
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //mostrar segundos como numeros grandes
                            int progress = (int) (millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        final boolean aBoolean = sharedPref.getBoolean("pito", true);
                        if (aBoolean) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausing only sets the flag. The timer cancels itself on its next tick, which leaves
        // timeRemaining at the paused position.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;

                final boolean bn = sharedPref.getBoolean("voz", true);
                if (bn) {
                    String ss = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ss);
                }
            }
        });

        // Skipping back sets both flags, so the timer stops and onStop does not arm a resume. It
        // then opens MainActivity1 and finishes only this activity, unlike the finishAffinity used
        // when the countdown ends.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                isPaused = true;
                isCanceled = true;
                final boolean bn = sharedPref.getBoolean("voz", true);
                if (bn) {
                    final String ejercicio0Name = Pause_2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward reaches the same screen as a finished countdown, but without the
        // whistle and with finish() instead of finishAffinity().
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                isPaused = true;
                isCanceled = true;
                final boolean bn = sharedPref.getBoolean("voz", true);
                if (bn) {
                    final String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created for every user, but it is shown only from the close dialog's
        // exit button, and only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading when the ad closes keeps an ad ready for a later show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    //gif
    @Override
    protected void onStart() {
        // Also runs right after onCreate, when resumeOnStart is false. Only a return after onStop
        // triggers the simulated continue tap, which restarts the timer from timeRemaining and
        // speaks the resume message when voice is on.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a paused or cancelled
        // one stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //botón cerrar
    @Override
    public void onBackPressed() {
        // Back does not leave directly: like the close button, it opens the close dialog and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog cerrar app
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with no title and a transparent window background. Only the
         * exit button leaves the screen; the other two just dismiss the dialog and leave the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                public void onClick(View view) {
                    // Exit opens the routine screen and shows the interstitial to users whose
                    // monthly flag is false. It marks the countdown cancelled so the coming onStop
                    // does not arm a resume, then finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno6.class);
                    startActivity(intent);

                    //pasar compra
                    boolean isMonthlyItemPurchased;
                    isMonthlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isMonthlyItemPurchased){
                        boolean isQuarterlyItemPurchased;
                        isQuarterlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isQuarterlyItemPurchased){
                            boolean isYearlyItemPurchased;
                            isYearlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(isYearlyItemPurchased){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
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
     * Builds each request with the test-device identifier held in DEVICE_ID, then loads it into
     * the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads one banner request and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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
     * Resumes the banner together with the activity; the null check covers a layout in which the
     * banner view was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
