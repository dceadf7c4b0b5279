/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, GIF and
 * legend marker, and then opens MainActivity4. Only one CountDownTimer runs at a time, and it
 * checks the shared isPaused and isCanceled flags on every 100 ms tick. The pause, info, share,
 * close and navigation handlers only set those flags. The resume handler builds a new timer from
 * timeRemaining. onStop and onStart work together through resumeOnStart, so a countdown that is
 * running when the screen is hidden carries on when it comes back. Subscription booleans read from
 * the MyPrfDB preference file decide whether the bottom banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; resuming restarts from this value,
     * and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it once
     * and then clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when going back to the previous screen; here it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; it is also the divisor that scales milliseconds into progress
     * in the tick handlers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences holding the "pito" whistle and "voz" voice switches; this store is
     * separate from the PREF_FILE store used for subscriptions.
     */
    private SharedPreferences sharedPref;

    /**
     * Name of the preference file that holds the subscription booleans, read by the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    // Leer y guardar el estado de suscripción
    public boolean getSubscribeItemValueFromPref(String item){
        // A missing key reads as false, so an item that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(item,false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously and returns a success flag, which is not checked here.
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicio0Name = getResources().getString(R.string.man_m3_1);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes; if the asset
        // cannot be opened, the exception is swallowed and the view is left without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // marcamos aqui el ejercicio en la leyenda
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour, marking this step in the
        // legend.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_03);

        // vamos a darle todo para que vaya al intent de info


        // pasamos al intent los datos a utilizar
        final String ejercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Setting isPaused makes the running timer cancel itself on its next tick. Because
                // onStop then finds isPaused already true, the countdown does not resume by itself
                // after returning from the detail screen; continuar has to be pressed.
                isPaused = true;

                // vamos a botar para manadar esos datos
                Intent i = new Intent(Pause_4.this, DetailActCls.class);
                i.putExtra("titulo", ejercicio);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });






        // admob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Recibir la información de la suscripcion y si es activo o no
        boolean mMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides here. When it is true, the banner is hidden and never
        // loaded, and the nested biyearly and yearly reads only hide it again. When it is false,
        // the banner is loaded whatever the other flags hold.
        if (mMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean mBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mBiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean mYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Banner
            setUpBottomBanner();
        }




        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds, which becomes 60 * 1000 = 60000 ms below.
        String length = "60";
        duration = Integer.parseInt(length);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so its falling progress drains from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // inicializar TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long mLength = duration * 1000;

        // Like the other handlers, this only sets isPaused. The countdown stops on its next tick
        // and stays stopped until continuar is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // y paramos el contador aquí
                isPaused = true;

                // y viajamos a info
                new DialogInfoWeider(Pause_4.this);

            }
        });

        // Pause, back, forward and the close dialog stop it only through isPaused and isCanceled,
        // which are checked here every 100 ms.
        countDownTimer = new CountDownTimer(mLength, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // cancel stops further ticks and also suppresses onFinish, so a paused or
                    // cancelled countdown never opens the next screen.
                    cancel();
                } else {
                    // Seconds are truncated, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50, and 599 ms gives 0; progress falls from 100 toward 0.
                    int barProgress = (int) (((millisUntilFinished) / (duration * 10)));
                    progressBar.setProgress(barProgress);
                    // Written only on ticks that ran, so after a pause this holds the point that
                    // resuming continues from.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both the whistle and voice switches count as on when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mtts1 = ejercicioName;
                    ttsManager.initQueue(mtts1);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so pressing back from MainActivity4 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog appears and the countdown is paused; dismissing the dialog does not
                // restart the countdown.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sharing pauses the countdown the same way. When the chooser covers the screen,
                // onStop sees isPaused already set and does not arm an automatic resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // resume_Training ***************************************************************************

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken resume cue also plays when onStart triggers this handler through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String mtts1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mtts1);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // El contador sigue donde estaba
                long lengthInMillis = timeRemaining;
                // Each resume starts a fresh timer from timeRemaining rather than reusing the first
                // one, which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic with the same scaling
                // against duration, so the bar continues from where it stopped; for example, 24000
                // ms left resumes at 40.
                countDownTimer = new CountDownTimer(lengthInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int barProgress = (int) (((millisUntilFinished) / (duration * 10)));
                            progressBar.setProgress(barProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: whistle, spoken exercise name, then
                    // MainActivity4 with the task's matching activities closed.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mtts1 = ejercicioName;
                            ttsManager.initQueue(mtts1);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause_Training ***************************************************************************

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Setting the flag is the whole pause: the timer cancels on its next tick and
                // timeRemaining keeps the resume point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mtts1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mtts1);
                }
            }
        });

        // llamar al intent para ir atrás
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer stops and onStop does not arm a resume while
                // this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mtts1 = ejercicio0Name;
                    ttsManager.initQueue(mtts1);
                }

                // y volvemos al ejercicio anterior
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the finishAffinity call when the countdown ends, finish removes only this
                // activity.
                finish();

            }
        });

        // llamar al intent para ir adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mtts1 = ejercicioName;
                    ttsManager.initQueue(mtts1);
                }

                // y pasamos a la otra página
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Admob interstitial Banner ********************************************************************************
        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; loading starts in requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loading a fresh ad after each close keeps one ready for the next time the
                // routine is exited.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the close dialog's exit button shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs on the first start, when resumeOnStart is still false, so only a
        // return after onStop resumes. performClick reuses the continue handler, including its
        // spoken cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by a
        // button stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // onBackPressed
    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it asks for confirmation and pauses instead of
        // leaving straight away.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Diálogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor, so callers only need to create an
         * instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing with the cross or with the continue button leaves isPaused set, so
                    // the countdown stays stopped until continuar is pressed.
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving opens the workout's class screen and then finishes this one.
                    Intent i = new Intent(getApplicationContext(), Clase12ActivityEntreno3.class);
                    startActivity(i);
                    // True or false depending on if the item is subscribed
                    boolean mMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag matters: the nested reads change
                    // nothing, and the interstitial is shown only when the monthly flag is false.
                    if (mMonthlySubscribed) {
                        boolean mBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (mBiyearlySubscribed) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show interstitial banner
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so that onStop does not arm a resume for a
                    // routine that was exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

    /**
     * Each request registers DEVICE_ID as a test device. Loading is asynchronous, and the listener
     * set in onCreate calls this again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
    /**
     * Test device id passed to both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Loads the banner once; both listener callbacks are empty, so ad events change nothing on
     * this screen.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set Ad Listeners
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){
            }

            public void onAdClosed(){
            }
        });
    }

    // Required methods for banner ad
    @Override
    public void onResume(){
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's lifecycle to the AdView; the null checks cover a layout
            // without the banner view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
