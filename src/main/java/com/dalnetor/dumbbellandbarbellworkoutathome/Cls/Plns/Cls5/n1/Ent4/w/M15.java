/*
 * Runs a single timed exercise screen: the exercise title, a GIF read from the app assets, and a
 * 20-second countdown that starts as soon as the screen is created, with a progress bar, spoken
 * prompts and a whistle at the end. Play, pause, back, close and share handlers share the isPaused
 * and isCanceled flags and timeRemaining. Each countdown reads those flags on every 100 ms tick
 * and saves the milliseconds left, so play can build a new timer from the saved time. Subscription
 * booleans in a private preference file decide whether the banner and the exit interstitial
 * appear, and the voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It sets the first timer's length (seconds * 1000) and the
     * divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * The countdowns check these flags on every tick and cancel themselves when either is set.
     * Pause, close and exit stop them only through these flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Play starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current. Play replaces it, and onDestroy cancels the one stored
     * here.
     */
    private CountDownTimer countDownTimer;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this file, which is separate from the default preferences that
     * hold the sound switches.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId){
        // A subscription key that has never been saved reads as false, which counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                 // Setting the flag lets the next tick of the running countdown cancel it. The
                 // user resumes with play.
                 isPaused = true;
                new DialogInfoClases5Nivel1Entreno4(M15.this);
            }
        });
/*------------------------ Nombre de los ejercicios en el area de informacion ---------------------*/
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // The asset name is used to load the animation below and is also passed unchanged to the
        // detail screen as the "gif" extra.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be opened or read, the exception is swallowed: the GIF view
            // keeps no bytes and the animation is never started, while the rest of the screen
            // still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutOptions = (LinearLayout) findViewById(R.id.info);
        linearLayoutOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent destino1 = new Intent(M15.this, DetailActCls.class);
                destino1.putExtra("titulo", titu);
                destino1.putExtra("desc", des);
                destino1.putExtra("gif", gif);
                destino1.putExtra("video", video);
                startActivity(destino1);
            }
        });
        /*-------  Imagenes que van a mostrar o no, segun las  herramientas necesarias  ------------*/
        final ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);
        /*--------- Valor de la duracion del ejercicio en segundos ---*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 20 seconds, so the first timer below runs for 20000 ms.
        duration = Integer.parseInt("20");

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // Only the monthly key decides the branch. When it is true the banner is hidden, and
            // the nested checks set the same GONE visibility. When it is false the banner loads an
            // ad.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }else {
                setUpBottomBanner();
            }
/*----------------------  Botones y funcion onClick de click en el programa --------------------------------------*/
        ImageView playButton = (ImageView) findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* inicio del gif */
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;
                /* Se crea un contador nuevo que continua desde el tiempo restante */
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never write to the same views and to
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the remaining time onto 0–100. For
                            // example, 20000 ms / 200 = 100 at the start, 10000 / 200 = 50
                            // halfway, and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            /* Guardar el tiempo restante antes de pausar */
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
               /*----------------------  ON/OFF de Sonido guia ------------------------*/
                if (sharedPref.getBoolean("voz", true)) {
                    String textoW2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoW2);
                }
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
             /*----------------------  ON/OFF de Sonido guia ------------------------*/
                if (sharedPref.getBoolean("voz", true)) {
                    String textoW3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoW3);
                }
                // The flag is set after the prompt is queued. The timer actually stops at its next
                // tick, up to 100 ms later.
                isPaused = true;
            }
        });

        ImageView regresoEjercicioAnterior = (ImageView) findViewById(R.id.left);
        regresoEjercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused, so the abandoned timer cancels itself
                // even if something clears isPaused before the activity is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausaTop = ejercicioName;
                    ttsManager.initQueue( pausa  + pausaTop);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation when switching to P15.
                overridePendingTransition(0, 0);
                // Finishing this activity makes P15 replace it instead of stacking on top of it.
                finish();
            }
        });

        ImageView ejercicioSiguiente = (ImageView) findViewById(R.id.right);
        // With the forward arrow hidden, the only ways out are the back arrow, the close button
        // and the system back key.
        ejercicioSiguiente.setVisibility(View.GONE);

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough. Pausing
                // here stops the countdown while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees reverses the side it fills from, which suits a value that
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
    /*----------------------  Sonido digitalizado ------------------------*/
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // 20 * 1000 = 20000 ms. The tick interval of 100 ms keeps the pause response and the
        // progress steps fine-grained.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    /* Guardar el tiempo restante antes de pausar */
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started only after textView, progressBar and ttsManager are assigned, since its
        // callbacks use all three.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) {

        }
        // After an interstitial is dismissed, another one is requested so a loaded ad is ready for
        // the next show().
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // Loads the first interstitial when the screen opens, so an ad may be ready by the time
        // the user exits through the dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts only the animation when the screen becomes visible again. The countdown stays
        // as it was until play is pressed.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. It opens the exit
        // dialog and pauses the countdown instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or the back key simply dismisses the dialog, the same
            // as the close and continue buttons. In those cases the countdown stays paused.
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the custom layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                public void onClick(View v) {
                    // The countdown is stopped only through isCanceled below, and then this
                    // activity is finished.
                    startActivity(new Intent(getApplicationContext(), C5N1E4.class));

                    // Only the monthly key decides the branch: when it is false the interstitial
                    // is shown, and when it is true the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting this flag stops the timer on its next tick, in case the activity is
                    // not destroyed right away.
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
    /**
     * Runs from both timers' onFinish. It shows the end text and an empty bar, stops the GIF, then
     * plays the whistle and the spoken end prompt, each only if its preference is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
    /*----------------------  ON/OFF de Sonido ------------------------*/
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
    /*----------------------  ON/OFF de Sonido guia ------------------------*/
        if (sharedPref.getBoolean("voz", true)) {
            String textoW4 = getResources().getString(R.string.end);
            ttsManager.initQueue(textoW4);
        }
    }
    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device, and the same builder code is used for the
        // banner.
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

        // The listener is attached after loadAd and both of its callbacks are empty, so loading
        // results have no effect on this screen.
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
        // The null checks guard the lifecycle calls in case onCreate did not reach the banner
        // lookup.
        if(mBottomBanner!= null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the timer currently stored in countDownTimer, so no pending tick touches
        // views after destruction.
        countDownTimer.cancel();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
