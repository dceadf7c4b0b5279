/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * loaded from assets, counts down 40 seconds with a number and a progress bar, then plays a
 * whistle, speaks the next exercise and opens P2. Pause, info, share, close and back all stop the
 * GIF and set isPaused, which the running countdown checks on each tick so that it cancels itself;
 * continue starts a new countdown from timeRemaining. timerGeneration tags each countdown so that
 * only the newest one may update the screen or finish the exercise. Voice and whistle follow flags
 * in the default preferences, while subscription flags in a separate preference file decide
 * whether the bottom banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private TTSManager ttsManager= null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it; a screen
     * the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Milliseconds left in the countdown, copied from each live tick; the continue button starts
     * its new countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Bumped on every continue press. Each countdown keeps the value it started with and stops
     * ticking, and skips onFinish, once the two no longer match.
     */
    private int timerGeneration = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is used both for the first countdown and as the progress
     * divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as the test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Subscriptions settings
    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never saved reads as false, so the user counts as not subscribed and ads
        // are shown.
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes the change synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any of the findViewById calls below.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Button Info
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);
        ImageView  clase_image= (ImageView) findViewById(R.id.image);
        ImageView  ejer1_image= (ImageView) findViewById(R.id.ejer1);
        TextView clase_titulo = findViewById(R.id.titulo);
        clase_image.setImageResource(R.drawable.clases_01);
        clase_titulo.setText(ejercicioName);
        //Agregamos el gif al layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from the app's assets. If the asset cannot be
            // opened, the IOException is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =  ejercicioVideo;
        ejer1_image.setImageResource(R.drawable.ic_tool_8);
        //Info
        LinearLayout info=(LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, the screen does not resume by itself afterwards, and the user must press
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif stop
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M1.this.startActivity(intent);
            }
        });
        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40, so the first countdown runs 40 seconds.
        duration = Integer.parseInt("40");

        //----------------------------------------------
        //Info
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif stop
                gifImageView.stopAnimation();
                isPaused = true;
                // Shows a dialog from another class; the countdown stays paused until continue is
                // pressed.
                new DC1ActM1(M1.this);
            }
        });
        //----------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true the banner is hidden, and the nested
        // checks can only hide it again; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //----------------------------------------------
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif play
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Incrementing makes any earlier countdown stale. For example, after two quick
                // presses the first timer sees generation 1 against timerGeneration 2 on its next
                // tick and cancels.
                final int generation = ++timerGeneration;
                // Ticks every 100 ms, starting from the time left when the previous countdown last
                // ticked.
                new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled || generation != timerGeneration) {
                            cancel();
                        } else {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // Progress is the share of the duration still left on a 0–100 scale.
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50.
                            int i = (int) (millisUntilFinished / (duration * 10)); // calculate progress
                            progressBar.setProgress(i); // update progress
                            timeRemaining = millisUntilFinished; // update time remaining
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Only the newest countdown may move on to the next exercise; a replaced
                        // one must not trigger a second P2 launch.
                        if (generation == timerGeneration) {
                            onCountdownFinish();
                        }
                    }
                }.start();
                //TexToSpeach continuar
                if (sharedPref.getBoolean("voz", true) == true) {
                    String tts1 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate has returned, so the manager exists by then.
                    ttsManager.initQueue(tts1);
                }
            }
        });
        //----------------------------------------------
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif stop
                gifImageView.stopAnimation();
                //TexToSpeach pause
                if (sharedPref.getBoolean("voz", true) == true){
                    String tts2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts2);
                }
                // The running countdown notices this on its next tick and cancels, keeping
                // timeRemaining at the last tick's value.
                isPaused = true;
            }
        });
        //----------------------------------------------
        ImageView buttonIzquierda = (ImageView) findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the reference is not kept.
                DialogCerrarRutina C1ActM1 = new M1.DialogCerrarRutina(M1.this);
                //gif stop
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------------------------------------------
        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running countdown cancels and does not call
                // onCountdownFinish while P2 opens.
                isPaused = true;
                isCanceled = true;
                //SiNext
                if (sharedPref.getBoolean("voz", true) == true){
                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    // The spoken text is the "pausa" string followed directly by the next exercise
                    // name, with no separator added here.
                    String combi = siguiente+ejercicio;
                    ttsManager.initQueue(combi);
                }
                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                // Passing 0, 0 switches to P2 with no transition animation. Unlike
                // onCountdownFinish, this activity is not finished.
                overridePendingTransition(0, 0);
            }
        });
        //----------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina C1ActM1 = new M1.DialogCerrarRutina(M1.this);
                //gif stop
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif stop
                gifImageView.stopAnimation();
                isPaused = true;
                //share
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Shares a plain-text link to the app's store page through the system chooser.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //----------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For example, 40 s × 1000 = 40000 ms for the first countdown.
        long durationMillis = duration * 1000;
        // The first countdown belongs to generation 0 and stops as soon as continue is first
        // pressed.
        final int startGeneration = timerGeneration;
        new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled||startGeneration != timerGeneration){
                    cancel();
                }else {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    int i = (int) (millisUntilFinished / (duration * 10)); // calculate progress
                    progressBar.setProgress(i); // update progress
                    timeRemaining = millisUntilFinished; // update time remaining
                }
            }

            @Override
            public void onFinish() {
                if (startGeneration == timerGeneration) {
                    onCountdownFinish();
                }
            }
        }.start();

        //------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The listener reloads an ad each time one is closed, so a later exit can show another.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Cuando ad cerrado carga uno nuevo
                requestNewInterstitial();
            }
        });
        // The first ad is requested at creation so that it can load while the exercise runs.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the same new-generation
            // countdown and voice prompt are used.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption; a paused or cancelled
        // one is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
        }
        gifImageView.stopAnimation();
    }

