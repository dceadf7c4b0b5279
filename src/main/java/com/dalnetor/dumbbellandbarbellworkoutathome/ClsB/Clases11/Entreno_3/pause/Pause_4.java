/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, animated
 * GIF, description link and a shrinking progress bar, then moves on to MainActivity4 when time
 * runs out. A single CountDownTimer drives the screen, and the flags isPaused and isCanceled are
 * shared by every button, the close dialog and the lifecycle callbacks. Pausing only sets a flag,
 * and the timer cancels itself on its next tick. Resuming always builds a fresh timer from
 * timeRemaining, so any path that continues the countdown must go through the continue button's
 * handler. Banner and interstitial ads are loaded unless the stored monthly subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    
    /**
     * Name of the private preferences file that holds the subscription flags; voice and whistle
     * settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Pause request read by each timer tick; once true, the running timer cancels itself and only
     * the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen, so a tick that still fires stops the timer instead of
     * updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, kept so a resumed timer starts where the
     * old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart knows to restart it automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it sets the timer's starting length and is also the divisor that
     * scales the progress bar.
     */
    private int duration;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a user with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when going back to the previous exercise; the other values
        // describe the upcoming exercise and are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m1_3);
        ejercicioName = getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";

        //Titulo
        TextView mTitulo = (TextView) findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes a byte array; if the
        // asset cannot be opened, the view stays empty and no animation starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer4 = (ImageView)findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //IMAGEN
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        // Final copies are needed because the anonymous click listener below can capture only
        // final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout mInfoLayout = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen stops the GIF and pauses the countdown; coming back does not
        // resume it until continue is pressed.
        mInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent detailsIntent1 = new Intent(Pause_4.this, DetailActCls.class);
                detailsIntent1.putExtra("titulo", titulo);
                detailsIntent1.putExtra("desc", desc);
                detailsIntent1.putExtra("gif", gif);
                detailsIntent1.putExtra("video", video);
                startActivity(detailsIntent1);
            }
        });


        //BANNER ID,SUBSCRIBIR
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and never requested; otherwise
        // setUpBottomBanner loads an ad into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Pausa
        TextView mPausa = (TextView)findViewById(R.id.textPausa);
        mPausa.setText(R.string.preparate);

        // Default preferences hold the user's "pito" (whistle) and "voz" (voice) switches, both
        // read as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int tiempo = 60;
        // The value round-trips through a string and comes back as 60.
        duration = Integer.parseInt(tiempo + "");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it shrinks toward the opposite end from where a
        // normal bar grows.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 × 1000 = 60000 ms total, fed to the timer below.
        final long duration1 = duration * 1000;

        final ImageView flechaAbajo = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the countdown in the same way as the pause button.
        flechaAbajo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_4.this);
            }
        });
        // Ticks every 100 ms; the on-screen seconds use integer division, so 59 950 ms shows 59.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state makes the timer cancel itself here, leaving
                // timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    //VALORES SOBRE EL PROGRESS BAR CLASE 11
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 gives a 0–100 scale: 60000 / 600 = 100 at the
                    // start, 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // When time runs out, the whistle and the spoken exercise name depend on their own
                // switches, and then the next exercise screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio6 = ejercicioName;
                    ttsManager.initQueue(ejercicio6);
                }
                progressBar.setProgress(0);
                final Intent weider22 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(weider22);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the exercise screen does not return to this pause.
                finishAffinity();
            }
        }.start();

        final ImageView pausa4cerrar= findViewById(R.id.buttonClose);
        pausa4cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close-routine dialog pauses the countdown; dismissing it without leaving
                // keeps the pause until continue is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the share chooser pauses the countdown first, so sharing does not use up
                // rest time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String mensaje = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        final ImageView pausa5continuar= findViewById(R.id.continuar);
        pausa5continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only path that restarts the countdown; onStart also calls it through
                // performClick after the app returns to the foreground.
                if (sharedPref.getBoolean("voz",true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                final long duration1 = timeRemaining;

                // The previous timer is canceled so that two timers never tick together and update
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //VALORES SOBRE EL PROGRESS BAR CLASE 11
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent weider33 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(weider33);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pausing only sets the flag; the running timer notices it on its next tick, within about
        // 100 ms.
        final ImageView pausa5pause= findViewById(R.id.pausa);
        pausa5pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });
        final ImageView pausa4atras= findViewById(R.id.left);
        pausa4atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back marks the screen canceled so a pending tick stops the timer, then
                // opens the previous exercise, MainActivity3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                final Intent weider32 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(weider32);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest opens MainActivity4 at once and stops the countdown through
                // the canceled flag.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                final Intent weider1 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(weider1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //IntersticialAD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so a later show has a loaded ad ready.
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
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // start does not trigger the continue handler.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; if the user had already paused it,
        // it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close-routine dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; nothing keeps a reference to it afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button both just dismiss the dialog, leaving the
            // countdown paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the routine's overview screen, Clase11ActivityEntreno3,
                    // and ends this activity.
                    Intent showDetails = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
                    startActivity(showDetails);
                    //AD Full Pantalla Inicio
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Si AD Full
                        mInterstitialAd.show();
                    }
                    // Marks the screen canceled so a tick that fires before the finish completes
                    // cannot update the views.
                    isCanceled = true;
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

    //AD Full Pantalla Inicio
    private void requestNewInterstitial() {
        // The request registers DEVICE_ID as a test device before loading the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // AD Banner Inicio
    private void setUpBottomBanner(){
        // The banner request is built the same way as the interstitial one, with DEVICE_ID
        // registered as a test device.
        final AdRequest fetchAd = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(fetchAd);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate whether or not ads show, so these lifecycle calls
        // forward to the view even when it is hidden.
        if (mBottomBanner != null){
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
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
    // AD Banner Fin
}
