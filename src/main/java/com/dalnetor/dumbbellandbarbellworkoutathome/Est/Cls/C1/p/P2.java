/*
 * A 30-second countdown screen that shows an exercise's title and looping GIF and, when time runs
 * out, plays a whistle, speaks the exercise name and opens M2. A library CountDownTimer ticks
 * every 100 ms to update a seconds label and a progress bar. The pause, close, share, info and
 * back controls only set the isPaused or isCanceled flags, and the running timer cancels itself on
 * its next tick. The continuar button builds a new timer from the last recorded timeRemaining.
 * onStop and onStart use resumeOnStart to pause a running countdown while the screen is hidden and
 * resume it when it is shown again. A bottom banner and an interstitial ad are loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {      ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

     /**
      * Set once in onCreate from string resources and literals, then reused for the title, the GIF
      * asset, the detail screen extras and the spoken text.
      */
     String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick. Either flag being true makes the current timer cancel itself, and onStop
     * checks both to decide whether a countdown was actually running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. A resumed countdown starts from this
     * value, so at most about 100 ms of the countdown is repeated.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes that
     * countdown. A countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress bar, so both timers divide by
     * duration*10 to get the bar value.
     */
    private int duration;


    /**
     * Registered as a test device on every AdRequest built in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    /**
     * Private preference file that holds only the subscription flags. The whistle and voice
     * switches are read from the default SharedPreferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription entry counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Establecer la orientación de la pantalla vertical solamente


setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before every findViewById call below, which would otherwise return null.
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name =getResources().getString(R.string.est_10);

        ejercicioName = getResources().getString(R.string.est_11);
        ejercicioDesc = getResources().getString(R.string.Desc_est_11);
        ejercicioGif = "est_11.gif";
        ejercicioVideo = "ervY4lkMtCk";
         // Listado de equipamiento
        // Buscamos el imageView del equipamiento y lo ocultamos
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(ImageView.GONE);// Ocultamos el imageView
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(ImageView.GONE);// Ocultamos el imageView
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(ImageView.GONE);// Ocultamos el imageView
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(ImageView.GONE);// Ocultamos el imageView
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(ImageView.GONE);// Ocultamos el imageView
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(ImageView.GONE);// Ocultamos el imageView
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(ImageView.GONE);// Ocultamos el imageView
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(ImageView.GONE);// Ocultamos el imageView



        // PONEMOS EL TITULO DEL EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);// String

 // Cargamos el gif del ejercicio desde los assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole GIF asset is read into memory as bytes. On an IOException the view simply
        // shows no animation and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Ponemos el color de fondo del fondo del primer equipamiento
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer2);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);    // ESTABLECEMOS LA PRIMERA IMAGEN EN EL IMAGEVIEW PEQUEÑO

        ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.est_clases_01);

         // The info listener captures these final copies, so the extras carry the values assigned
         // above.
         final   String  titu = ejercicioName;
             final   String  des =ejercicioDesc;
            final    String  g =ejercicioGif;
              final  String  v =ejercicioVideo;
                    LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing here means onStop will not set resumeOnStart, so after the detail screen
                // closes the countdown stays paused until continuar is tapped.
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif", g);

                intent.putExtra("video", v);
                startActivity(intent);
            }
        });  // banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden and never loaded when the monthly flag is true. The nested checks
        // only hide it again. In every other case setUpBottomBanner loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }}}

        else {
            setUpBottomBanner();
        }

        // Descanso
        TextView titulo2 = (TextView) findViewById(R.id.textPausa);
        titulo2.setText(R.string.preparate);

        // COGEMOS EL OBJETO SHAREDPREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // OBTENEMOS NUESTRA DURACION DE NUESTRO TIMER
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180); // ES VERTICAL
        textView = (TextView) findViewById(R.id.timer); // ASOCIAMOS NUESTRO TIMER DE LA INTERFAZ, LA DURACION EN SEGUNDOS
        // --------------------------COMIENZA TIMER--------------------------
        ttsManager = new TTSManager();
        // Initialised before any timer or button can call initQueue on it.
        ttsManager.init(this);

        long milliseconds =duration*1000;
        // Inicializamos el objeto CountDown timer
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Buttons only set the flags, so the timer stops itself on the next tick, within
                // about 100 ms, once either flag is set. Cancelling here also means onFinish never
                // runs for it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the value, so 29950 ms is shown as "29".
                    textView.setText("" + millisUntilFinished / 1000); // ACTUALIZAMOS EL TIMER
                    // Gives the percentage of time left. For example, 30000 / 300 = 100 and 15000
                    // / 300 = 50.
                    int progress = (int) (millisUntilFinished / (duration*10)); // REDUCIMOS EL PROGRESSBAR

                    progressBar.setProgress(progress);
                    // Only unpaused ticks update this value, so it keeps the last time that was
                    // shown on screen.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Runs only when the countdown reaches zero without being cancelled.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicioName;
                    ttsManager.initQueue(textToRead);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task that share its
                // affinity, so going back from M2 does not return here.
                finishAffinity();
            }


        }.start();

        // --------------------------TERMINA CUENTA--------------------------


        // --------------------- CERRAR RUTINA--------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Pausing means that
                // dismissing it leaves the countdown stopped until continuar is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // --------------------- TERMINA CERRAR RUTINA--------------------------
        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser covers the screen. onStop then sees isPaused and does
                // not schedule an automatic resume.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
                sendIntent.setType("text/plain");

                // The chooser lets the user pick a target app for the plain-text share each time.
                startActivity(Intent.createChooser(sendIntent, "Share with"));// MOSTRAMOS EL SELECTOR
            }
        });


        // BOTÓN WEITER (CONTINUAR RUTINA)
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToRead);
                }
                // Also reached through performClick from onStart, so an automatic resume speaks
                // the resume phrase too.
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and finishing
                    // at once, which would open M2 twice.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but keeps the original duration scale. For example,
                // resuming at 12000 ms shows "12" and a progress of 12000 / 300 = 40.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000); // ACTUALIZAMOS EL TIMER
                            // Same scaling as the first timer, so the bar continues from where it
                            // stopped and does not jump.
                            int progress = (int) (millisUntilFinished / (duration*10)); // REDUCIMOS EL PROGRESSBAR
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToRead = ejercicioName;
                            ttsManager.initQueue(textToRead);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        // Same ending as the first timer: whistle, spoken name, then M2 with
                        // finishAffinity.
                        finishAffinity();

                    }
                }.start();
            }
        });
        // PAUSAR LA RUTINA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // timeRemaining already holds the last tick, so setting the flag is enough for
                // continuar to resume later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToRead);
                }
            }
        });

        // BOTÓN LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and never
                // reaches onFinish after this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {   String textToRead = ejercicio0Name;
                    ttsManager.initQueue(textToRead);}

                // Left opens M1 and right opens M2. Both close only this activity with finish(),
                // unlike the timer's end, which uses finishAffinity.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTÓN RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Right speaks ejercicioName, while left speaks ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicioName;
                    ttsManager.initQueue(textToRead);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

         // Created once per activity. The onAdClosed listener requests a fresh ad after each
         // close, so another one is loading for the next show call.
         mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext()); // INICIALIZAMOS EL ANUNCIO
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the exit dialog's salir button calls show.
        requestNewInterstitial();
    }


      @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar listener, so the resume also rebuilds the timer from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only interrupts a countdown that is actually running. countDownTimer is always set by
        // onCreate before this runs.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();  }

    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only pauses and opens the exit
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

  // estos elementos son del intersticial y el banner
    private void requestNewInterstitial() {
        // Each call builds a fresh request. It is used both for the first load and for reloads
        // after a close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);}

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener callbacks are empty, so banner load results have no effect on this screen.
        mBottomBanner.loadAd(adRequest);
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
        // Forwards the activity lifecycle to the banner. The null check covers a banner view the
        // layout did not provide.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {         mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * All work happens in the constructor, which builds, wires and shows the exit dialog on the
     * given context.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context contexto) {
            // Definción de interface
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog just like cerrar, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // Definción de variables

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);// Cerrar desplegable
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);// Bonton continuar

            // Acción para cerrar el diálogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            // Acción para salir de la rutina
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Starts C1Act first. The interstitial is shown only when the monthly flag is
                    // false, and the nested checks do nothing for subscribers.
                    startActivity(new Intent(getApplicationContext(), C1Act.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }}
                    else
                    {   mInterstitialAd.show();  }
                    // The timer stops on its next tick, and this screen is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes only this activity. isCanceled, set just above, makes the pending
                    // timer cancel on its next tick and stops onStop from scheduling a resume.
                    finish();
                }    });

            // Acción para continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown resumes only when the screen's
                    // continuar button is pressed.
                    dialog.dismiss();
                }});

            // MOSTRAMOS EL DIALOG
            dialog.show();
        }
    }
    }
