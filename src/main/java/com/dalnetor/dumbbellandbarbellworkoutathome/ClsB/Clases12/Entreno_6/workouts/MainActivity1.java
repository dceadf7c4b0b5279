/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets
 * and an equipment icon, then counts down 35 seconds with a reversed progress bar and a seconds
 * label. When the countdown ends it plays a whistle, speaks the next step and moves to the rest
 * screen Pause_2. Timer control is shared through isPaused, isCanceled and timeRemaining: controls
 * that interrupt the workout only set flags, the running timer cancels itself on a tick, and the
 * play button builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to
 * pause a running countdown while the screen is hidden and restart it on return, and subscription
 * flags in a private preferences file decide whether the banner and the exit interstitial are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Cronómetro
     * **/
    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate, after the listeners that use it are registered; those
     * listeners can only run once onCreate has returned, so they always see it set.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting control and by onStop, read by each timer tick, which cancels the
     * timer while it is true; only the play button clears it.
     */
    private boolean isPaused =false;
    /**
     * Set by the back arrow, the next arrow and the dialog's exit button; like isPaused it makes a
     * tick cancel the timer and it keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the play button starts its new timer from this
     * value, so a resume continues where the countdown last reported instead of from the full
     * duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * resets it and restarts the timer.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the first timer's length and is the base of the progress
     * percentage computed on each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the rest prompt when moving on; here it is read from the same string resource
     * as the exercise name.
     */
    String ejercicioNext;


    /**
     * Passed to every banner and interstitial request builder in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * Re-requested after each close, so a loaded ad can be ready when the close dialog's exit
     * button is pressed.
     */
    private InterstitialAd mInterstitialAd;

    //PREF_FILE para el archivo de escritura
    public static final String PREF_FILE= "MyPrfDB";
    //metodo para recuperar las preferencias
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    //método para editar las preferencias
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    //Obtener valores de SharedPreferences
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Missing keys read as false, so an item counts as subscribed only once a true value has
        // been saved under its id.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    //Guardar el valor en las Preferencias
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        // Name of a file in the app's assets folder; it is read into bytes below and also passed
        // to the details screen.
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo= (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

// ASIGNACION GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            // The GIF view takes raw bytes, so the whole asset is read into memory with IOUtils
            // before the animation starts.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
// FIN ASIGNACION GIF

        final String titu = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

// INICIO IMAGENES EQUIPAMIENTO
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

// FIN IMAGENES EQUIPAMIENTO

/*********************************************************/

        //obtiene el linearlayout
        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        //añade el evento Clic al linearlayout
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Opening the details screen pauses the countdown only through the flag, so on
                // return it continues only after play is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                // The four extras carry the title, description, GIF asset name and video id to
                // DetailActCls.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

/*********************************************************/

// INICIO SONIDOS
        //creamos preferencias compartidas para activar el sonido y musica
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
// FIN SONIDOS


// INICIO DIALOG INFO CLASE
        //valor de duracion en segundos

        String result = "35";

        // "35" parses to 35 seconds, which makes the first timer below 35000 ms long.
        duration  = Integer.parseInt(result);

        final ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The click pauses the countdown and GIF before the info dialog object is created;
                // the reference is not kept.
                DialogInfoClase9Entreno13 dialogInfo = new DialogInfoClase9Entreno13(MainActivity1.this);
            }
        });
// FIN DIALOG INFO CLASE

/*********************************************************/
//Bloque Mensualidad
/*********************************************************/

        //ad banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        //revisar si esta o no uscrito a subscripciones y decidir si muestra o no adds
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Whenever the monthly flag is true the banner ends up GONE; only when it is false is
            // the banner loaded through setUpBottomBanner.
            mBottomBanner.setVisibility(View.GONE);

            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else setUpBottomBanner();

/*********************************************************/
//Fin Bloque mensualidad
/*********************************************************/

// INICIO CRONOMETRO
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The previous timer held in the field is cancelled before a new one replaces it,
                // so two timers do not update the label at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 12400 ms, the new timer runs 12400 ms and its first tick
                // shows 12 in the label.
                countDownTimer = new CountDownTimer( timeRemaining , 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause and leave buttons only set flags, and the timer calls cancel()
                        // on itself at its next tick, within about 100 ms.
                        if ( isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage as in the first timer: milliseconds divided by
                            // duration*10, the number of milliseconds per percent point.
                            int progress = (int) (millisUntilFinished / (duration* 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //mensaje de texto
                if (sharedPref.getBoolean("voz", true) ) {
                    String compuesto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(compuesto);

                }

            }
        });

/*********************************************************/

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //mensaje de texto
                if (sharedPref.getBoolean("voz", true) ) {
                    String compuesto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(compuesto);

                }
                // Only the flag is set; timeRemaining keeps its last ticked value and the timer
                // stops itself on its next tick.
                isPaused = true;
            }
        });

