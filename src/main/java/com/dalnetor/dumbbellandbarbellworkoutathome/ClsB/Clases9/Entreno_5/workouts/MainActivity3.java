/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from the app assets and a 35-second countdown drawn on a progress bar and a seconds label, with
 * optional spoken cues and a whistle. The countdown, the continue button and the lifecycle
 * callbacks cooperate through the isPaused, isCanceled, timeRemaining and resumeOnStart fields. A
 * tick that sees either flag set cancels its own timer, and continue builds a fresh timer from the
 * last saved remaining time. When the countdown ends or the right arrow is pressed it opens
 * Pause_4 and finishes, while the left arrow opens Pause_3. Banner and interstitial ads are used
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" key that gates spoken cues and the "pito" key
     * that gates the whistle, both defaulting to true; this store is separate from the PREF_FILE
     * store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds, set to 35 in onCreate; it also scales the progress
     * formula.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a running timer notices it on its next
     * tick, within about 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise for good (arrows or exit); unlike isPaused it also stops
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the PREF_FILE store, opened in mode 0, which is the private mode.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously before returning; its boolean result is not used here.
     */
    public void saveSubscribeItemValueToPref(String key,boolean itemValue){
        getPreferenceEditObject().putBoolean(key, itemValue).commit();
    }

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name announced when moving on to the
     * following exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //-------- configura la orientacion portrait obligatoria siempre -------\\
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.barra_m1_7);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //titulo principal
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //inicio del gif animado
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; an IOException is
        // swallowed, leaving the view without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //digo que ejercicioName = ejercicioName para que ejercicioName no cambie(ITEM 1, ITEM 2, etc) y se mantenga con su nombre
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //establezco la imagen del material
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);

                /* Muestro el titulo del ejercicio */
                intent.putExtra("titulo",title);

                /* Muestro la descripción del ejercicio */
                intent.putExtra("desc",desc);

                /* Muestro el gif del ejercicio */
                intent.putExtra("gif",gif);

                /* Muestro el link del video que se reproduce en la activity DetailActCls*/
                intent.putExtra("video",video);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 35-second length parsed from a string; later duration * 1000 gives 35000 ms.
        String getDuration = "35";
        duration = Integer.parseInt(getDuration);

        // inicio el cuadro de dialogo de informacion de las clases
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the branch: when it is true the banner is hidden and the
        // nested checks keep it GONE, otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //user has subscribed
            //hacer algo si el usuario es suscriptor
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //hacer algo si el usuario es suscriptor
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //hacer algo si el usuario es suscriptor
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            //user has NO subscribed (puede hacer algo si no es usuario de pago)
            setUpBottomBanner(); //inicializo los admob banner
        }

        // continuar la rutina
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            // Replaces any existing timer with a new one running for timeRemaining ms, so the old
            // timer cannot keep driving the display; the tick logic matches the first timer built
            // in onCreate.
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, for example 17900 ms displays
                            // 17.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs on a 0 to 100 scale: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante restante cada vez que cambia
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // ttsManager is created later in onCreate, but click listeners only run after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // pausar la rutina
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only raises the flag; the timer stops on its next tick and timeRemaining keeps
                // the last value written.
                gifImageView.stopAnimation();
                //pausar
                if (sharedPref.getBoolean("voz", true)) {
                    final String paus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paus);
                }
                isPaused = true;
            }
        });
        // anterior ejercicio
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Sets both flags so the countdown stops and onStop will not schedule a resume, then
            // opens Pause_3 without a transition animation and removes this screen from the back
            // stack.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String paus = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(paus + ejercicioName);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // siguiente ejercicio
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Same steps as the left arrow, but it announces the next exercise and opens Pause_4,
            // the screen a finished countdown also opens.
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String paus = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(paus + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // -------------------------------------------------------------------------------
        // cuadro de dialogo para salir de la rutina
        // -------------------------------------------------------------------------------
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Shows the exit dialog and pauses the countdown while the user decides.
            @Override
            public void onClick(View v) {
                 new DialogCerrarRutina(MainActivity3.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Pauses, then shares a fixed plain-text message through the system chooser.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Share app desde la barra inferior
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The views used by the tick callbacks are bound here, before the first timer starts.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Same self-cancelling tick as the continue button's timer, so pausing works the
                // same before and after a resume.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante restante cada vez que cambia
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        //----- adds interstitial agregar el interstitial -----
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); //cargo el id de mi interstitial desde strings.xml

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Cargar una nueva solicitud interstitial cuando la actual está cerrada
                requestNewInterstitial();
            }
        });
        // inicio el comando para ir mostrando los interstitial
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // start the gif animation
        gifImageView.startAnimation();
        // Runs after onStop interrupted a running countdown; clicking continue restarts the timer
        // from timeRemaining and, with voice on, speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and flagged; if the user had
        // already paused or left, the state is kept as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //cuando cierro la app, detengo la animacion del gif
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly: it pauses and asks through the exit
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called by whichever timer completes: optional whistle, optional spoken announcement of the
     * next exercise, then Pause_4 opens without animation and this screen finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Restablece progressBar a 0 al finalizar el temporizador
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String end = getResources().getString(R.string.pausa);
            ttsManager.initQueue(end + ejercicioNext);
        }

        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //-------- BANNER BOTTOM --------
    //inicio el adview del admob admob bottom banner, el cual se inicio desde el layout de esta clase
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener callbacks are empty, so load
        // results change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //test admob
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has done something that would
                // awy the currently displayed ad.
            }
        });

    }
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner, so it resumes, pauses and is destroyed
        // together with this screen.
        super.onResume();
        // admobBottom banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // admobBottom banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Admob banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // --------------------------------------------------------------------
    // Dialog cerrar rutina
    // --------------------------------------------------------------------
    private class DialogCerrarRutina{
        /**
         * Builds and shows the exit dialog inside the constructor; callers create it and discard
         * the reference.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase9ActivityEntreno5, shows the interstitial to non-subscribers
                    // by the same monthly-key rule as the banner, marks the exercise canceled and
                    // finishes this screen.
                    startActivity(new Intent(getApplicationContext(),Clase9ActivityEntreno5.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //user has subscribed
                        //hacer algo si el usuario es suscriptor
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //hacer algo si el usuario es suscriptor
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //hacer algo si el usuario es suscriptor
                            }
                        }
                    }
                    else {
                        //user has NO subscribed (puede hacer algo si no es usuario de pago)
                        mInterstitialAd.show(); //muestro el interstitial
                    }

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
            // Mostrar el cuadro de diálogo
            dialog.show();
        }
    }
}
