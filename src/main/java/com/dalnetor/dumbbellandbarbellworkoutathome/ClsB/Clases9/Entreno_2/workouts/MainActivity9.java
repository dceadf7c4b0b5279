/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated gif read
 * from assets and a 35-second countdown, then hands over to a pause screen. The flags isPaused and
 * isCanceled are shared by every button, the lifecycle callbacks and the timer, which checks them
 * on each 100 ms tick and cancels itself when either is set. timeRemaining keeps the last ticked
 * value so that Continue and onStart can rebuild the timer from it. Voice prompts and a whistle
 * follow the "voz" and "pito" settings, and a stored monthly-subscription flag decides whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * *****************************************************************************
 * <p>
 * <p>
 * Programa inicio cuenta atras.
 * <p>
 * <p>
 * *******************************************************************************
 */
public class MainActivity9 extends AppCompatActivity {


    /**
     * Exercise data set once in onCreate. ejercicioName is spoken by the left arrow, and
     * ejercicioNext, the following exercise's title, is spoken by the right arrow and at the end
     * of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Name of the preferences file that holds one boolean per purchase id, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; // compras inapp

    // preferencias de compra
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // editar compra
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // valor articulo de compra
    public boolean getSubscribeItemValueFromPref(String mSubscribeItemId) {
        // An id that was never saved reads as false, so ads show until a purchase has been stored
        // as true.
        return getPreferenceObject().getBoolean(mSubscribeItemId, false);

    }

    // guardar compra realizada
    public void saveSubscribeItemValueToPref(String mSubscribeItemId, boolean status) {
        // commit() writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(mSubscribeItemId, status).commit();
    }

    private GifImageView gifImageView;


    /**
     * Passed to every ad request built here so the ads library serves test ads to the matching
     * device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close and back. A running timer sees it at its next tick and
     * cancels itself, so stopping can lag by up to 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen through an arrow or the exit dialog; Continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick while running, and the starting point for any new timer
     * built by Continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    // Settings
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;


    /**
     * Length of one countdown in seconds. It also scales the progress value, so the bar runs from
     * 100 down to 0.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


//--------------------------------------------------DATOS ENTRANTES-------------------------------------------------------------------
        final String titu = ejercicioName = getResources().getString(R.string.man_m2_5);
        // The title, description, gif name and video id are held in final locals so the info
        // listener below can capture them and pass them as extras to DetailActCls.
        final String des = ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        final String g = ejercicioGif = "man_m2_5.gif";
        final String v = ejercicioVideo = "X7u6Itq9aTI";

        // Title of the following exercise, announced when moving forward to Pause_10.
        ejercicioNext = getResources().getString(R.string.barra_m2_17);

        ImageView portada = findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_b_09);

        TextView tx = findViewById(R.id.titulo);
        tx.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //Load Local Gif. has to be in assets Folder
        try {
            // The whole gif is read into memory from the assets folder; if it cannot be opened,
            // the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // sin gif si no se puede leer
        }


        ImageView im = findViewById(R.id.ejer9);
        im.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = findViewById(R.id.info);


        // Opening the details screen stops the gif and pauses the timer. isPaused is already true
        // when onStop runs, so the countdown is not resumed on return and waits for Continue.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

//----------------------------------------FIN DETALLE EJERCICIO------------------------------------------------------------------------

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer duration
        this.duration = Integer.parseInt("35");

        // Info dialog
        ImageView buttonImageView = this.findViewById(R.id.buttonInfoClases);
        buttonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The instance is not kept; the timer was paused just above and stays paused.
                DialogInfoClase9Entreno2 dialogInfoClase1 = new DialogInfoClase9Entreno2(MainActivity9.this);

            }
        });


        // **************************************   ANUNCIOS ******************************************************************

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // anuncio compra 1 mes
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // For subscribers the banner view is hidden and no banner ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();// anuncio compras free
        }

        // Botones
        ImageView buttonContinuar = this.findViewById(R.id.continuar);
        // Continue restarts the gif and clears both flags before building the new timer, since a
        // timer created while either flag is set would cancel itself on its first tick.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar la cuenta de nuevo
                long timeToReach = timeRemaining;

                // Continue does not resume the old timer, which it cancels first. It starts a
                // new one from the last saved timeRemaining, with the same 100 ms tick and the
                // same finish handling.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToReach, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The flags are polled here rather than acted on by the buttons, so the
                        // running timer stops itself at its next tick after any pause or exit.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            // Shows whole seconds left, rounded down: 12,345 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 maps the full 35,000 ms to 100; for
                            // example, 12,345 / 350 gives 35.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved only on unpaused ticks, so a later Continue starts from the
                            // last value shown.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // A missing "voz" setting counts as on, here and in every other voice check.
                if (sharedPref.getBoolean("voz", true) == true) {

                    // Uso del servicio TTS para sinstetizar voz.
                    String ttsQueueA = getResources().getString(R.string.sn_weiter);

                    // ttsManager is assigned later in onCreate, but this listener only runs after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(ttsQueueA);
                }
            }
        });

        ImageView buttonPausa = this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag below. The timer notices it on its next tick, and
                // timeRemaining keeps the value that Continue resumes from.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true) == true) {

                    // Uso del servicio TTS para sinstetizar voz.
                    String ttsQueueA = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(ttsQueueA);
                }

                isPaused = true;

            }
        });


        ImageView leftArrow = this.findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the current timer cancel at its next tick, so it cannot
                // reach onFinish and open a pause screen after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {

                    // Uso del servicio TTS para sinstetizar voz.
                    String ttsQueueA = getResources().getString(R.string.pausa);

                    // Going back announces the current exercise's own name, while the right arrow
                    // announces the next one.
                    String ejercicioNext1 = ejercicioName;
                    ttsQueueA += ejercicioNext1;

                    ttsManager.initQueue(ttsQueueA);
                }


                // Backward navigation goes to Pause_9. The zero transition resources turn off the
                // animation, and finish() removes this screen from the back stack.
                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView rightArrow = this.findViewById(R.id.right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true) == true) {

                    // Uso del servicio TTS para sinstetizar voz.
                    String ttsQueueA = getResources().getString(R.string.pausa);

                    String ejercicioNext1 = ejercicioNext;
                    ttsQueueA += ejercicioNext1;

                    ttsManager.initQueue(ttsQueueA);
                }


                // Same destination as a finished countdown, so skipping forward and running out
                // the time lead to the same screen.
                Intent i = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation. The timer is paused while it is open, and none of
                // its buttons resumes it.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

// compartir
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                //INICIO SHARE
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                // Shares a fixed plain-text link through the system chooser. The timer stays
                // paused afterwards, and onStart will not resume it because isPaused was already
                // set.
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); // enlace market

                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        // Timer

        this.progressBar = this.findViewById(R.id.progressBar);
        this.progressBar.setRotation(180); // Invertir sentido de las barritas
        this.textView = this.findViewById(R.id.timer);

//---------------------------------------COMIENZO TIMER--------------------------------------------------------

        /** TTS */
        this.ttsManager = new TTSManager();
        // TTS is set up before the first timer starts, so the finish announcement and the button
        // prompts have a manager to queue on.
        this.ttsManager.init(this);

