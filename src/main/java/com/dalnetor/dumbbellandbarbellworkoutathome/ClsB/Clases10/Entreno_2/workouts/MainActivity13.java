/*
 * Runs one timed exercise screen of a workout. It shows an animated GIF from the app's assets,
 * counts down 35 seconds with a seconds label and a progress bar, and speaks cues through
 * text-to-speech when the "voz" preference is on. The flags isPaused and isCanceled are shared by
 * every button, lifecycle callback and timer: pausing only sets a flag, the next tick cancels the
 * timer, and the start button builds a new timer from timeRemaining. The countdown's end or the
 * forward button opens Pause_14, and the back button opens Pause_13. The banner is loaded, and the
 * interstitial shown, only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private android.widget.ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 35 in onCreate. It sets the first timer's length and is
     * also the divisor used to scale the progress bar.
     */
    private int duration;
    private android.widget.TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Any tick that sees this flag or isCanceled cancels its timer. Only the start button clears
     * both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a tick, so the start button resumes from where the
     * countdown stopped. It holds 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was still running, and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;
    // PREFS
    public static final String PREF_FILE = "MyPrfDB";
    //BANNER
    private AdView mBottomBanner;
    //DEVICE ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //INTERSTITIAL
    private InterstitialAd mInterstitialAd;
    //SUBS
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    /**
     * Each call looks up the "MyPrfDB" file in private mode (0), which is separate from the
     * default preferences that sharedPref reads.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);return pref.edit();}
    //Obtener valor de "itemId" desde preferencias. Si la clave no existe, False iva a reemplazar
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // The subscription flags are read from PREF_FILE, not from the default preferences that
        // hold "voz" and "pito".
        return getPreferenceObject().getBoolean(itemId, false);
    }
    //Guardar el itemId con el valor en las preferencias
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    //GIF
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear posicion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Layout
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ACTIVITY
        //NOMBRE DEL EJERCICIO
        ejercicioName = this.getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m8_1);
        // Asset file name. It is opened from assets in the GIF block below and passed as the "gif"
        // extra to the detail screen.
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";
        //SIGUIENTE EJERCICIO
        ejercicioNext = this.getResources().getString(R.string.barra_m8_1);
        //IMAGEN
        ImageView imageView = (ImageView)findViewById(R.id.image);
        int imageImg = R.drawable.clases_b_14; //CARGAR IMAGEN
        imageView.setImageResource(imageImg);
        //--------------------------------------------------------------------------------------------------------------------
        //Imagen del ejercicio al lado de la montaña
        ImageView ejercicioButton = (ImageView)findViewById(R.id.ejer13);
        int ejercicioImg = R.drawable.ic_tool_8; //CARGAR IMAGEN
        ejercicioButton.setImageResource(ejercicioImg);
        //TITULO
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //--------------------------------------------------------------------------------------------------------------------
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because GifImageView is fed bytes. An
        // IOException is swallowed, so a missing asset leaves the view empty while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //--------------------------------------------------------------------------------------------------------------------
        //INFO-CAJITA
        final String titulo13 = ejercicioName;
        final String desc13 = ejercicioDesc;
        final String gif13 = ejercicioGif;
        final String video13 = ejercicioVideo;
        LinearLayout exerciseInfoBtn = (LinearLayout) findViewById(R.id.info); //Imagen - Cajita
        exerciseInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the next tick cancel the timer. Because the flag is set,
                // onStop will not mark the countdown for resume, so it restarts only when start is
                // pressed.
                isPaused = true;
                Intent infoBtnIntent = new Intent(MainActivity13.this, DetailActCls.class);
                infoBtnIntent.putExtra("titulo",titulo13);
                infoBtnIntent.putExtra("desc",desc13);
                infoBtnIntent.putExtra("gif", gif13);
                infoBtnIntent.putExtra("video",video13);
                startActivity(infoBtnIntent);
            }
        });
        // Defaults
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving 35000 ms for the first timer and a progress divisor of 350.
        duration = Integer.parseInt("35");

        //INFO
        ImageView infoButton = (ImageView)findViewById(R.id.buttonInfoClases); //Botón de información
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(MainActivity13.this);
            }
        });

        // [BANNER ANUNCIOS]
        //BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //SUBS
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

        //Iniciar
        final ImageView iniciar = (ImageView)findViewById(R.id.continuar);
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the value stored by the last tick, not from the full duration.
                long durationMillis = timeRemaining;
                // Create a CountDownTimer object
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or canceled
                        if (isPaused || isCanceled) {
                            // Stop the timer
                            this.cancel();
                        } else {
                            // Update the UI
                            // Set the countdown seconds text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Countdown timer finished
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" counts as true when the key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = MainActivity13.this.getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but that still happens before any
                    // click can be delivered.
                    ttsManager.initQueue(ejercicio);
                }
            }
        });
        //PAUSE
        final ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = MainActivity13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
                // The timer is not cancelled here; it stops at its next tick, within about 100 ms.
                isPaused = true;
            }
        });
        //ATRAS
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well, so the tick cancels the timer and onStop does not
                // schedule a resume before finish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = MainActivity13.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(prepare + ejercicio);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Zero resources turn off the transition animation, and finish removes this screen
                // so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //ADELANTAR
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = MainActivity13.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(prepare + ejercicio);
                }
                // Same destination as a finished countdown, so skipping ahead and finishing lead
                // to the same place.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //CERRAR RUTINA
        ImageView endRutine = (ImageView)findViewById(R.id.buttonClose);
        endRutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the timer is paused. Its close and continue buttons only
                // dismiss it, so the countdown stays paused until start is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //COMPARTIR
        ImageView shareApp = (ImageView)findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                //indicamos el tipo de contenido
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Opens the system chooser titled "Share with" so the user picks the app that
                // receives the text.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn mirrored as the progress value falls.
        progressBar.setRotation(180);
        //SECONDS
        textView = findViewById(R.id.timer);

        // Text To Speech
        ttsManager = new TTSManager();
        // Started with this activity as context; the instance is reused by every spoken cue on
        // this screen.
        ttsManager.init(MainActivity13.this);

        // Start countdown timer
        long durationMillis = duration * 1000;

        // Create a CountDownTimer object
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused or canceled
                if (isPaused || isCanceled) {
                    // Stop the timer

                    this.cancel();
                } else {
                    // Update the UI
                    // Set the countdown seconds text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Countdown timer finished
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with no press needed.
        countDownTimer.start();

        // [INTERSTITIAL ANUNCIOS]-----------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The returned loaded state is not used.
        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads the next ad after one is closed, so a later show() has a fresh ad.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is requested even for subscribers, although show() is only reached when
        // the monthly flag is false.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the start button reuses its handler, which clears the flags and rebuilds
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {super.onStop();
    // Only a running countdown is marked for resume; one that is paused or cancelled stays
    // stopped. The timer is cancelled right away rather than at the next tick.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; it asks for confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //--------------------------------------------------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog without changing the paused state.
            dialog.setCancelable(true);        // desaparece al tocar fuera
            // A transparent window background lets the layout's own shape show around its edges.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonStop = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonStop.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // The workout list is opened before the ad is shown, and the ad is shown only
                    // when the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
                    startActivity(intent);
                    //SUBS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Cancelling before finish makes any tick still pending cancel its timer
                    // instead of updating the finishing screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------
    private void onCountdownFinish() {
        // The bar is cleared because the last tick may have left it above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // "pito" counts as true when the key is absent, so the whistle plays unless it was
            // turned off.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String prepare = MainActivity13.this.getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // The "pausa" text and the next exercise name are joined with no separator before
            // being queued.
            ttsManager.initQueue(prepare + ejercicio);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // [BANNER ANUNCIOS]-----------------------------------------------------------------
    //BOTTOM BANNER
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device, so that device gets test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // [BANNER ANUNCIOS]-----------------------------------------------------------------
    //Ciclo-vida de aplicación.
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whatever the subscription state, so a hidden
        // banner is still resumed, paused and destroyed here.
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

    //--------------------------------------------------------------------------------------------------------------------------
    // [INTERSTITIAL ANUNCIOS]-----------------------------------------------------------------
    //Iniciar
    private void requestNewInterstitial() {
        // Called once in onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)      // Escriba aquí su identificación de dispositivo, que puede encontrar en logcat
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
