/*
 * Runs one timed exercise screen in a workout routine, showing the exercise title, a GIF read from
 * assets, a 20-second countdown with a progress bar, and optional spoken and whistle cues. The
 * countdown timer's ticks read the shared isPaused and isCanceled flags. Pause, info, share, close
 * and back stop the clock only by setting a flag, which the next tick turns into a cancel. The
 * resume button builds a new timer from the saved timeRemaining. Subscription flags in a private
 * preferences file decide whether banner and interstitial ads are shown, and leaving goes to the
 * previous screen or, through a confirm dialog, to the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set once in onCreate and forwarded as intent extras when the detail screen is opened from
     * the info area.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it gives both the starting milliseconds (20 × 1000) and the
     * progress divisor (20 × 10).
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Shared between the click listeners and the timer: a listener sets it, and the next onTick
     * cancels the running timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer still ticking cancels itself; the resume
     * button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick while running; the resume button starts its new timer
     * from this value rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;


    // Archivo de preferencias compartidas e id del dispositivo de prueba de anuncios
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 opens the file in private mode; every subscription read and write goes through this
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the layout fixed for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Definir la acción que se ejecutará al hacer clic sobre el botón close Info
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Listeners set up here refer to gifImageView, ttsManager, progressBar and textView, some
        // of which are assigned further down in onCreate; clicks are only dispatched after
        // onCreate returns, when all of them are set.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Stopping the GIF and raising isPaused freezes the workout while the info dialog
                // is open; the timer cancels on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClases6Nivel2Entreno4(M15.this);

            }
        });


        // Obtenemos el nombre del ejercicio del string.xml
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // Cargamos el nombre del ejercicio en el titulo desde el String.xml
        TextView textViewTitulo = (TextView)findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        // instanciamos la imagen del ejercicio.
        ImageView mi_imagen = (ImageView) findViewById(R.id.image);

        // Colocamos la imagen del ejercicio.
        mi_imagen.setImageResource(R.drawable.clases_06);

        // cargar gif en el imageview
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view simply stays
        // empty while the rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // OPCION DE MOSTRAR EL DETALLE E INDICACIONES DEL EJERCICIO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the workout; it resumes only through the continue
        // button, since timeRemaining keeps the last tick.
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        // Cargando la imagen de la herramienta
        final ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer8);
        // Colocamos la imagen de la herramienta.
        ejercicio8.setImageResource(R.drawable.ic_tool_8);


        // Load the default shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parse the duration as an int for the progress bar
        duration = Integer.parseInt("20");


        // Obteniendo el Id del banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Si el cliente tiene una subscripcion activa no mostramos el banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        // Create the OnClick listener for the button
        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This resumes from the last tick's value rather than the full duration. It
                // cancels any earlier timer and builds a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining starts at 0 and only grows from ticks of a running timer, so its
                // value is whatever the last uncanceled tick stored.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor duration × 10 maps the remaining time to a value from
                            // 100 down to 0; e.g. with duration 20, 10000 ms left gives 10000 /
                            // 200 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish()
                    {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                // Spoken cues default to on when the "voz" preference has never been written.
                if (sharedPref.getBoolean("voz", true)) {
                    String btnText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(btnText);
                }
            }
        });

        // Create the OnClick listener for the button
        final ImageView pause = (ImageView)findViewById(R.id.pausa);
        // Pausing does not cancel the timer directly; the flag set at the end makes the next
        // onTick cancel it, and timeRemaining keeps the last value for resuming.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String btnText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(btnText);
                }

                isPaused = true;
            }
        });


        // Definir la acción que se ejecutará al hacer clic sobre el botón anterior
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Both flags are raised so the running timer cancels itself before this activity
                // is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String btnText = getResources().getString(R.string.pausa);
                    String title = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(btnText + title);
                }

                Intent intent = new Intent(M15.this,P15.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the switch to the previous
                // exercise looks instant.
                overridePendingTransition(0, 0);
                finish();

            }

        });


        // El botón siguiente se oculta en el último ejercicio
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // No next exercise is reachable from this screen.
        buttonRight.setVisibility(View.GONE);


        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The dialog opens first; the workout is then paused so the timer stops on its
                // next tick while the user decides.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser also pauses the workout, which only resumes through the
                // continue button.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Instantiating the progress bar and menu
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // voz
        ttsManager = new TTSManager();
        // Created after the listeners but before any click can run, so every listener's initQueue
        // call finds it set.
        ttsManager.init(M15.this);


        // Get the length of time to display the timer
        long millisInFuture = duration * 1000;


        // Start the countdown timer
        countDownTimer = new CountDownTimer(millisInFuture, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Integer division truncates, so 19999 ms shows as 19, and the final second
                    // shows as 0 before onFinish.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish()
            {
                onCountdownFinish();

            }
        };
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Check whether the interstitial is loaded
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a fresh one is requested so the next exit can show
        // an ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resume to start animation again (gif image stops at second resume)
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop the animation while the activity is not visible
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the workout.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the leave-or-stay dialog in its constructor, so creating an instance is
     * enough to display it; it uses the outer activity's preferences, ad and flags.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){
            // SE MUESTRA EL DIALOGO AL CERRAR LA RUTINA
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch, which
            // leaves the workout paused like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Obtenemos los elementos del DIALOGO
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // ELEMENTOS DENTRO DEL DIALOGO

            // Cerrar Dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the routine screen. The current screen is finished at the end.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class);
                    startActivity(intent);


                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do not change what happens.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen canceled stops any timer that is still running before the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Boton Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // MOSTRANDO EL DIALOGO

            // Muestra el Dialogo
            dialog.show();
        }
    }



    /**
     * Called by either timer's onFinish; it clears the bar, shows the end text, stops the GIF and
     * plays the whistle and voice cues, each unless its preference is set to false.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle also defaults to on when the "pito" preference is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String btnText = getResources().getString(R.string.end);
            ttsManager.initQueue(btnText);
        }
    }

    /**
     * Each request is built with DEVICE_ID registered as a test device; loadAd starts loading
     * asynchronously.
     */
    private void requestNewInterstitial() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the bottom banner with the same test-device request; the listener methods do nothing.
     */
    private void setUpBottomBanner() {
        // Obtenemos el request para un nuevo anuncios.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        // Cargas el banner en la aplicacion.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity lifecycle; the null check covers the
        // case where onCreate has not yet assigned it.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or onFinish touches views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




}