        // 35 seconds becomes 35,000 ms, and the timer ticks every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        //----------------------------------------FIN TIMER-----------------------
        //Anuncio intersticial
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new interstitial is requested after each one is closed, so one can be loaded again for
        // the next time the exit dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // The first load starts at creation, giving the ad time to arrive before the user exits.
        requestNewInterstitial();

//------------------------------------------------FINS PROGRAM CUENTA ATRAS---------------------------------------------------------

    }

    //**********************************

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts every time the screen becomes visible, even when the timer stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the Continue button's handler, which clears both flags, builds a
            // fresh timer from timeRemaining and plays the same voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. Cancelling here stops it at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // Back pressed
    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the exit dialog and pauses, so the screen closes
        // only through that dialog's Salir button or an arrow.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called by whichever timer reaches zero without being cancelled. It sets the bar to empty
     * whatever value the last tick left there.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless "pito" has been saved as false.
        if (sharedPref.getBoolean("pito", true) == true) {

            // Toca el pito
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {

            // Uso del servicio TTS para sinstetizar voz.
            String ttsQueueA = getResources().getString(R.string.pausa);

            String ejercicioNext1 = ejercicioNext;
            ttsQueueA += ejercicioNext1;

            ttsManager.initQueue(ttsQueueA);


        }
        // Pausa
        Intent intent = new Intent(this, Pause_10.class);
        // Same hand-off as the right arrow: Pause_10 opens without animation, and this screen is
        // finished.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    // ***************    ANUNCIOS    *************************


    //  Anuncio al final del activity

    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        // setUpBottomBanner runs only from onCreate and only for non-subscribers, so this request
        // is built once per screen.
        AdRequest adRequest = adRequestBuilder.build();

        // Start loading the ad.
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

    /**
     * Forwards the activity's lifecycle to the banner. This also runs for subscribers, whose
     * banner is hidden but still present.
     */
    @Override
    public void onResume() {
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

    // crear cuadro dialogo salir
    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog at once, and callers discard the reference. The
         * back key can cancel it, and like the close icon and Continuar, this only dismisses it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);
            // The transparent window background leaves only the custom layout visible.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogo.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Salir opens Clase9ActivityEntreno2, shows the interstitial to
                    // non-subscribers, then cancels the timer and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno2.class);
                    startActivity(intent);

                    // Condiciones anuncios
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
                        // anuncio compras gratis
                        mInterstitialAd.show();
                    }
                    // Marks the timer for cancellation so it cannot reach onFinish and open a
                    // pause screen after this screen has closed.
                    isCanceled = true;


                    dialogo.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuar only closes the dialog; the timer remains paused until the
                    // screen's own Continue button is pressed.
                    dialogo.dismiss();

                }
            });

            dialogo.show();
        }
    }

    //nuevo anuncio intersticial

    private void requestNewInterstitial() {
        // Built the same way as the banner request, with the same test device id, and called at
        // creation and after every closed interstitial.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();

        mInterstitialAd.loadAd(adRequest);
    }
}
