/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a GIF loaded from
 * assets, and a 35-second countdown as text and a progress bar. When the "voz" and "pito"
 * preferences allow, it speaks cues through TTSManager and plays a whistle at the end. The
 * countdown starts in onCreate. The pause, info, share and close actions only set the isPaused or
 * isCanceled flags, which the timer's onTick reads so it can cancel itself. The continue button
 * then builds a fresh timer from the saved timeRemaining. Subscription flags in the "MyPrfDB"
 * preferences decide whether the bottom banner is loaded and whether the interstitial is shown on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity state is shared between onCreate's anonymous listeners and the two CountDownTimer
 * instances, which all read and write the same flags and remaining time.
 */
public class MainActivity24 extends AppCompatActivity {
    /**
     * Stays null until near the end of onCreate. Listeners that call initQueue only run after
     * onCreate returns.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise data is filled in onCreate, shown in the header and passed as extras to
     * DetailActCls by the info action.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, set to 35 in onCreate. It is used for the timer length
     * (times 1000) and for progress scaling (times 10).
     */
    private int duration;

    //boolean used to check whether the timer is still running or not.
    private boolean isPaused = false;
    /**
     * Set by the left button and by the exit button of the close dialog. onTick treats it like
     * isPaused, and only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that did not cancel. It stays 0 until the first such
     * tick, and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current: the one started in onCreate, or the latest one created by
     * the continue button.
     */
    private CountDownTimer countDownTimer;

    /**
     * Default app preferences; the keys "voz" (speech) and "pito" (whistle) are read with a
     * default of true.
     */
    private SharedPreferences sharedPref;

