/*
 * Runs one timed exercise screen of a workout sequence. It plays an animated GIF from the app's
 * assets and counts down 35 seconds on a text view and a progress bar. When the countdown finishes
 * or the user skips, it moves on to Pause_10; the left button goes back to Pause_9 instead. Each
 * timer's tick callback reads the shared isPaused and isCanceled flags, cancels itself once either
 * is set, and otherwise saves the time left in timeRemaining so the continue button can start a
 * new timer from there. onStop and onStart use resumeOnStart to carry a running countdown across
 * the screen being hidden. Voice prompts and the whistle follow the "voz" and "pito" default
 * preferences, and ads appear only when none of three subscription flags is stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; it sets the first timer's length and is also the divisor base
     * for the progress value.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and navigation actions; a running timer cancels
     * itself on its next tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (previous, next or exit) and cleared again by the continue
     * button, so ticks that still arrive after leaving never touch the views.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows whether to
     * resume it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //---------------------------------------------------------------------//
    //----Billing----//
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode. Subscription flags live in this separate file, not in the
     * default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Return whether an item has been purchased from the
     * SharedPreferences
     */
    public boolean getSubscribeItemValueFromPref(final String ITEM_ID)
    {
        // Ids that were never stored read as false, so a user with no saved purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(ITEM_ID, false);
    }

    /**
     * Persist whether an item has been purchased to the SharedPreferences
     */
    public void saveSubscribeItemValueToPref(final String ITEM_ID, boolean value)
    {
        // commit writes synchronously; its success result is ignored here.
        getPreferenceEditObject().putBoolean(ITEM_ID, value).commit();
    }
    //----------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //TODO. EJERCICIOS
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        // Plain file name looked up in the app's assets, not an Android resource id.
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";
        ejercicioNext = getResources().getString(R.string.man_m7_1);
        //TODO. NOMBRE CATEGORIA
        ImageView imgCat = (ImageView) findViewById(R.id.image);
        imgCat.setImageResource(R.drawable.clases_b_14);
        TextView tituloCat = (TextView) findViewById(R.id.titulo);
        tituloCat.setText(ejercicioName);
        //TODO. INSTANCIAS NECESARIAS
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Exercise data passed to the detail screen
        final String mShare = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //TODO. NUMERO Y COLOR BARRA
        ImageView numerito = (ImageView) findViewById(R.id.ejer9);
        numerito.setImageResource(R.drawable.ic_tool_8);

        //TODO. INFO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops on its next tick. Because
        // onStop then sees isPaused already set, the countdown is not resumed on return and needs
        // the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(MainActivity9.this, DetailActCls.class);
                detail.putExtra("titulo", mShare);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        //TODO. AJUSTES DE FONDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds here; the default preferences read above are used
        // only for the voice and whistle switches.
        String str = "35";
        duration = Integer.parseInt(str);

        //TODO. DIALOGO INFO
        ImageView info2 = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and countdown the same way as the info row before constructing
        // DialogInfoClase14 with this activity.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase14 dialog = new DialogInfoClase14(MainActivity9.this);
            }
        });

        //TODO. BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //----Billing----//
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ mBottomBanner.setVisibility(View.GONE); } else {
            // The banner is hidden if the monthly, biyearly or yearly flag is true, checked in
            // that order; an ad is requested only when all three are false.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){ mBottomBanner.setVisibility(View.GONE); } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){ mBottomBanner.setVisibility(View.GONE); } else {
                    setUpBottomBanner();
                }}}

        //TODO. BOTON CONTINUAR ↦ START TIMMER
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume creates a fresh timer, because a cancelled one is not restarted. The
                // old one is cancelled first, so two timers do not drive the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is the number of milliseconds per progress step. With 35
                            // seconds that is 350, so 35000 ms left gives 100, 17500 gives 50, and
                            // anything under 350 gives 0.
                            int progress = (int)(millisUntilFinished/(duration*10));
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
                }.start();
               // The prompt is spoken only when "voz" is on, which is also the default when the
               // key was never written.
               if (sharedPref.getBoolean("voz", true)) {
                    String NextNA = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(NextNA);
                }
            }
        });

        //TODO. BOTON PAUSA ↦ STOP TIMMER
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF and the flag change here. The timer notices on its next tick, about
                // one 100 ms interval later, and keeps the timeRemaining from its last unpaused
                // tick.
                gifImageView.stopAnimation();
               if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //TODO. BOTON RETROCEDER ↦ IR A CLASE PREVIA
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the timer
                isPaused = true;
                // Setting isCanceled as well as isPaused makes any late tick cancel instead of
                // updating views, and it stops onStop from scheduling a resume.
                isCanceled = true;
               // Anunciar por voz
               if (sharedPref.getBoolean("voz", true)) {
                    String NextNA = getResources().getString(R.string.pausa);
                    NextNA += ejercicioName;
                    ttsManager.initQueue(NextNA);
                }
                // Actividad Clase Previa
                Intent i5 = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i5);
                // Zero animation resources switch screens with no transition; finish then removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //TODO. BOTON ADELANTAR ↦ IR A SIGUIENTE CLASE
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the timer
                isPaused = true;
                // Same skip path as a finished countdown, but without the whistle.
                isCanceled = true;
               if (sharedPref.getBoolean("voz", true)) {
                    String NextNA = getResources().getString(R.string.pausa);
                    NextNA += ejercicioNext;
                    ttsManager.initQueue(NextNA);
                }
                // Actividad Próximo Ejercicio
                Intent i5 = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i5);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //TODO. CERRAR
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same exit dialog as the back key, and pauses the countdown while the
                // dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //TODO. COMPARTIR URL
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String mUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, mUrl);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //TODO. PROGRESS BAR Y CONTADOR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as the progress value falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TODO. SPEAK
        ttsManager = new TTSManager();
        // Created before any listener can fire, since clicks and timer callbacks arrive only after
        // onCreate returns.
        ttsManager.init(this);

        //TODO. TIMMER
        long milliInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(milliInFuture, countDownInterval) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        //TODO. INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so a later exit can show one again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    //------------------------------------------------------------------------------------------//
    //TODO. GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue listener, so a resume also rebuilds the timer from
            // timeRemaining and repeats its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is remembered; one the user had already paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //TODO. RETURN
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is current. It plays the whistle if "pito" is on,
     * announces the next exercise, then opens Pause_10 in place of this screen.
     */
    private void onCountdownFinish() {
       // Reset the progress bar
        progressBar.setProgress(0);

       // Reproducir sonido
        if (sharedPref.getBoolean("pito", true)) {
           SoundPool.playWhistle(getApplicationContext());
        }
       if (sharedPref.getBoolean("voz", true)){
            String NextNA = getResources().getString(R.string.pausa);
            NextNA += ejercicioNext;
            ttsManager.initQueue(NextNA);
        }
        // Actividad Próximo Ejercicio
        Intent i5 = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i5);
        overridePendingTransition(0, 0);
        finish();
    }
    //------------------------------------------------------------------------------------------//
    //TODO. BOTTOM ADBANNER
    private void setUpBottomBanner() {
        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's: it is resumed, paused and destroyed along
        // with it, whether or not an ad was loaded.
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
    //------------------------------------------------------------------------------------------//
    //TODO. LISTENER INTERSTITIAL
    private void requestNewInterstitial() {
        // Builds a new request each time, both from onCreate and after every interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //------------------------------------------------------------------------------------------//
    //TODO. DIO. BACK
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog does not resume anything; the countdown stays paused until the
            // screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to Clase10ActivityEntreno2. The interstitial is shown only to users
                    // with none of the three subscription flags, then isCanceled is set before
                    // this screen finishes.
                    Intent returnE = new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
                    startActivity(returnE);
                    //----Billing----//
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            } else {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                } else {
                                    mInterstitialAd.show();
                                }
                            }
                        }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog; isPaused stays set.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
