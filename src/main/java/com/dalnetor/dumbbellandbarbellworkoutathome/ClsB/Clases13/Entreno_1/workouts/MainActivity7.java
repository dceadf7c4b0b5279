/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise GIF and name, counts down
 * from 35 seconds with a text timer and a progress bar, and then moves to the next rest screen.
 * Every button and lifecycle step works through two shared flags, isPaused and isCanceled.
 * Pause-like actions only set a flag, and the running CountDownTimer cancels itself on its next
 * tick. Resuming builds a new timer from timeRemaining, which each tick updates. Subscription keys
 * in the "MyPrfDB" preferences decide whether the banner and the exit interstitial are shown, and
 * the "voz" and "pito" settings decide whether spoken cues and a whistle play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, set to 35 in onCreate. It gives both the total
     * milliseconds and the divisor that scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close and back. A running timer sees it on its next tick
     * and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through restart, next or exit, so that any timer still ticking stops. It
     * also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button uses it as the length of the new
     * timer, so a resume restarts from this point and not from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a timer that was running, so that onStart can resume it. A
     * timer the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";  // para guardar el estado del subs
    /**
     * Mode 0 is Context.MODE_PRIVATE, so these keys are read from a preferences file private to
     * the app, separate from the default settings held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE,0);};
    private SharedPreferences.Editor getPreferenceEditObject() {  SharedPreferences.Editor myobj = getApplicationContext().getSharedPreferences(PREF_FILE,0).edit(); return myobj;}
    /**
     * A key that was never saved reads as false, so a user with no stored subscription counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key)   {return getPreferenceObject().getBoolean(key, false);}
    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {getPreferenceEditObject().putBoolean(key, value).commit();}

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // aqui va su DEVICE_ID

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;  //AJUSTES

    //DetailAct  ******
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before inflating the layout, which every findViewById below
        // depends on.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);setContentView(R.layout.activity_clase_ejercicio_giantset);

        //DetailAct  ******
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.man_m1_7);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts it playing. If the asset cannot be
        // opened, the exception is swallowed and the view shows no animation.
        try { byte[] bytes =
                IOUtils.toByteArray(getAssets().open(ejercicioGif));gifImageView.setBytes(bytes); gifImageView.startAnimation(); }
        catch (IOException e) { }

        // These local copies are what the anonymous info listener captures and sends as extras to
        // the detail screen.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8) ;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v){

                // Setting isPaused before leaving means onStop will not set resumeOnStart. After
                // coming back from the detail screen, the timer stays stopped until the user
                // presses continue.
                MainActivity7.this.gifImageView.stopAnimation(); isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent); // Start a new Activity
            }
        });
        //SOUND AVISO ******
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duracion*********
        duration = Integer.parseInt("35");
        //Info****************
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View v) {
                MainActivity7.this.gifImageView.stopAnimation();
                isPaused = true; // Para el contador**********

                new DialogInfoGiantSet(MainActivity7.this);
            }
        });
        //Anuncio  ******
        mBottomBanner = (  AdView ) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is stored as true. The inner checks only
        // hide it again, so the biyearly and yearly keys never change the result. When the monthly
        // key is false, a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE); //BANNER
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); //BANNER
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); //BANNER
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Iniciar el Contador  ******
        ((ImageView) findViewById(R.id.continuar) ) .setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags comes before the new timer starts; otherwise its first tick
                // would see a stale flag and cancel it at once.
                gifImageView.startAnimation(); isPaused = false;  isCanceled = false;//continuar
                long interval = 100; // 0.1 segundos
                // Resuming starts a fresh timer from the last value a tick stored, after cancelling
                // the previous timer.
                long remainingTime = timeRemaining; // Tiempo restante antes de la pausa
                // Cancelling the previous timer stops two timers from ticking together, writing
                // timeRemaining and both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, interval){ public void onTick(long millisUntilFinished){
                        // The pause button only raises a flag; the timer stops itself on its next
                        // tick, at most one interval later.
                        if (isPaused || isCanceled) {cancel();
                        } else {textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division maps the remaining time to 100..0. For example,
                            // with duration 35 the divisor is 350, so 35000 ms gives 100, 17500
                            // gives 50 and 349 gives 0.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        }
                    }
                    public void onFinish() {onCountdownFinish(); }
                }.start();
                // A missing "voz" setting counts as on, so the spoken cue plays by default.
                if (sharedPref.getBoolean("voz", true)) {
                String str = getResources().getString(R.string.sn_weiter);ttsManager.initQueue(str);  }

            } });

        //Pausar ******
        ((ImageView) findViewById(R.id.pausa) ).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v){
                MainActivity7.this.gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {String str = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(str); }
                isPaused = true; // Para el contador**********
            }
        });
        //Restart ******
        ((ImageView) findViewById(R.id.left)).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v){
                // Both flags are set so the current timer cancels on its next tick and cannot
                // reach onFinish, which would start Pause_8 a second time.
                isPaused = true;isCanceled = true;
                //AJUSTES    *******************************
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;  ttsManager.initQueue(str + str2); }

                // Opens Pause_7 with no transition animation and finishes this screen, so back
                // navigation does not return to a half-run exercise.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent); overridePendingTransition(0, 0); finish();
                };
        });
        //Siguiente
        ((ImageView) findViewById(R.id.right) ) .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v){
                isPaused = true;isCanceled = true;
                //AJUSTES  ******
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioNext;  ttsManager.initQueue(str + str2); }

                // Skipping ahead goes to the same Pause_8 screen that the countdown reaches when
                // it finishes.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent); overridePendingTransition(0, 0); finish();
                  };
            });
        //Cerrab Rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener (new View.OnClickListener() { @Override  public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing here means dismissing it
                // leaves the timer stopped until the user presses continue.
                new DialogCerrarRutina(MainActivity7.this);
                MainActivity7.this.gifImageView.stopAnimation(); isPaused = true;//*Cerrar
            }
        });
        // Compartir ******
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
                MainActivity7.this.gifImageView.stopAnimation();  isPaused = true;//*Share

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Temporizador ------->
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the draining progress runs in the
        // opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech helper is created here, before any listener can run, because every click
        // handler that speaks uses ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, which is the total length of the first timer.
        long totalTime = duration * 1000; // 35 segundos
        long interval = 100; // 0.1 segundos
        // This first timer starts as soon as the screen is created. Its tick and finish logic
        // matches the one rebuilt by the continue button.
        countDownTimer = new CountDownTimer(totalTime, interval){ public void onTick(long millisUntilFinished){
                if (isPaused || isCanceled) { // pausando

                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                }
            }
            public void onFinish() {onCountdownFinish(); }
        }.start();
        // Inicializamos el objeto InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a new interstitial after each close means one is usually ready the next time the
        // exit path calls show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {           // Cuando se cierra la ventana del anuncio, cargar Una nueva.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //Gif play*****
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible again, so the GIF restarts even while
        // the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its whole resume path: it clears the flags, builds
            // a timer from timeRemaining and plays the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // This runs only when the timer was live. Pausing and cancelling it stops the countdown
        // while the screen is hidden, and the flag lets onStart resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        MainActivity7.this.gifImageView.stopAnimation(); isPaused = true;//*Back
    }

    // Dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds a borderless, cancelable dialog with a transparent window background. The close
         * icon and the continue button only dismiss it, so the exercise stays paused.
         */
        private DialogCerrarRutina(Context context) {final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen; the dialog is dismissed and this activity finished
                    // at the end.
                    Intent upIntent = new Intent(getApplicationContext(),Clase13ActivityEntreno1.class); //>>IR AL VIEW PROGRAMAR*******
                    startActivity(upIntent);
                    //PRUEBAS ADS ******
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops any timer still ticking, so it cannot reach onFinish after
                    // this screen is gone.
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
            dialog.show();
        }
    }


    /**
     * Called when a timer's onFinish runs. It empties the bar, plays the whistle and then the
     * spoken cue when their settings allow, and hands over to Pause_8.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        //Aqui esta la parada
        //SOUND   ******
        if (sharedPref.getBoolean("pito", true)) {
            // A missing "pito" setting counts as on, so the whistle plays by default.
            SoundPool.playWhistle(getApplicationContext());
        }
        //AJUSTES    *******************************
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext; ttsManager.initQueue(str + str2); }

        // Finishing right after starting Pause_8 removes this exercise from the back stack.
        startActivity(new Intent(this, Pause_8.class)); overridePendingTransition(0, 0); finish();

    }
    // Inicializar el BottomBanner
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
        // The listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest); // Cargamos la solicitud en el BottomBanner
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
        // The banner is only resumed, paused and destroyed here, and these calls follow the
        // activity lifecycle. The null check covers a callback that arrives before onCreate
        // assigned the view.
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

    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner. It is called once from onCreate and
        // again after each ad closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest); // Cargamos la solicitud en el intersticial
    }

}
