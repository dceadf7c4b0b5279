/*
 * Runs a 60-second countdown before a fixed exercise, then opens MainActivity14. onCreate loads
 * the exercise's title, description and asset GIF, builds a CountDownTimer whose ticks update a
 * text and a progress bar, and wires the screen's buttons. Pause, info, share, close and back only
 * set isPaused, which the next tick turns into cancel(). The continue button builds a fresh timer
 * from timeRemaining, and onStop and onStart reuse that same pause and continue path when the
 * screen is left. Subscription flags kept in a private preference file decide whether the bottom
 * banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The previous and next arrows lead to MainActivity13 and MainActivity14, and the exit dialog
 * leads to Clase6ActivityNivel_1.
 */
public class Pause_14 extends AppCompatActivity {

    ////AD////
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ////AD////
    private GifImageView gifImageView;
    /**
     * Driven by the timer ticks and rotated 180 degrees in onCreate, so it drains in the opposite
     * direction from the default.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The default shared preferences, read for the "pito" (whistle) and "voz" (spoken text)
     * switches, both treated as on when missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the first timer's start value and scales every progress
     * value.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken when the user goes back to MainActivity13. ejercicioName is the
     * title, is spoken when the count ends, and is passed with the other three to the detail
     * screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif;
    /**
     * Created and initialised in onCreate; every spoken prompt in this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every pausing action; a tick that sees it set cancels its timer instead of updating
     * the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows or exit), so onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a running tick recorded; the continue button restarts from here. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each resume; the old instance is cancelled first so two timers never tick
     * together.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Preference file holding the subscription flags, separate from the default preferences used
     * for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit() writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation does not recreate the activity and restart the count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name= getResources().getString(R.string.man_m9_8);
        ejercicioName = getResources().getString(R.string.man_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_8);
        ejercicioGif = "man_m9_8.gif";
        ejercicioVideo = "mHP-xpV4-7M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On an IOException the animation is not started; the screen still works without it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioDrawable = (ImageView) findViewById(R.id.image);
        ejercicioDrawable.setImageResource(R.drawable.clases_b_06);

//detalle ejercicio!!!!

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Stops the GIF and pauses the count before opening the detail screen. Nothing here
        // resumes it, so the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        ////AD////
        ////Banner Ad
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state again. When it is false the banner is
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
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so the first timer runs 60 × 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long initialCountDown = (duration * 1000);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the count and the GIF before showing the info dialog.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                DialogInfoWeider classActivity= new DialogInfoWeider(Pause_14.this);
            }


        });


        // The 100 interval gives frequent ticks. The seconds text is whole-second division (59900
        // ms shows 59), and progress is ms/(duration*10): 60000/600 = 100 at the start, 30000/600
        // = 50 halfway.
        countDownTimer = new CountDownTimer(initialCountDown, 100) {
            @Override
            public void onTick(long milliSecUntilFinished) {

                // Pausing works through this check. The button handlers only set flags, and the
                // timer stops itself here on its next tick, leaving timeRemaining at the last
                // running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(milliSecUntilFinished / 1000));
                    int progres=(int) (milliSecUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = milliSecUntilFinished;

                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // At the end, plays the whistle and speaks the exercise name according to the
                // preferences, empties the bar, and moves on to the workout screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so back from MainActivity14 does not return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();
        // cerrar entrenamiento
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);

        // Opens the exit dialog and pauses. Dismissing the dialog does not resume; only the
        // continue button does.
        buttonClose.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
            Pause_14.DialogCerrarRutina cuadroDialogo = new Pause_14.DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });

        // compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the count first, because the chooser takes the user away from the
                // screen.
                isPaused= true;

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlus = (ImageView)findViewById(R.id.continuar);
        // Also triggered by onStart through performClick, so a return from the background speaks
        // the same resume prompt as a tap.
        buttonPlus.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick. For example, a pause at 42300 ms restarts a
                // timer of 42300 ms. If no tick has run yet, this is 0.
                long initialCountDown = timeRemaining - 0;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so a resumed bar
                // continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(initialCountDown, 100) {


                    @Override
                    public void onTick(long milliSecUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milliSecUntilFinished / 1000));
                            progressBar.setProgress((int) (milliSecUntilFinished / (duration*10)));
                            timeRemaining = milliSecUntilFinished;


                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre=ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same end-of-count steps as the first timer.
                        finishAffinity();}
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {


                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, so the
                // display can change once more before it stops.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before finish() keeps onStop from arming resumeOnStart for
                // this leaving screen.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the count and goes straight to the workout screen, speaking
                // its name as onFinish would but without the whistle.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////AD//////
        //full banner
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Read right after creation, before any load request has been made.
        boolean adLoaded=mInterstitialAd.isLoaded();

        // Requests a new ad whenever one is closed, so the next exit can show a fresh one.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //////AD/////
    }
    @Override
    protected void onStart() {super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its restart logic instead of duplicating it.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {super.onStop(); gifImageView.stopAnimation();
        // A count that was already paused or cancelled is left as it is, so returning does not
        // resume something the user had stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog and pauses the count.
        DialogCerrarRutina cuadroDialogo = new Pause_14.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused= true;
    }
//DIALOGO SALIR DE LA RUTINA!!!!!
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button both only dismiss the dialog, leaving the
            // count paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            // Goes to the class screen and, for a user whose monthly flag is not set, shows the
            // interstitial. It then marks the count as cancelled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Started with the application context rather than the activity.
                    Intent intent=new Intent(getApplicationContext(), Clase6ActivityNivel_1.class);

                    startActivity(intent);

                    /////AD/////
                    //full banner
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{

                        // Calls show() with no isLoaded() check.
                        mInterstitialAd.show();
                    }
                    isCanceled= true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /////AD/////
    //full banner
    private void requestNewInterstitial() {
        // Built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //banner ad
    private void setUpBottomBanner() {
        // Shares DEVICE_ID as its test device with the interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice(DEVICE_ID)
                .build();
        // Loaded before the listener is attached; both callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed with the activity, and destroyed in onDestroy. The null
        // checks cover a banner that was not found.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