/*********************************************************/

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its own constructor; the back arrow also sets
                // isCanceled, which the close icon and back key do not.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

/*********************************************************/

        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on to the rest screen early; unlike onCountdownFinish this path does not
                // call finish(), so this screen stays on the back stack.
                isPaused = true;
                isCanceled = true;

                //mensaje de texto
                if (sharedPref.getBoolean("voz", true) ) {
                    String rest1 = getResources().getString(R.string.pausa);
                    String rest2 = ejercicioNext;
                    String compuesto = rest1 + rest2;
                    ttsManager.initQueue(compuesto);

                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the rest screen instant.
                overridePendingTransition(0, 0);
            }
        });

/*********************************************************/

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Closing only pauses; whether the workout is left is decided by the dialog's
                // buttons.
                isPaused = true;
            }
        });

/*********************************************************/

        final ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, then hands a plain-text message to the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

/*********************************************************/

        //el progreso va de 100 a 0 a lo largo de la duracion
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first countdown starts; the listeners that speak can only fire after
        // onCreate returns, so they never find it null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CountDownTimer( tiempo_total, intervalo) en milisegundos
        countDownTimer = new CountDownTimer(duration *1000, 100) {
            @Override
            public void onTick (long millisUntilFinished){
                if ( isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives 50,
                    // and anything under 350 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration* 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish () {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

// FIN CRONOMETRO


// INICIO-FULLADS

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested after each close, so the next exit can show one again.
                requestNewInterstitial();
            }
        });

        // Crear solicitud de anuncio.
        requestNewInterstitial();
// FIN FULLADS

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, so only the GIF
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's listener, so the resume rebuilds the timer from
            // timeRemaining and speaks the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a screen the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here directly instead of waiting for a tick to notice the
            // flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen by itself; it pauses and
        // asks through the dialog.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        progressBar.setProgress(0);

        //activamos el sonido del final del pito
        if (sharedPref.getBoolean("pito", true) ) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //mensaje de texto
        if (sharedPref.getBoolean("voz", true) ) {
            String rest1 = getResources().getString(R.string.pausa);
            String rest2 = ejercicioNext;
            String compuesto = rest1 + rest2;
            ttsManager.initQueue(compuesto);

        }

        // The rest screen is started before finish(), so the user lands on Pause_2 and not on the
        // screen before this one.
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        //fin
        finish();
    }

/*********************************************************/

/////// BloqueMensualidad
/////////////////////////// AD BANNER
    private void setUpBottomBanner() {

        // crear adRequest
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // loading ad
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load results change nothing on this screen.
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
        // The banner is forwarded the activity's lifecycle so it pauses, resumes and is released
        // together with the screen.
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
/////////////////////////// FIN AD BANNER
/////////////////////////// FULLAD

    //carga un nuevo anuncio intersticial

    private void requestNewInterstitial() {
        // Each load uses a new request built with the same test device id as the banner.
        AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }
/////////////////////////// FIN FULLAD
////// FinMensualidad

/*********************************************************/
// INICIO CUADROS DE DIALOGO
    //DIALOG CERRER RUTINA
    private class DialogCerrarRutina {
        /**
         * The dialog is built, wired and shown entirely in the constructor, so creating an
         * instance is enough to display it; it can be cancelled by touching outside or pressing
         * back.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog cuadro = new Dialog(context);

            //Le indicamos al cuadro de dialogo que lo utilizaremos como información y no dando un titulo
            cuadro.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Le decimos que se pueda cancelar
            cuadro.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog's layout show
            // without a default frame.
            cuadro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //le decimos que el contentView sera el layout cuadro_dialogo_cerrar_rutina.xml
            cuadro.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Obtenemos los botones del cuadro y les damos su funcionalidad
            final ImageView botoCerrar = (ImageView) cuadro.findViewById(R.id.buttonCerrar);
            final Button btnExit = (Button) cuadro.findViewById(R.id.buttonSalir);
            final Button btnContinue = (Button) cuadro.findViewById(R.id.buttonContinuar);

            //Le damos las caracteristicas necesarias al botón del cuadro
            botoCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadro.dismiss();
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens Clase12ActivityEntreno6 and then shows the interstitial only
                    // when the monthly flag is false; isCanceled is set before this screen
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno6.class));

                    /////// BloqueMensualidad
                    //revisar si está o no suscrito y decidir si muestra o no ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else mInterstitialAd.show(); //NO esta suscrito: muestra el ad
                    /////// FinMensualidad


                    isCanceled = true;
                    cuadro.dismiss();
                    finish();
                }
            });
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; the countdown stays paused until play
                    // is pressed.
                    cuadro.dismiss();
                }
            });
            cuadro.show();
        }
    }

}
