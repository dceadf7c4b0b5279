/*
 * A ten-second rest countdown shown before an exercise in a workout sequence: it shows the
 * upcoming exercise's name, its animated GIF read from assets and a shrinking progress bar, then
 * on reaching zero whistles, speaks the exercise name and opens MainActivity8. The pause, info,
 * share and close controls set the shared isPaused flag, which the timer reads on each 100 ms tick
 * to cancel itself. Continue builds a new timer from timeRemaining. The left and right arrows also
 * set isCanceled and jump to MainActivity7 or MainActivity8, while onStop and onStart pause and
 * resume a running countdown through resumeOnStart. The bottom banner is loaded, and the
 * interstitial shown on exit, only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Test device id added to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription booleans; user settings
     * such as whistle and voice live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private SharedPreferences  sharedPref;
    private GifImageView gifImageView;
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that takes the user away from the countdown; onTick checks it and
     * cancels the timer on its next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for good through the arrows or the exit dialog; onStop checks it together
     * with isPaused to decide whether to resume later.
     */
    private boolean isCanceled = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Last millisUntilFinished seen by onTick, so it is accurate to one tick; Continue uses it as
     * the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it and a
     * pause chosen by the user stays in place.
     */
    private boolean resumeOnStart = false;
    //SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Item) {
        SharedPreferences pref = getPreferenceObject();
        // A subscription id that was never saved reads as false, which counts as not subscribed.
        return pref.getBoolean(Item, false);
    }
    @SuppressLint("WrongConstant")
    public void saveSubscribeItemValueToPref(String Item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Item, value);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region Fachada
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        //end region

        //Datos
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName  = getResources().getString(R.string.man_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_7);
        ejercicioGif = "man_m7_7.gif";
        // Video id passed only to the detail screen through the info button's intent.
        ejercicioVideo = "bvKir2bya_U";
        TextView ejercicioMenu = findViewById(R.id.titulo);
        ejercicioMenu.setText(ejercicioName);
        gifImageView= findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception
            // is swallowed and the view stays blank without animating.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }
        ImageView img = findViewById(R.id.ejer8);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_04);
        //Fin de datos a mostrar

        //Información del Ejercicio
        final String title =  ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means that when the user returns from the detail screen, onStop
                // will not have set resumeOnStart, so the countdown stays paused until Continue is
                // tapped.
                isPaused=true;
                Intent detail = new Intent(Pause_8.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });
        //end region

        // region Banner de abajo
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only set the same GONE state, so the monthly flag alone decides whether ads load.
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
        //endregion

//region TEXTO SI O SI
        TextView txPausa = findViewById(R.id.textPausa);
        txPausa.setText(R.string.preparate);
//endregion

        // region Variables de tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also scales the progress value in onTick.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //end region

        //region Voz del TTS
        ttsManager =new TTSManager();
        ttsManager.init(this);
        //endregion

        final long timerInterval= 100;
        // Total countdown in milliseconds, 10 × 1000 = 10000.
        long aux=duration*1000;


        //region Dialog Información de la Clases
        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoGiantSet(Pause_8.this);
            }
        });
        //end region

        //region Timer
        countDownTimer = new CountDownTimer(aux,timerInterval ) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused){
                    if(isCanceled){
                        cancel();
                    }
                    else{
                        long millis = millisUntilFinished;
                        String seconds = String.valueOf(millis / 1000);
                        textView.setText(seconds);
                        // Divides by duration × 10 = 100, so the value falls from 100 to 0 over
                        // the ten seconds; for example, 7350 ms left shows "7" and progress 73.
                        int contadorTimer = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(contadorTimer);
                        // Saved only while running, so after a pause it keeps the value from the
                        // last tick before isPaused was set.
                        timeRemaining = millisUntilFinished;
                    }
                }
                else {
                    // A pause cancels the timer from inside its own tick, so onFinish never runs
                    // and the next screen does not open.
                    cancel();
                }

            }

            public void onFinish() {
                // The whistle and voice prompts are each skipped only when the user has turned
                // that setting off.
                if (sharedPref.getBoolean("pito",true) ) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true) ) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                Intent go_ejercicio = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(go_ejercicio);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity8 does not return to the rest screen.
                finishAffinity();

            }
        }.start();

