/*
 * An exercise screen that loops an animation of one exercise and runs a 40-second countdown shown
 * as whole seconds and as a reversed progress bar. When the count reaches zero it moves on to the
 * P8 screen, and it can speak cues through text-to-speech. The handlers and both timers share two
 * flags, isPaused and isCanceled. Each timer tick reads the flags and cancels itself when either
 * one is set, while timeRemaining keeps the last position so the continue button can build a fresh
 * timer from it. onStop and onStart use resumeOnStart to freeze and restart a running count, and
 * ads are left out when the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    /**
     * Private preferences file that holds one boolean per subscription product id, read and
     * written by the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";//ESTO ES GUARDAR DATOS EN LO INTERNO DE MI ANDROID
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";//ESTO ES PARA LA IDETIFICACION DEL DISPOSITIVO

    /**
     * Only ejer11 to ejer15 are assigned, and onCreate hides them straight away; ejer7 is handled
     * through a local variable instead.
     */
    ImageView ejer8, ejer9, ejer10, ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Filled from resources in onCreate; the name and the next name are spoken on navigation, and
     * desc, gif and video go to the detail screen.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Shows the whole seconds left, written by every timer tick.
     */
    private TextView textView;//TIMERS
    /**
     * Created near the end of onCreate, so any handler that speaks depends on onCreate having
     * reached that point.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, used both to build the start time in milliseconds and as
     * the divisor for the progress value.
     */
    private int duration;
    /**
     * Setting this flag stops the running timer at its next tick, at most 100 ms later, while
     * timeRemaining keeps its position.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop will not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by an unpaused tick; the continue button restarts the count
     * from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running, and cleared again in onStart.
     */
    private boolean resumeOnStart = false;
    /**********SUBS**********/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        // A product id that was never saved reads as false, so ads show by default.
        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";
        ejercicioNext = getResources().getString(R.string.z43);

        //SETUPs
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        ImageView myImage = (ImageView) findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_16);
        TextView myTexto = (TextView) findViewById(R.id.titulo);
        myTexto.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // Reads the whole GIF asset into memory and starts it; if the asset cannot be opened, the
        // exception is caught and the view stays without animation.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
       //PARA CUENTA NUMERO
        ImageView myImage7 = (ImageView) findViewById(R.id.ejer7);
        // Marks this screen's position in the routine with the icon for tool 8.
        myImage7.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout boton=findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen, so the count freezes and can be resumed
                // with continue.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent= new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });
        //TIMERS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown is fixed at 40 seconds.
        duration = Integer.parseInt("40");
        //BOTON INFO
        ImageView ayuda = (ImageView) findViewById(R.id.buttonInfoClases);
        ayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the count before the help dialog is created, in the same way as the other
                // dialogs.
                gifImageView.stopAnimation();
                  isPaused = true;//cuando me envio un dialogo
                DialogInfoClases16NoEquip cd = new DialogInfoClases16NoEquip(M7.this);
            }
        });
        //ANUNCIOS
        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again, and the banner loads only when that flag is false.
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
        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;//reacuperar en caso dimos click
                isCanceled = false;
                // reanuda la cuenta atras desde el tiempo restante
                long millisInFuture = timeRemaining;
                // Cancels the old timer so two timers never tick at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50; the bar counts down from 100 to 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice cue is on unless the "voz" preference is set to false.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        //BOTON PAUSA
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and sets isPaused; the timer cancels itself on its next tick
                // and keeps timeRemaining for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
                isPaused = true;//pausamos y actualizamos
            }
        });
        //BOTON IR LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the timer dies and onStop does not arrange a resume, then
                // opens P7 with no transition and closes this screen.
                isPaused = true;//pausamos->
                isCanceled = true;//->cerramos ya no habra recuperacion
                if (sharedPref.getBoolean("voz", true)){
                    String textPause = getResources().getString(R.string.pausa);
                    final String ejercicioName = M7.this.ejercicioName;
                    ttsManager.initQueue(textPause+ejercicioName);
                }
                Intent intent = new Intent(M7.this,P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON IR RIGTH
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left button, but it speaks the next exercise's name and opens P8.
                isPaused = true;//pausamos->
                isCanceled = true;//->cerramos ya no habra recuperacion
                if (sharedPref.getBoolean("voz", true)){
                    String textPause = getResources().getString(R.string.pausa);
                    final String ejercicioNext = M7.this.ejercicioNext;
                    ttsManager.initQueue(textPause+ejercicioNext);
                }
                Intent intent = new Intent(M7.this,P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON CERRAR
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once, and the count stays paused until
                // continue is tapped.
                M7.DialogCerrarRutina cd = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;//cuando me envio un dialogo
            }
        });
        // BOTON COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//<--no veremos animado el share
                isPaused = true;//cuando me envio un dialogo
                //share
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });
        //TIMERS
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // essential to for voice
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);
        // required to initiate reverse progress
        long millisInFuture = duration * 1000;//put seconds  1000
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer, so any change must be made in
                // both.
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 39999 ms reads 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                 // Reached only when the count runs out without being cancelled.
                 onCountdownFinish();
            }
        }.start();
        //INTERSTICIAL anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // isLoaded() when  a request a new ad it takes a few seconds to receive and load the ad assets.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();//una vez cerrado se podra solicitar
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground; a pending resume presses
        // continue in code, which rebuilds the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count, with neither flag set, is marked for resume; the timer is
        // cancelled directly instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the count.
        M7.DialogCerrarRutina cd = new M7.DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;//cuando me envio un dialogo
    }
    //lo usamos cuando la cuenta llega a 0
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        //sonido del beep
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); // play only once
        }
        if (sharedPref.getBoolean("voz", true)){
            //nombre del ejercicio
            String textPause = getResources().getString(R.string.pausa);
            final String ejercicioNext = M7.this.ejercicioNext;
            ttsManager.initQueue(textPause+ejercicioNext);
        }
        Intent intent = new Intent(M7.this,P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds the banner request with the test device id and starts loading it; the listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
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
        // Forwards the activity's lifecycle to the banner.
        super.onResume();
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
    //interstcial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*Dialogos*/
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the count stays paused until the
            // continue button on the screen is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to Cl16Act, shows the interstitial only when the monthly flag
                    // is false, sets isCanceled so onStop does not arrange a resume, and closes
                    // this screen.
                    M7.this.startActivity(new Intent(getApplicationContext(), Cl16Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;//esto es necesario para cuando salgamos que se cierre los timers
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