    // used for holding user subscription status value.
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    //getting shared preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this file is only readable by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //getting shared preference editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //getting value of user subscription status(monthly, biyearly and yearly subscription plan).
    public boolean getSubscribeItemValueFromPref(final String key) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key yields false, so a user with no stored status counts as not subscribed.
        return pref.getBoolean(key, false);
    }

    //saving user subscription status to shared preference.
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread before returning.
        editor.putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //  Datos del ejercicio  *************************************
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        //  Ponemos los datos del ejercicio en la vista **********************************
        TextView txtName= findViewById(R.id.titulo);
        txtName.setText(ejercicioName);

        ImageView imgEjercicio= findViewById(R.id.image);
        imgEjercicio.setImageResource(R.drawable.clases_b_09);

        // Cargar imagen con gif**********************************************************************
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before it is handed to the view. An
        // IOException leaves the view without a GIF, and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes =  IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Al presionar el boton info **************************************************************
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pausing happens only through the flag: the running timer cancels itself on its
                // next tick, and timeRemaining keeps the last value for the continue button.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;

                Intent detailIntent = new Intent( MainActivity24.this , DetailActCls.class);

                detailIntent.putExtra("titulo",titulo);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);

                // The detail screen opens over this one. When the user returns, onStart restarts
                // the GIF but the countdown stays paused until continue is pressed.
                startActivity(detailIntent);

            }
        });

        // ETAPA 24  *******************************************************************
        ImageView ejer24= findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        //Obteniendo preferencias por defecto
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duracion del ejercicio **************************************************
        String duracion = "35";
        // 35 seconds becomes a 35000 ms timer below and a progress divisor of 350.
        duration = Integer.parseInt(duracion);

        //Más infor sobre el entrenamiento
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built with this activity as its context and no reference to
                // it is kept. The timer is paused first, as with the other overlays.
                DialogInfoClase9Entreno7 dialogInfo = new DialogInfoClase9Entreno7(MainActivity24.this);

            }
        });


        //***************************  B A N N E R    ****************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state. Otherwise the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //create for new user...
            setUpBottomBanner();
        }

        // ****
        ImageView buttonGo = (ImageView) findViewById(R.id.continuar);
        //Listener del boton continuar
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //continue timer...
                gifImageView.startAnimation();

                //starting Countdowntimer
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so two timers never update the
                // text and progress bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer resumes from the remaining time saved by the last tick and ticks
                // every 100 ms, like the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause set by any button takes effect here, within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            //pausamos el timer
                            cancel();
                        } else {
                            //actualizamos el contador del texto del timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //actualizar progressar
                            int max = duration * 10;
                            // Dividing the remaining milliseconds by duration*10 gives a value
                            // that falls from 100 to 0. For example, 35000/350 = 100 at the start
                            // and 17500/350 = 50 halfway through.
                            int min = (int) (millisUntilFinished / max);
                            progressBar.setProgress(min);

                            //guarda el tiempo restante para reanudar
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        //cuenta regresiva…
                        onCountdownFinish();
                    }
                };
                // The timer starts before the spoken cue is queued, so speech and countdown begin
                // together.
                countDownTimer.start();

                //hablar instrucciones TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // The start cue is spoken only when "voz" is true or unset.
                    String startInstruction = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(startInstruction);
                }
            }
        });

        //**********************   BOTONES    **************************************************************
        //Boton Pausa
        ImageView buttonToPause = (ImageView) findViewById(R.id.pausa);
        // Pausing stops the GIF and speaks a cue, then sets the flag. The timer keeps running
        // until its next tick sees isPaused and cancels.
        buttonToPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar timer al hacer clic en el botón de pausa
                gifImageView.stopAnimation();

                //Instrucion a travez de TTS si esta activado desde sharetPreference
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(start);
                }

                //Seteamos isPaused
                isPaused = true;
            }
        });
        //Acciona al dar un click sobre el boton
        ImageView mLeft = (ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels on its next tick, before this
                // activity is finished.
                isPaused = true;
                isCanceled = true;

                //hablar instrucciones TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String startInstruction = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator and
                    // queued as one utterance.
                    ttsManager.initQueue(startInstruction + name);
                }

                //Intent para que arranque la nueva actividad
                Intent pauseIntent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(pauseIntent);
                // Passing 0, 0 removes the transition animation between this screen and Pause_24.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton Right
        ImageView mRight = (ImageView) findViewById(R.id.right);
        // This step has no forward button, so the right arrow is hidden.
        mRight.setVisibility(View.GONE);

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Its continue and close buttons
                // only dismiss it, so the countdown stays paused until the continue button on the
                // main screen is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the app's store page address as plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder()
                        .append("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome")
                        .toString());
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //**************************** D I S P L A Y   T I M E R  *******************************************************
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value shrink from the other
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //start
        ttsManager = new TTSManager();
        // The TTS engine is set up before the first timer starts, and before any click can reach
        // initQueue.
        ttsManager.init(this);

        //Está comenzando el temporizador en nuestro selected exercise time. Usamos isCanceled para saber si nuestra actividad está cancelada o no.
        int max = duration * 1000;
        // Runs for duration seconds and ticks every 100 ms. On its next tick after isPaused or
        // isCanceled is set, it cancels itself, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(max, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Cuando la cuenta regresiva está detenida o cancelada
                if (isPaused || isCanceled) {
                    //cancelar cuenta regresiva…
                    cancel();
                } else {
                    //actualiza cuenta regresiva
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //actualiza progressbar delayed…
                    int max = duration * 10;
                    int min = (int) (millisUntilFinished / max);
                    progressBar.setProgress(min);

                    //save remaining time for resume
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //cuando termina la cuenta atras…
                onCountdownFinish();
            }
        };
        // This first countdown runs the full 35000 ms unless a flag cancels it.
        countDownTimer.start();

        //************+ I N T E R S T I T I A L    *****************************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }

        //request a new interstitial ad when the current one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                //create for free user...
                requestNewInterstitial();
            }
        });

        //create for free user...
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, including after DetailActCls or
        // the share chooser, even though the countdown stays paused.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop(); {
        // The GIF stops whenever the activity is no longer visible. The timer is not touched here.
        gifImageView.stopAnimation();
    }

    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. It opens the same close dialog as the close button
        // and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Listener que se llama cuando finaliza la cuenta regresiva.
    private void onCountdownFinish() {
        // The end state clears the progress bar, shows the end text and stops the GIF. The whistle
        // plays when "pito" is true or unset, and the end word is spoken when "voz" is true or
        // unset.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    //create and request for new interstitial ad.
    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID as a test device before building.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //create and load the bottom banner ad
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called, and its overrides only call the
        // superclass.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    //Admob Banner
    @Override
    public void onResume() {
        super.onResume();

        //resume admob banner ads.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();

        //pause admob banner ads.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so no tick or finish callback touches views after the activity is
        // destroyed.
        countDownTimer.cancel();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // DIALOGO  CERRAR **************************************************************
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable, untitled dialog with a transparent window background, all
         * within the constructor. Callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss the dialog. The countdown
            // stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this one finished at
                    // the end.
                    Intent mainActivity = new Intent(getApplicationContext(), Clase12ActivityEntreno15.class);
                    // The exit path opens the routine screen, then shows the interstitial only
                    // when the monthly flag is false, and finally cancels the timer flag,
                    // dismisses the dialog and finishes.
                    startActivity(mainActivity);

                    //if user is free.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //show interstitial ad...
                        mInterstitialAd.show();
                    }

                    // isCanceled is set so that any tick still pending before the activity is
                    // destroyed cancels the timer.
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

            // The dialog stays on screen until one of its buttons or an outside tap dismisses it.
            dialog.show();
        }
    }

}
