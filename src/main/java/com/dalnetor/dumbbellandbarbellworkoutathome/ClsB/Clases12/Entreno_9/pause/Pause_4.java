/*
 * A one-minute rest screen in a workout sequence. It counts down 60 seconds, shows the animated
 * GIF of the next exercise, and when the time runs out plays a whistle and speaks the exercise
 * name, depending on settings, then opens MainActivity4. Every button handler and both timers
 * share the flags isPaused and isCanceled. Pausing only raises a flag, and the timer cancels
 * itself on its next tick. Resuming builds a new timer from timeRemaining. Subscription flags kept
 * in a private preference file decide whether the banner and the interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {


    /**
     * The interstitial is shown only when the user leaves the routine from the close dialog, and
     * it is reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is used both to build the timer and as the divisor that
     * turns the milliseconds left into a progress value.
     */
    private int duration;
    /**
     * Set by every control that should stop the countdown. The running timer checks it on each
     * tick and cancels itself, so the countdown stops at most one 100 ms tick after the flag is
     * set.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another exercise or closing the routine. It stops the timer in the
     * same way as isPaused, but it is also checked by onStop, so a cancelled countdown is never
     * resumed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button restarts
     * from this value, so a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the activity is hidden while the countdown is running. onStart reads it
     * to resume the countdown automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;


    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags live in an app-private file that is
     * separate from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so ads are shown until a purchase flag has been
     * saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, which writes synchronously, so a later read in the same process sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The first exercise's name is only spoken when the left arrow goes back to MainActivity3.
        // The other strings describe the exercise that follows this pause.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo ="UXKtMxFOe6M";

        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets. If opening it fails, the exception is
        // swallowed and the view simply shows no animation.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch(IOException ex){}

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Final copies are needed because the anonymous click listener below captures these
        // values.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent infoEjercicio = new Intent(Pause_4.this, DetailActCls.class);
                infoEjercicio.putExtra("titulo",finalTitulo);
                infoEjercicio.putExtra("desc",finalDesc);
                infoEjercicio.putExtra("gif",finalGif);
                infoEjercicio.putExtra("video",finalVideo);
                startActivity(infoEjercicio);
            }
        });

        // Find the AdView by its id and load an ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. It is loaded only when the monthly flag is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // anuncio
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds, so millisInFuture below is 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it visually shrinks from the other end as its value
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, and it stays paused until the continue
        // button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;
                DialogInfoClase16 infoClases = new DialogInfoClase16(Pause_4.this);

            }
        });

        // Contador comienza
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down. For example, 59999 ms
                    // displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0. The value falls linearly from 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {

                // The "pito" whistle and the "voz" voice settings both default to on when they
                // were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String tituloX = Pause_4.this.ejercicioName;
                    ttsManager.initQueue(tituloX);
                }

                progressBar.setProgress(0);
                Intent newActivity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // workout moves forward without a back stack of pause screens.
                finishAffinity();
            }
        }.start();




        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // The dialog object is not kept. Creating it shows the dialog, and the countdown is
            // paused whether the user then exits or continues.
            public void onClick(View view) {
                DialogCerrarRutina cerrarRutina;
                cerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, and the continue button is needed to resume it after
        // returning.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown from timeRemaining. onStart also triggers it through performClick
        // after the screen was hidden mid-countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz",true)){
                    String tu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tu);
                }
                gifImageView.startAnimation();

                isPaused = false;
                // Both flags are cleared before the new timer starts, because its first tick would
                // otherwise cancel it straight away.
                isCanceled = false;
                // The old timer is cancelled first, so that two timers can never both reach
                // onFinish and open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This is the same tick and finish logic as the first timer, but it starts from
                // the remaining time. Progress is still divided by the full duration, so the bar
                // continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tituloX = Pause_4.this.ejercicioName;
                            ttsManager.initQueue(tituloX);
                        }

                        progressBar.setProgress(0);
                        Intent newActivity = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF. The timer notices the flag on its next tick and
        // cancels itself.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)){
                    String tr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tr);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any running timer cancel itself, and it stops onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String tituloX = Pause_4.this.ejercicio0Name;
                    ttsManager.initQueue(tituloX);
                }

                Intent newActivity = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, this uses plain finish, so the activities below
                // this one stay in the task.
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest and goes straight to the next exercise. The flags stop the timer
                // so that its onFinish cannot open MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String tituloX = Pause_4.this.ejercicioName;
                    ttsManager.initQueue(tituloX);
                }

                Intent newActivity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        // anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of this call is discarded, and loading actually starts in
        // requestNewInterstitial below.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Queues the next ad as soon as one is dismissed, so an ad is ready the next time
                // the routine is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs on the first start, right after onCreate, when resumeOnStart is still
        // false, so it only restarts the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered for resuming. One the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // cuadro dioalogo Cerrar entrenamiento
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Button buttonSalir, buttonContinuar;
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which acts
            // like the keep-going button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The overview activity is started before the ad is shown, and the ad is shown
                    // only when the monthly subscription flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marked as cancelled so that no timer callback can still start the next
                    // exercise after this screen finishes.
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

    // Anuncios
    private void requestNewInterstitial() {
        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new
                AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Banner anuncio bottom
    private void setUpBottomBanner() {
        // The banner uses the same test-device request. Its listener callbacks are empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The three lifecycle overrides below forward resume, pause and destroy to the banner. The
     * null checks cover calls made before onCreate assigned it.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }



}
