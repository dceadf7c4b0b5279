/*
 * Runs a single timed exercise screen: it loads the exercise text and an animated GIF from assets,
 * then counts down 35 seconds in 100 ms ticks, showing whole seconds and a progress value. Pausing
 * is cooperative: buttons set the shared isPaused or isCanceled flags, the running timer cancels
 * itself on its next tick, and the continue button builds a fresh timer from the last recorded
 * timeRemaining. Spoken cues and a whistle follow switches in the default preferences, while
 * subscription flags in a separate preference file decide whether the banner and the exit
 * interstitial are shown. Leaving goes either to Pause_24 or, through the close dialog, to
 * Clase13ActivityEntreno19.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    // AdMob test device
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise title, description, asset GIF file name and video identifier, set once in onCreate
     * and passed as extras to the detail screen.
     */
    String ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;


    // Image View / Image Button
    private GifImageView gifImageView;



    // Initialize Progress Bar and TextView
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created near the end of onCreate; the click listeners that call initQueue can only run after
     * onCreate returns, so it is set by the time they use it.
     */
    private TTSManager ttsManager = null;

    // Set Duration of the Timer(in seconds)
    private int duration;
    /**
     * Default shared preferences holding the "voz" and "pito" switches, each read with true as the
     * default.
     */
    private SharedPreferences sharedPref;
    /**
     * Set by every button that interrupts or leaves the exercise; the timer checks it on each tick
     * and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for the pause screen or exiting; like isPaused it stops the timer on its
     * next tick, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    /**
     * Holds the current timer; the continue button replaces it, and onDestroy cancels whichever
     * one is held at that moment.
     */
    private CountDownTimer countDownTimer;

    // Admob
    private AdView mBottomBanner;

    /**
     * Preference file for subscription flags, separate from the default preferences used for the
     * voice and whistle switches; mode 0 keeps it private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)
    {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored yields false, so a user with no saved flag is treated as not
        // subscribed.
        boolean value =  pref.getBoolean(key, false);
        return value;
    }
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the flag synchronously before returning.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear Orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = this.getResources().getString(R.string.man_m6_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);
        //Le damos el Gif
        final ImageView image = (ImageView) findViewById(R.id.image);
        // Static placeholder shown in a separate image view while the GIF bytes are read.
        image.setImageResource(R.drawable.clases_b_09);//esto es un placeholder para que no demore un rato caragndose el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; if opening or reading
        // fails, the exception is ignored and the GIF view gets no bytes.
        try{InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);gifImageView.startAnimation();}
        catch (IOException ex){    }

        //EL BOTON PARA IR A INFO
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Opening the details stops the timer on its next tick; returning does not resume
                // it, only the continue button does.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);intent.putExtra("titulo", titulo);intent.putExtra("desc", desc);intent.putExtra("gif", gif);intent.putExtra("video", video);startActivity(intent);
            }
        });




        //EL ICONO
        ImageView ejer = (ImageView) findViewById(R.id.ejer24);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //DATA DE VOZ Y OTROS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; both the countdown length and the progress scale derive from
        // it.
        duration = Integer.parseInt("35");

        //EL BOTON PARA IR A DISCLAIMER
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {gifImageView.stopAnimation();isPaused = true;DialogInfoClase9Entreno12 dialogInfo = new DialogInfoClase9Entreno12(MainActivity24.this);}});

        //ADMOB
        // Admob Banner Load
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {mBottomBanner.setVisibility(View.GONE);}
        else {if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {mBottomBanner.setVisibility(View.GONE);}
            else {if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {mBottomBanner.setVisibility(View.GONE);}
                else {setUpBottomBanner();}}}

        //EL BOTON CONTINUAR
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //vuelve a iniciar el Gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the new timer is built because its callbacks overwrite
                // timeRemaining as they tick.
                long Remaining = timeRemaining;
                //Vuelve a iniciar el time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(Remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // the last ticks approach 0; the full duration always maps to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // A paused timer is never resumed; it is discarded and the continue
                            // button creates a new one.
                            cancel(); // stop the timer when paused
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();}
                };
                countDownTimer.start();

                //VOZ AL PASAR A SIGUIENTE EJERCICIO
                boolean isVoz = sharedPref.getBoolean("voz", true);
                if (isVoz) {
                    String textVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textVoz);}
            }
        });

        // EL BOTON PARA EL PAUSED
        ImageView buttonPaused = findViewById(R.id.pausa);
        buttonPaused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Voz paused
                boolean isVoz = sharedPref.getBoolean("voz", true);
                if (isVoz) {
                    String textVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textVoz);}
                // The timer notices this flag on its next tick and keeps the last timeRemaining
                // for a later continue.
                isPaused =true;
            }
        });

        //EL BBOTON DE DESPUES (PausaActivity)
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the running timer even though the activity is about to
                // finish.
                isCanceled = true;
                //Voz nombre ejercicio
                boolean isVoz = sharedPref.getBoolean("voz", true);
                if (isVoz) {
                    String text = MainActivity24.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause label and the exercise name are joined with no separator.
                    ttsManager.initQueue(text+ejercicio);}

                Intent intent = new Intent(MainActivity24.this,  Pause_24.class);
                MainActivity24.this.startActivity(intent);
                // Disables the transition animation so the switch to the pause screen is
                // immediate; finish removes this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        // EL BOTON ANTERIOR
        ImageView right = findViewById(R.id.right);
        // Hidden here, so this screen offers no button on that side.
        right.setVisibility(View.GONE);

        //EL BOTON PARA CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DIALOG DE CERRAR
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                // The timer and GIF are paused while the dialog is open; dismissing it leaves them
                // paused until continue is pressed.
                gifImageView.stopAnimation();isPaused = true;
            }});

        //EL BOTON PARA COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser makes the user pick the target app each time.
                MainActivity24.this.startActivity(Intent.createChooser(sendIntent, "Share with"));}
        });

        // Initialize Progress Bar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the progress is drawn from the opposite side.
        progressBar.setRotation(0 + 180); //Posicion reloj
        textView = (TextView) findViewById(R.id.timer);

        // Voz estado inicial
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Iniciar el Gif y Time
        final long durationMillis = duration * 1000;
        // The first countdown starts as soon as the screen is created; its tick body is the same
        // one the continue button builds.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel(); // stop the timer when paused
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested so the next exit has a fresh ad
        // loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial so one can be ready before the exit dialog calls
        // show().
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {super.onStart();gifImageView.startAnimation();}
    @Override
    protected void onStop() {super.onStop();gifImageView.stopAnimation();}

    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the confirm-exit dialog entirely within the constructor.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the timer; it stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the workout list screen, then this activity is finished below.
                    Intent intent = new Intent(MainActivity24.this, Clase13ActivityEntreno19.class);
                    startActivity(intent);
                    // Interstitial only for users without any subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    }
                    else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                        }
                        else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                            else {
                                // Reached only when all three subscription flags are false.
                                mInterstitialAd.show();


                            }
                        }
                    }
                    // Stops the timer on its next tick in case it fires before the activity is
                    // destroyed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismisses without resuming the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the timer and GIF.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);gifImageView.stopAnimation();isPaused = true;}

    //Al terminar el TIMER
    private void onCountdownFinish() {progressBar.setProgress(0);textView.setText(R.string.end);gifImageView.stopAnimation();
        //PITO  de cuenta terminada
        boolean isPito = sharedPref.getBoolean("pito", true);
        // The whistle plays unless "pito" has been stored as false.
        if (isPito) {SoundPool.playWhistle(getApplicationContext());}
        //VOZ  de cuenta terminada
        boolean isVoz = sharedPref.getBoolean("voz", true);
        // Speaks the same end text that replaces the countdown digits.
        if (isVoz) {String text = getResources().getString(R.string.end);ttsManager.initQueue(text);}
    }

    //Interstitial
    private void requestNewInterstitial() {
        // Registers the test device id with the request; the banner request below is built the
        // same way.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Admob
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();
        // Reached only for non-subscribers; the listener set below has empty callbacks.
        mBottomBanner.loadAd(adRequest);

        // Set listeners for ad events.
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
        // The null check guards against a layout without the banner view; a hidden banner is still
        // paused and resumed here.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from updating views of a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }
}
