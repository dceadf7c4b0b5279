/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a GIF loaded from
 * assets, and a 35-second countdown whose remaining seconds and reversed progress bar refresh
 * every 100 ms. Two shared flags, isPaused and isCanceled, control the countdown: any action that
 * sets one makes the next tick cancel the timer, and timeRemaining keeps the last ticked value so
 * the continue button can rebuild a timer from there. When the countdown ends, or the user skips
 * forward or back, optional whistle and spoken cues play and the matching pause screen replaces
 * this activity. Banner and interstitial ads load unless the monthly subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    //Strings
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both
     * treated as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause, info, close, back and share actions; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is being left through skip or exit; only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds, also the base of the progress divisor: with 35, each progress
     * unit is 350 ms.
     */
    private int duration ;
    /**
     * Milliseconds left as of the last active tick; stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in their own preferences file, separate from sharedPref; mode 0 is
     * private.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Marks one device to receive test ads in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Ponemos portrait la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Definimos estos datos
        ejercicioName= getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif  = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        ejercicioNext= getResources().getString(R.string.man_m1_20);

        //Ponemos la imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        //Ponemos el titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory as bytes before playback; if the asset cannot be
        // opened, the view is left without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can read them.
        final String titulo1  = ejercicioName;
        final String desc1  = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer1  = (ImageView) findViewById(R.id.ejer9);
        ejer1.setImageResource(R.drawable.ic_tool_8); //Ponemos un icono en especial

        LinearLayout info  = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1); // pasará
                intent.putExtra("desc",desc1); // pasará
                intent.putExtra("gif",gif1); // pasará
                intent.putExtra("video",video1); // pasará

                startActivity(intent);}
        });


        /*Definimos lo siguiente para acceder a las preferences*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed into seconds; 35 becomes a 35000 ms countdown further down.
        String val = "35";
        duration = Integer.parseInt(val); //Valor del timer

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity9.this); }

        });

        //Áreas de Anuncios
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden (the
        // nested biyearly and yearly checks hide it again), otherwise a banner request is made.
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

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored tick; any existing timer is cancelled first so two
                // timers never tick into the same views.
                long tempInMillis = timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the timer built in onCreate, so resuming behaves like
            // the first start.
            countDownTimer = new CountDownTimer(tempInMillis, 100) { // adjust the milli seconds here
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto 0 to 100: with duration 35 the divisor is 350,
                        // so 35000 ms shows 100 and 17500 ms shows 50.
                        progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                        timeRemaining = millisUntilFinished;

                    } else {
                        // Pausing works by letting the next tick find a raised flag and cancel,
                        // which leaves timeRemaining at the last value shown.
                        cancel();
                    }
                }

                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();
            //Ponemos los sonidos de inicio
            if (sharedPref.getBoolean("voz", true)) {
                String sonido = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(sonido); }
            }
        });

        // Obtenemos el objeto ImageView que deseamos acceder
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops the GIF and speaks before raising the flag; the timer itself stops on its
                // next tick, up to 100 ms later.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido); }
                isPaused = true;
            }
        });

        // Obtenemos el objeto ImageView que deseamos acceder
        final ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pause_9.class es donde queremos que nos mande
                // cuando hacemos click.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa_son = getResources().getString(R.string.pausa);
                    String sonido = ejercicioName;
                    ttsManager.initQueue(pausa_son+sonido); }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // Obtenemos el objeto ImageView que deseamos acceder
        final ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pause_10.class es donde queremos que nos mande
                // cuando hacemos click.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa_son = getResources().getString(R.string.pausa);
                    String sonido = ejercicioNext;
                    ttsManager.initQueue(pausa_son+sonido); }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Obtenemos el objeto ImageView que deseamos acceder
        final ImageView btnbuttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnbuttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; closing the dialog without exiting leaves the countdown stopped
                // until the continue button is pressed.
                new DialogCerrarRutina(MainActivity9.this); //Dialogo definido al final de esta clase
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Obtenemos el objeto ImageView que deseamos acceder
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser and pauses the workout
                // meanwhile.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // progressBar and textView are assigned here, after the listeners are attached but before
        // the first timer starts, because every tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the reverse direction as its value drops.
        progressBar.setRotation(180f);
        textView= (TextView) findViewById(R.id.timer);
        // Created before the timer starts and before any click can be handled, since the handlers
        // and onCountdownFinish all call initQueue on it.
        ttsManager = new TTSManager(); //Inicializamos
        ttsManager.init(this);
        //Timer
        long tempInMillis = duration*1000;
        countDownTimer = new CountDownTimer(tempInMillis, 100) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Loaded now so an ad can be ready when the exit dialog shows it; after each close another
        // one is requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });
        // Begin loading your interstitial
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Runs after an onStop that interrupted a running countdown; clicking continuar reuses its
        // restart logic from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a screen the user had
        // paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation inside its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the workout list and shows the interstitial unless the monthly flag is
                    // true. It then raises isCanceled and closes both the dialog and this screen.
                    startActivity(new Intent(getApplicationContext(),
                            Clase12ActivityEntreno13.class));


                    // Lamar al Interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }}} else {
                        mInterstitialAd.show(); //Aqui llamamos nuevamente el FULL
                    }


                    // The flag keeps the timer from restarting its ticks; the dialog is then
                    // dismissed and this activity finished.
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
     * End path of a completed countdown: resets the bar, optionally whistles and announces the
     * next exercise, then swaps to Pause_10 with no animation and finishes this screen.
     */
    private void onCountdownFinish(){
        //Pause_10.class es donde queremos que nos mande al terminar.

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
             String pausa = getResources().getString(R.string.pausa);
            String sonido = ejercicioNext;
            ttsManager.initQueue(pausa+sonido); }

        startActivity(new Intent(this, Pause_10.class));
        overridePendingTransition(0, 0);
        finish(); //matar activity
    }


    /**
     * The listener methods are empty, so the banner only loads and displays.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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

    /**
     * Builds a fresh request on each call; it is used for the first load and again after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