//AL FINALIZAR COUNTDOWTIME SALTAR A PANTALLA SGTE
    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left a small positive value.
        progressBar.setProgress(0);
        //ponlo a cero
        //sonidopihtooo
        if (sharedPref.getBoolean("pito", true)==true) {
            SoundPool.playWhistle(getApplicationContext());
        }
      //texttospeach
        if (sharedPref.getBoolean("voz", true)==true) {
            String pausa = getResources().getString(R.string.pausa);
            String ejericio = ejercicioNext;
            String combinacion = pausa+ejericio;
            ttsManager.initQueue(combinacion);
        }
        //pantalla P2
        Intent intent2 = new Intent(M1.this, P2.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from P2 does not return to
        // it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown.
        DialogCerrarRutina C1ActM1 = new M1.DialogCerrarRutina(M1.this);
        //gif pause
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation. Only the exit button leaves the screen; the
         * close and continue buttons only dismiss the dialog and leave the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {
            //Cargar custom dialog
            final Dialog infoi = new Dialog(context);
            infoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, just like the close
            // button.
            infoi.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show through.
            infoi.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            infoi.setContentView(R.layout.dialog_cerrar_rutina);
            //Referenciar objetos del dialog
            ImageView buttonCerrar =(ImageView) infoi.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) infoi.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) infoi.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoi.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM1 before the interstitial is shown and this activity is
                    // finished.
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));
                    // As with the banner, only the monthly flag matters: subscribers skip the
                    // interstitial and everyone else gets show().
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        //mInterstitialAd showAd
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so that its next tick stops it before
                    // finish() runs.
                    isCanceled = true;
                    infoi.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoi.dismiss();
                }
            });
            //Mostrar el dialog
            infoi.show();
        }
    }

//ADMOB Banner
    private void setUpBottomBanner() {
        // Adds the test device to the banner request, then loads it; this runs only for users
        // without the monthly flag.
        final AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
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
        // The banner field is assigned in onCreate before these lifecycle calls, so the null
        // checks only guard against a missing view.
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
    //InterstitialAd ADMOB

    private void requestNewInterstitial() {
        // Used for the first load and again after each closed interstitial, with the same test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
