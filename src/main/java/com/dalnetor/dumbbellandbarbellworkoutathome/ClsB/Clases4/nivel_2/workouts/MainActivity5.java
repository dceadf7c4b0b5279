/*
 * Runs one timed 35-second superset exercise: onCreate loads the exercise texts and asset GIF,
 * wires every button, and starts a countdown that drives the seconds text and progress bar. The
 * isPaused and isCanceled flags are shared by all handlers and by every timer instance. Setting
 * either flag makes the running timer cancel itself on its next tick, while timeRemaining keeps
 * the last running value so Continuar can build a fresh timer from it. When the countdown ends the
 * screen whistles and speaks per the default preferences, opens Pause_6 and finishes; the arrows
 * jump to Pause_5 or Pause_6 the same way. onStop and onStart pause and auto-resume a running
 * timer, and ads are set up only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Default preferences, read for the "voz" spoken-cue and "pito" whistle switches, both treated
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of a separate preferences file that holds the subscription flags, distinct from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the timer ends or the right arrow is used.
     */
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in whole seconds; it also sets the progress scale used in the tick handlers.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Opens the subscription preference file in private mode (0) on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is stored by the time this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * A true value makes the running timer cancel itself on its next tick; Continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a tick that still arrives cancels the timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Cargar ejercicio
        ejercicioName = getResources().getString(R.string.barra_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_4);
        // Asset path, read in full below and also passed to the detail screen.
        ejercicioGif = "barra_m7_4.gif";
        // Identifier handed to the detail screen as the "video" extra.
        ejercicioVideo = "Cav2_2N9-d8";
        ejercicioNext = getResources().getString(R.string.barra_m7_19);

        ImageView iG = (ImageView) findViewById(R.id.image);
        iG.setImageResource(R.drawable.clases_b_04);

        TextView eN = (TextView) findViewById(R.id.titulo);
        eN.setText(ejercicioName);

        //Cargar Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The whole GIF is read into memory because GifImageView takes a byte array; on
            // IOException the view gets no animation and setup continues.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView eQ = (ImageView) findViewById(R.id.ejer5);
        eQ.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll = (LinearLayout) this.findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping and pausing before opening details means the timer cancels on its next
                // tick; since isPaused is already true, onStop will not set resumeOnStart, so
                // after returning the user resumes with Continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent Maleta_03 = new Intent(MainActivity5.this, DetailActCls.class);

                Maleta_03.putExtra("titulo",titulo);
                Maleta_03.putExtra("desc",desc);
                Maleta_03.putExtra("gif",gif);
                Maleta_03.putExtra("video",video);

                startActivity(Maleta_03);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timer = ("35");
        // "35" parses to 35 seconds, which gives the 35000 ms first countdown below.
        duration = Integer.parseInt(timer);

        //boton Informacion

        ImageView boton010=(ImageView)findViewById(R.id.buttonInfoClases);

        boton010.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(MainActivity5.this);
            }
        });

        //Banner de Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; only when it is false is a
        // banner request made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View .GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View .GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View .GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Continuar
        ImageView buttonContinuar=(ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded time; for example, pausing with 20400 ms left
                // gives a new 20400 ms timer whose first tick shows "20".
                long totalTime = timeRemaining;

                // Cancelling the old timer keeps two timers from both writing to the views and
                // both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this only runs on a click,
                    // after onCreate has finished.
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pausa
        ImageView buttonPausa=(ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The pause takes hold on the timer's next tick, up to 100 ms later, when it
                // cancels itself; timeRemaining then holds the value Continuar resumes from.
                isPaused = true;
            }
        });

        //Left

        ImageView buttonLeft=(ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so a tick that arrives before finish
                // cancels the timer instead of updating views.
                isPaused = true;
                isCanceled = true;

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioProximo = ejercicioName;
                    // Announces this exercise's own name, whereas the right arrow and the timer's
                    // end announce ejercicioNext.
                    ttsManager.initQueue(text + ejercicioProximo);
                }

                Intent Intent_7_2 = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(Intent_7_2);
                // Zero animations make the switch to the pause screen instant; finish removes this
                // screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right

        ImageView buttonRight=(ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioProximo = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioProximo);
                }

                // Same path as the timer's natural end in onCountdownFinish, minus the whistle.
                Intent Intent_7_2 = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(Intent_7_2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Close
        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Constructing DialogCerrarRutina builds and shows the close dialog at once; the
                // exercise stays paused until Continuar, even if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity5.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Compartir
        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share sheet with the store listing address; pausing first keeps the
                // countdown from running out while the chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first countdown starts, so onCountdownFinish and the button handlers
        // find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long totalTime = duration * 1000;

        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Scales remaining time so the start reads 100: duration*10 = 350, so 35000 ms
                    // gives 100, 17500 gives 50, and anything under 350 gives 0; the seconds text
                    // truncates, so 34950 ms shows "34".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        final Context context = getApplicationContext();

        //Admob InterstitialAd
        mInterstitialAd = new InterstitialAd(context);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean loaded = mInterstitialAd.isLoaded();

// Prepare an Interstitial Ad Listener

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {

                // Loading a new ad after each close keeps one ready for the next Salir press.
                requestNewInterstitial();
            }
        });

// Load ads into Interstitial Ads

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including at first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continuar handler, so the timer is rebuilt from timeRemaining
            // exactly as after a manual press, spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for auto-resume; one the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving; the activity finishes only
        // through Salir or moving on to a pause screen.
        DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity5.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is zeroed here because the last tick can leave it above 0.
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voice = sharedPref.getBoolean("voz", true);
        if (voice) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioProximo = ejercicioNext;
            ttsManager.initQueue(text + ejercicioProximo);
        }

        // Same exit as the right arrow: the pause screen opens without animation and this activity
        // finishes.
        Intent Intent_7_2 = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(Intent_7_2);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner de Admob

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The view shown at the bottom of the screen.
     */

    private AdView mBottomBanner;

    /**
     * Configure and load the bottom banner ad.
     */

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener of the AdView.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls; forwarding resume, pause and destroy keeps
        // the AdView's work tied to the activity's state.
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

    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // Builds a fresh request on each call, made once from onCreate and again after every
        // interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Wraps a one-off dialog: all setup happens in the constructor, which shows the dialog before
     * returning.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context)  {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like Cerrar and Continuar do,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Salir returns to the Clase4ActivityNivel_2 level screen before the
                    // interstitial check below.
                    Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_2.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{

                        // Reached only when the monthly flag is false.
                        mInterstitialAd.show();

                    }

                    // Marks the exercise as left, so a late tick cancels the timer instead of
                    // touching views of the finishing activity.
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

}
