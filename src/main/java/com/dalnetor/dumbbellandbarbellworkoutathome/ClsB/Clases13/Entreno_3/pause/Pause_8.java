/*
 * A rest screen that counts down before the next exercise of a giant-set workout. It shows that
 * exercise's name and an animated GIF from assets, and runs a 10-second timer that updates a
 * progress bar. When the timer ends it plays a whistle, speaks the name and opens MainActivity8.
 * The timers and the buttons share the isPaused, isCanceled and timeRemaining fields: every
 * interrupting action sets a flag, and the running timer cancels itself on its next tick.
 * Continuing restarts a fresh timer from timeRemaining, and onStop and onStart replay that pause
 * and resume around the activity going off screen. A banner ad and an interstitial are loaded
 * unless the monthly subscription flag is set in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Name of the preferences file whose boolean entries, keyed by subscription product id, record
     * whether each subscription is active.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Previous exercise's name, spoken only when the left button sends the user back.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the tick handlers also use it to scale remaining milliseconds
     * into bar progress.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every button that interrupts the rest; the next tick of whichever timer is running
     * sees it and cancels that timer. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the left or right buttons or the exit dialog, so the timer
     * stays stopped and onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to interrupt a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that has never been stored, so an absent flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    /**
     * commit writes the change synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //COGER DATOS ARCHIVOS DETAIL ACTIVITY
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        // Asset file name; it is read below for the GIF view and also passed to the detail screen.
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        //COGER LAYOUT TEXTOS INFO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. An IOException,
        // such as a missing asset, is swallowed, which leaves the view empty while the rest of the
        // screen still works.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        //ICONO
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        //CLIC LAYOUT INFO
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearB = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and
        // stays stopped until the continue button is pressed.
        linearB.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //intento explicito
                Intent z = new Intent(Pause_8.this, DetailActCls.class);
                z.putExtra("titulo", titulo1);
                z.putExtra("desc", desc);
                z.putExtra("gif", gif);
                z.putExtra("video", video);
                startActivity(z);
            }
        });

        //BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden; otherwise setUpBottomBanner requests
        // an ad for it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView nextExerciseText = (TextView) findViewById(R.id.textPausa);
        nextExerciseText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 10 seconds, so totalTimeCount below is 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it runs in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();//objeto TTS
        ttsManager.init(this);
        final long totalTimeCount = duration * 1000;

        //INFO GIANTSET
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(Pause_8.this);
            }
        });

        //TIEMPO
        countDownTimer = new CountDownTimer(totalTimeCount, 100) {
            public void onTick(long millisUntilFinished) {

                if(!isPaused&&!isCanceled) {
                    // Shows whole seconds, rounded down: 7300 ms displays as 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante

                }else{
                    // A paused or cancelled timer stops itself here; timeRemaining keeps the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            // The whistle ("pito") and voice ("voz") both default to on when the preference was
            // never set. The exercise name is queued for speech before navigation.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);}

                //AUTOMATIC PROGRESSBAR RESET
                progressBar.setProgress(0);

                Intent k = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(k);
                overridePendingTransition(0, 0);
                // Opens the exercise screen without a transition; finishAffinity then finishes
                // this activity together with the ones below it in the same task.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                //llama al metodo cerrar actividad privado
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces that the workout is resuming before the timer restarts.
                if (sharedPref.getBoolean("voz", true)){
                    String men = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(men);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The countdown restarts from the remaining time saved by the last unpaused tick,
                // not from the full duration.
                long remainingTime = timeRemaining;

                // Cancels the old timer so that two timers cannot both tick and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick logic matches the first timer. Progress is still divided by the full
                // duration, so the bar carries on from where it stopped: 4200 ms left shows as 42.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante

                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        //AUTOMATIC PROGRESSBAR RESET
                        progressBar.setProgress(0);

                        Intent l = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(l);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF and sets the flag; the running timer cancels itself on its next tick.
        pausa.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //LLEVA UNA FRASE UNICA
                if (sharedPref.getBoolean("voz", true)){
                    String men = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(men);
                }
            }
        });

        //IZQUIERDA
        ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops and onStop does not arrange a resume. It speaks the
        // previous exercise's name, opens MainActivity7 and finishes only this activity, unlike
        // the finishAffinity used when the countdown ends.
        left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio0Name = Pause_8.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);}

                Intent r = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(r);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //DERECHA
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to the next exercise screen.
        right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);}

                Intent j = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        String intersAdId = this.getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(intersAdId);
        boolean isLoad = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, since onStop and several
        // buttons stop it.
        gifImageView.startAnimation();

        // Replays the continue button's click, which re-announces the resume and restarts the
        // timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is running. A pause the user chose persists across the stop
        // and is not resumed automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    //BACK REBOTE
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //INTERSTITIAL
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, shown from its constructor. The close icon, the continue button
     * and a back press or outside touch (setCancelable) only dismiss it, so the countdown stays
     * paused until the on-screen continue button is pressed.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cruz = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button atras = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cruz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            atras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving returns to the workout's class screen, then shows the interstitial
                    // only when the monthly flag is unset.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno3.class);
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled before finishing, so onStop does not
                    // schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    //FREE BANNER
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        // Forwards the activity lifecycle to the AdView so it resumes refreshing when visible;
        // onPause and onDestroy below pause it and release it.
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

}
