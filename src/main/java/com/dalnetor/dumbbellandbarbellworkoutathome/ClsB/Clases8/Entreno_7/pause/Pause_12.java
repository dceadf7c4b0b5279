/*
 * Runs a ten-second "get ready" countdown that leads into the MainActivity12 exercise screen,
 * showing that exercise's title and GIF. onCreate wires the views and starts a CountDownTimer
 * ticking every 100 ms, whose finish plays a whistle, speaks the exercise name and opens the next
 * screen. Pausing works through the shared isPaused and isCanceled flags: a button sets them, and
 * the running timer cancels itself on its next tick. timeRemaining keeps the last ticked value so
 * the continue button can build a fresh timer from it, and onStop/onStart reuse that path through
 * resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (speech) switches, which
     * both default to true when unset; the subscription flags live in the separate PREF_FILE store
     * instead.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also scales the progress value in onTick, so both timers
     * depend on it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every button that leaves or halts the countdown; a running timer checks it on each
     * tick and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (back, next, exit dialog), so a later onStop does not
     * arm resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button and onStart's resume
     * restart from this value, not from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a timer that was running, so onStart can tell an automatic
     * pause from one the user chose.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name;
    String ejercicioName;
    private GifImageView gifImageView;

    //Detail Act
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    /**
     * Mode 0 is a private store; both helpers reopen it on each call rather than caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a missing subscription record counts as no
     * subscription and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref( final String key) {
        return (getPreferenceObject().getBoolean(key, false));
    }
    /**
     * Writes with commit(), which persists synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref( final String key, final boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Asignar String

        ejercicio0Name = getResources().getString(R.string.man_m2_4);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        // Cargar el título
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imágenes
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory; if the asset cannot be opened the exception
        // is swallowed and the view stays without animation, with the countdown unaffected.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Imagen ejercicios pintada de color rojo

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Cajita gris ejercicios
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //onClick
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the detail screen pauses the countdown first; it does not resume on return
        // unless onStop had armed resumeOnStart, which it does not because isPaused is already
        // true.
        LinearLayout item1 = (LinearLayout) findViewById(R.id.info);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);

                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des );
                intent.putExtra("gif", g );
                intent.putExtra("video", v );

                startActivity(intent);
            }
        });

        //Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome: when it is true the banner is hidden,
        // otherwise an ad request is made; the nested biyearly and yearly checks only hide the
        // banner again.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String defaultDuration = "10";
        duration = Integer.parseInt(defaultDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar so it drains in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds for the timer; 10 seconds gives 10,000.
        long startTime = (duration )*1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_12.this);
            }
        });

        countDownTimer = new CountDownTimer(startTime, 100)
        {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {

                    // Integer division truncates, so 9,950 ms remaining shows 9 and the last
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration*10 to map the remaining time onto 0 to 100: with
                    // duration 10, 5,000 ms gives 5000/100 = 50. The mapping assumes the duration
                    // in this field matches the timer's start time.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    // The pause mechanism: instead of buttons holding the timer, the timer cancels
                    // itself here once a flag is set, leaving timeRemaining at the last running
                    // value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The sound and speech run before the next activity starts, so the spoken name
                // plays across the transition.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String comenzamos = ejercicioName;
                    ttsManager.initQueue(comenzamos);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the exercise screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused before the
                // user chooses, and closing the dialog leaves it paused until continue is pressed.
                DialogCerrarRutina myDialog = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Botón Continuar
        ImageView continuar = (ImageView)  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue also serves as the resume path for onStart, so an automatic resume
                // speaks this prompt too when speech is enabled.
                if(sharedPref.getBoolean("voz", true)){
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Resume the countdown from where it was paused
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never tick together and both update
                    // the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still computed from duration, so the bar position stays
                            // continuous with the first timer after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String comenzamos = ejercicioName;
                            ttsManager.initQueue(comenzamos);
                        }

                        progressBar.setProgress(0);

                        // This finish path matches the one in the first timer; any change to the
                        // finishing steps must be made in both.
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón Pausa
        ImageView pause = (ImageView)  findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Pausing only sets the flag; the timer stops on its own next tick, and
                // timeRemaining is not touched here.
                if(sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //Botón Atrás
        ImageView left = (ImageView)  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes the still-running timer cancel on its
                // next tick, so its onFinish cannot also start the exercise screen.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                // Unlike onFinish, this uses finish(), so only this activity closes and earlier
                // ones in the task remain.
                Intent nextDay = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(nextDay);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Botón Next
        ImageView right = (ImageView)  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                // Skips the rest of the countdown into the same exercise screen that onFinish
                // opens.
                Intent nextDay = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(nextDay);
                overridePendingTransition(0,0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes a new one is requested, so a loaded ad is ready for the
        // next exit through the dialog.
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
        // This restarts the animation and resumes a countdown onStop paused; a countdown the user
        // paused stays paused.
        gifImageView.startAnimation();
        // Clears the flag before clicking so a later onStart does not resume a second time;
        // performClick runs the continue listener synchronously.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resuming; if the user had paused or
        // was leaving, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back never finishes the activity directly and
        // always goes through the exit dialog, pausing the countdown.
        DialogCerrarRutina myDialog = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so banner load and close events have no effect on
        // this screen.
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen
        // and releases its resources on destroy.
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


    //----------------------------------------------------------------------------------------------
    //CUADRO CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or a touch outside close the dialog, with the same result as
            // the close and return buttons: the countdown stays paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Información del dialog
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonVolver = dialog.findViewById(R.id.buttonContinuar);

            //Acciones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the routine screen; the dialog is dismissed and this activity
                    // finished below.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));

                    // As with the banner, only the monthly key matters: when it is false the
                    // interstitial is shown over the routine screen opened above; the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so onStop does not arm resumeOnStart while the
                    // activity finishes.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    }
            });

            buttonVolver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
