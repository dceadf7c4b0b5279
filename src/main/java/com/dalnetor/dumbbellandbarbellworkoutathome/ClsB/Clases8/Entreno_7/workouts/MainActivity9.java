/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise name, an animated
 * GIF read from assets and a 35-second countdown on a reversed progress bar, and it can speak cues
 * through a text-to-speech helper. Every button and lifecycle callback shares two flags, isPaused
 * and isCanceled. The running countdown checks them on each tick and cancels itself once either is
 * set, leaving the last remaining time in timeRemaining for the continue button to restart from.
 * When the countdown ends, or an arrow is tapped, the activity opens a pause screen and finishes;
 * subscription flags in a private preferences file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exercise activity; the countdown, the speech helper and the ad views are created in onCreate,
 * and every listener registered there reads and writes the same fields below.
 */
public class MainActivity9 extends AppCompatActivity {

    //Banner de anuncio en la parte inferior
    private AdView mBottomBanner;
    /**
     * Created and first loaded in onCreate, reloaded after each close, and shown from the exit
     * dialog when the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;
    //Dispositivo ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Información de la suscripión
    public static final String PREF_FILE = "MyPrfDB";

    //Datos para mostrar info del ejercicio
    String ejercicioName;
    /**
     * Fixed in onCreate; name, description, GIF and video go to the detail screen as extras, while
     * ejercicioNext is the name spoken before moving to Pause_10.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Stopped by every pausing action and restarted by continue and onStart, so it moves in step
     * with the countdown.
     */
    private GifImageView gifImageView;

    //Sonido del cronometro
    private SharedPreferences sharedPref;

    //tiempo del ejercicio
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales the progress value, so the bar stays in
     * proportion if it changes.
     */
    private int duration;

    //tiempo pausa
    private boolean isPaused = false;
    /**
     * isPaused stops the countdown from any pausing action; isCanceled marks that the screen is
     * being left. onStop resumes only when neither is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick that ran unpaused; it stays 0 until such a tick has
     * happened.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart, which then
     * replays the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Assigned near the end of onCreate; the listeners that use it can only fire after onCreate
     * returns.
     */
    private TTSManager ttsManager = null;

    //Información de la suscripión
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags are readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref( String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref( String key, boolean value) {
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the layout is only shown upright.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        //Información del preejercicio

        ejercicioName = String.valueOf(getResources().getString(R.string.barra_m2_9));
        ejercicioDesc = String.valueOf(getResources().getString(R.string.Desc_barra_m2_9));
        ejercicioGif = "barra_m2_9.gif";
        ejercicioVideo= "hd8D9jtXcjM";
        ejercicioNext = String.valueOf(getResources().getString(R.string.man_m2_4));


        //Poner imagen del ejercicio anterior al actual
        ImageView myImageView=(ImageView) findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_b_02);

        //Poner el nombre del ejercicio anterior
        TextView myTextView = (TextView) findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Animación del gif
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view; if opening or
            // reading throws, the exception is swallowed and no animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Activity DetailActCls para mostrar info y descripcion del ejercicio anterior
        final String finalTitulo = ejercicioName ;
        // Final locals capture the current values so the anonymous listener below can use them.
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        ImageView imageEquipo = (ImageView) findViewById(R.id.ejer9);
        imageEquipo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoB = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused without cancelling, so onStop leaves
        // resumeOnStart false and the workout stays paused until continue is tapped on return.
        infoB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity9.this, DetailActCls.class);
                myIntent.putExtra("titulo", finalTitulo);
                myIntent.putExtra("desc", finalDesc);
                myIntent.putExtra("gif", finalGif);
                myIntent.putExtra("video", finalVideo);
                startActivity(myIntent);
            }
        });

        //Sonido al finalizar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Tiempo del cronometro
        duration = Integer.parseInt("35");

        //Dialog donde se muestra la informaciòn de los clases b
        ImageView buttonClases = findViewById(R.id.buttonInfoClases);
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused before the info dialog opens, so the countdown
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true; in every other case it is set up and
        // loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //Botón continuar si el usuario lo requiere
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags must be cleared before the new countdown starts, because a tick that
                // still finds either set cancels the timer at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

// Reanuda el contador donde se pausó anteriormente
                long resumeTime = timeRemaining;
                // Restarts from the last value stored by a tick. The old timer is cancelled
                // first, so this new one takes over the same flags and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeTime, 100) {
                    // Same tick logic as the first countdown, with ticks requested every 100 ms.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so the bar value runs from 100 at 35000 ms
                            // down to 0; at 17500 ms, 17500 / 350 gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacena el tiempo restante actual
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detén la cuenta regresiva cuando se pausa
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        //buttonPausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses: nothing is cancelled here; the countdown stops itself on its next
                // tick, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguiente);}
                isPaused = true;


            }
        });

        //buttonLeft Pausa
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before finishing makes any later tick cancel the countdown
                // and keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(pausa+siguiente);
                }
                // Opens Pause_9 with no transition animation and finishes, so back does not return
                // to this screen.
                Intent myIntent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //buttonRight Pausa
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left arrow but speaks the next exercise name and opens Pause_10, the
                // same screen reached when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa+siguiente);
                }
                Intent myIntent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Para cerrar la rutina y entrar en otra
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses without cancelling, so dismissing the dialog with its cross or continue
                // button leaves the workout paused until continue is tapped.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Para compartir la aplicacion
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing also pauses the workout, since the chooser and the chosen app cover this
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                // Create the text message with a string
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //tiempo del ejercicio
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar drain from the opposite end to a default bar as the
        // value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds becomes 35000 ms; the label uses integer division, so 34900 ms shows 34.
        int milisegundos = duration * 1000;
        // A tick that finds either flag set cancels this timer from inside onTick; only unpaused
        // ticks update the label, bar and timeRemaining.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacena el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detén la cuenta regresiva cuando se pausa
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so another one is loading for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Preload the next interstitial.
                requestNewInterstitial();
            }
        });
        // The first load starts when the screen is created, before the exit dialog can show it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click is replayed, so a later onStart does not
        // resume again; performClick runs the continue listener, restarting from timeRemaining and
        // speaking its cue if enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }}

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and flagged for resume here; if the user had already
        // paused, the workout stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of on the next tick.
            countDownTimer.cancel();
        }
    }

    //Boton cerrar para salir al meu principal
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the activity, and pauses the workout like
        // the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers only create it and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Boton para cerrar esta ventana
            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //botones para hacer una acción
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            //las acciones de los botones
            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, may show the interstitial, then marks the workout
                    // cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested checks take no action.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                            mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Called from either countdown's onFinish: empties the bar, plays the whistle if the "pito"
     * preference (default true) allows, speaks the pause cue with the next exercise name, then
     * replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa+siguiente);}
        Intent myIntent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banenr de anuncio inferior
    private void setUpBottomBanner() {
        // addTestDevice makes the ads library serve test ads on the device with the given id.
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
    /**
     * Forwards the activity's resume, pause and destroy to the banner, so it is paused, resumed
     * and released together with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    //Interstitial Ad
    private void requestNewInterstitial() {
        // Each load builds a new request with the same test-device setting as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
