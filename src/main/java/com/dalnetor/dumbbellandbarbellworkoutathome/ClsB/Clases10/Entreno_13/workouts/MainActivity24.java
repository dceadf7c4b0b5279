/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar, voice cues and a whistle.
 * Pause, continue, info and close controls share the isPaused and isCanceled flags, which the
 * running CountDownTimer checks on each tick to stop itself. Continue builds a new timer from
 * timeRemaining, the last value a tick saved. The left arrow opens Pause_24, the close dialog
 * returns to Clase10ActivityEntreno13, and subscription flags in a private preferences file decide
 * whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

      /**
       * Holds the countdown state for the screen. onCreate must run to its end before any listener
       * fires, since the listeners use progressBar, textView and ttsManager, which are assigned
       * near its end.
       */
      public class MainActivity24 extends AppCompatActivity    {

    private AdView mBottomBanner;
    /**
     * Passed to every AdRequest built here through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every caller
        // reads the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns whether the item with this id is marked purchased; an id never saved reads as false,
     * so ads show by default.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously and blocks the calling thread until the file is written.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; the active timer cancels itself on
     * its next tick while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer that is still ticking stops as well.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 35 in onCreate; it also scales the progress value.
     */
    private int duration;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        ejercicioGif = "barra_m2_4.gif";
        ejercicioVideo = "lnQN-X_h2qE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            String ejercicioGif2 = ejercicioGif;
            // Reads the whole GIF asset into memory; if the asset cannot be opened the exception
            // is dropped and the screen runs with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif2));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//hace que el Gif deje de reproducirse
                sharedPref= PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);  //recibe archivo de preferencias
                isPaused = true;

                // Sends the exercise details to DetailActCls under the keys titulo, desc, gif and
                // video. isPaused is still true on return, so the countdown stays stopped until
                // continue is pressed.
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        ImageView imageView2 = (ImageView) findViewById(R.id.ejer24);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);  //recibe archivo de preferencias
        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//hace que el Gif deje de reproducirse
                isPaused = true;
                 new DialogInfoSuperSet(MainActivity24.this);
            }
        });
        // init Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; a banner is requested only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);                //cuota
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

// Boton continuar: reanuda la cuenta atras desde el tiempo restante
        ImageView boton = (ImageView) findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the saved remaining time, e.g. a pause at 20400 ms left resumes with
                // a 20400 ms countdown. The old timer is cancelled first so two timers never tick
                // at once.
                long ms = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(ms, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel stop the timer through flags: it cancels itself on the
                        // next tick after either is set, so up to 100 ms can pass first.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is 350 for 35 s, so 35000 ms gives 100 and 17500 ms
                            // gives 50; the value falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // voz defaults to true, so cues are spoken unless that setting was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(msg);
                }
            }
        });


// add pausa button listener
        ImageView boton2 = (ImageView) findViewById(R.id.pausa);
        boton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // The timer is not cancelled here; it stops itself on its next tick, and
                // timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });



        ImageView boton3 = (ImageView) findViewById(R.id.left);
        boton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer stops. finish removes this screen, so going back
                // from Pause_24 does not return to it.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioName;
                    ttsManager.initQueue(msg + msg2);
                }
                Intent i = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(i);
                // Zero for both animations makes the switch to Pause_24 instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView boton4 = (ImageView) findViewById(R.id.right);
        // This screen has no forward control, so the right arrow is hidden.
        boton4.setVisibility(View.GONE);


        // add close button listener
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog shows at once; setting isPaused keeps the countdown stopped while the
                // user decides.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();//hace que el Gif deje de reproducirse
                isPaused = true;
            }
        });


        // add share button listener
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();//hace que el Gif deje de reproducirse
                isPaused = true;
                String dat= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, dat);
                // The chooser lets the user pick which app receives the shared text.
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and empty from the opposite side.
        progressBar.setRotation(180);
        textView =(TextView)findViewById(R.id.timer);
        // Created here, before any click handler can run, because clicks are only delivered after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms; this first timer uses the same tick and finish logic as the one
        // the continue button builds.
        long ms = duration*1000;

        // Timer for countdown
        countDownTimer = new CountDownTimer(ms, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // init Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so the next exit has one ready.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the user first leaves through the dialog.
        requestNewInterstitial();
    }




    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible; the countdown flags are not
        // touched.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();//hace que el Gif deje de reproducirse
        isPaused = true;

    }


    // call to make Whistle onCountdown Finish
    private void onCountdownFinish() {
        // Shows the end state with an empty bar, the end text and a stopped GIF, then plays the
        // whistle and voice cue if pito and voz allow, both defaulting to true.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.end);
            ttsManager.initQueue(msg);
        }
    }


    // init Ad
    private void requestNewInterstitial() {
        // Each load builds a new request with the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        // BotBanner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading starts here; the listener's handlers are empty, so the banner's events trigger
        // nothing in this screen.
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
     * Confirm dialog that is built and shown from its constructor, so creating an instance is all
     * a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a touch outside closes it too; like the close and
            // continue buttons this leaves isPaused true.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list, then shows an interstitial only to users with no
                    // subscription flag set, before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));


                    if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
                        // Cuotas by user pay for sub monthly
                        // no hace anuncio
                    } else if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                        // Cuotas by user pay for sub biyearly
                        // no hace anuncio
                    } else if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                        // Cuotas by user pay for sub yearly
                        // no hace anuncio
                    }
                    else {
                        //Muestra anuncio
                        mInterstitialAd.show();
                    }

                    // Lets a timer that is still ticking cancel itself on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays stopped until the screen's continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // BottomBanner methods to be called
    @Override
    public void onResume() {
        super.onResume();
        // The banner reference is set in onCreate even when hidden, so it is resumed and paused
        // with the activity either way.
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
        // Cancelling here keeps ticks and onFinish from updating views or speaking after the
        // activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