//endregion

        //region Boton salir
        final ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; its own Continue button only
                // dismisses it, so the countdown stays paused until the screen's Continue control
                // is tapped.
                DialogCerrarRutina customDialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        //endregion

        //region Boton compartir
        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the chooser, because the share target hides this screen.
                isPaused=true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //endregion fin boton compartir

        //region  Funciones Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice unless the user turned voice off.
                if (sharedPref.getBoolean("voz",true) ) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                //Continuar video
                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's ticks pass the pause and cancel
                // checks.
                isPaused=false;
                isCanceled=false;

                long aux = timeRemaining;
                // A new timer takes over from the old one, which is cancelled first, and counts
                // down only the time still left, using the same tick logic so later pauses keep
                // working.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, pausing with 4200 ms left starts a 4200 ms timer: the display reads
                // "4" and the progress bar continues from 42, because the same duration-based
                // divisor is used.
                countDownTimer = new CountDownTimer(aux,timerInterval ) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused){
                            if(isCanceled){
                                cancel();
                            }
                            else{
                                long millis = millisUntilFinished;
                                String seconds = String.valueOf(millis / 1000);
                                textView.setText(seconds);
                                int contadorTimer = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(contadorTimer);
                                timeRemaining = millisUntilFinished;
                            }
                        }
                        else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true) ) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent go_ejercicio = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(go_ejercicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        //endregion f continuar

        //region FUNCIONES PAUSA
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausa
                gifImageView.stopAnimation();
                // Pausing does not stop the timer directly; onTick sees the flag and cancels
                // within one 100 ms interval.
                isPaused=true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        //endregion

        //region Boton izquierdo
        final ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                // Both flags are set so any tick still pending cancels the timer and onStop does
                // not arm a resume.
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent continuar = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity removes only this screen, so activities below
                // it stay in the task.
                finish();

            }
        });
        //endregion fin boton izquierdo

        //region Boton derecha
        final ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent continuar = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //fin boton derecha
//endregion

        //region FUNCIONES DE FULL ADS
        //Configurar Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Requests a new ad after each close, so another one is ready for the next show.
                requestNewInterstitial();
                //Procesar despues de dar cerrar el Ad
            }
        });
        requestNewInterstitial();
        //endregion
    }
    //region Start Activity
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start after onCreate and again whenever the activity becomes visible,
        // because onStop always stops the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on Continue, which also speaks the resume prompt when
            // voice is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that was still running, so a pause or exit chosen by the user
        // is not turned into an automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //endregion

    //Region Funciones del boton atras del celular

    @Override
    public void onBackPressed() {
        // The Back key asks before leaving instead of finishing, and pauses the countdown while
        // the dialog is open.
        DialogCerrarRutina customDialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    //endregion

    //region Full ad
    private void requestNewInterstitial() {
        // The same test-device request is rebuilt on each load; loadAd replaces any ad already
        // held.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //endregion

    //region Dialog cerrar y salir
    @SuppressLint("NonConstantResourceId")
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // Builds, wires and shows the dialog inside the constructor, so callers only need to
            // create an instance.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with Back or an outside tap, like the close icon, leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout's class screen, shows the interstitial to
                    // non-subscribers, and then closes this rest screen.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno4.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish keeps onStop from arming resumeOnStart
                    // while the activity closes.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //endregion

    //region Bottom ad
    private void setUpBottomBanner() {
        // Loads the bottom banner; this is called only from onCreate, and only when the monthly
        // flag is false.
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
    //end region
    //region ActividadAbandonadaOPuesta
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The null checks cover the case where the banner view is absent from the layout; the
            // banner is resumed and paused together with the activity.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //endregion


}
