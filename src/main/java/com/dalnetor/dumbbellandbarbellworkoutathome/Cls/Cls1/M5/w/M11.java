/*
 * Runs one timed exercise screen: it shows the exercise name, a gif loaded from assets and a
 * 40-second countdown that redraws the seconds and progress bar every 100 ms, with optional spoken
 * cues and a whistle. The flags isPaused and isCanceled are the state every control writes and
 * both timer bodies read; a running timer cancels itself on its next tick once either is set, and
 * the continue button builds a fresh timer from timeRemaining. When the countdown ends, or the
 * user taps forward, the screen opens P12 and finishes; back opens P11. Subscription flags in a
 * private preferences file decide whether the bottom banner loads and whether an interstitial
 * appears on leaving through the exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Default preferences: the "voz" key switches spoken cues and "pito" the whistle, and both
     * count as on when absent.
     */
    private SharedPreferences sharedPref;
    //temporizador
    private int duration;
    /**
     * Set by pause, info, share, close, back and exit; checked on every tick, so a running timer
     * stops within one 100 ms interval of it being set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving or the exit dialog quits; like isPaused it is cleared only by
     * the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countdownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it without overriding
     * a pause the user chose.
     */
    private boolean resumeOnStart = false;
    //ad mod
    private AdView mBottomBanner;
    //ad mod interstitial
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private file holding subscription flags, separate from the default preferences used for the
     * voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //Strings
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    //subs preference
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for an id never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the flag is stored when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Strings Del ejercicio
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "z44.gif";
        ejercicioVideo ="47MsLuknI1w";
        // Name of the following exercise, spoken when the screen advances to P12.
        ejercicioNext =getResources().getString(R.string.z48);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);
        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);
        //este gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView; if it can't be read the exception is
        // swallowed and the screen runs without animation.
        try {
            byte[] fileBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(fileBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageInfo = findViewById(R.id.ejer11);
        imageInfo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout clase_info =  findViewById(R.id.info);
        // Pauses gif and timer before opening the detail screen with title, description, gif and
        // video extras.
        clase_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //preferencia sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //tiempo // en segundos
        duration = Integer.parseInt("40"); // Tiempo en segundos / cambiar numero


        //boton dialog informacion
        final ImageView info = findViewById(R.id.buttonInfoClases);
        // Pauses gif and timer before the info dialog; nothing here resumes them, so the user must
        // tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM5(M11.this);
            }
        });
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when set the banner is hidden whatever the other two
        // flags hold, otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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
        //boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Calculate the time remaining
                long timeRemainingInMillis = timeRemaining;
                // Create a new CountDownTimer for the remaining time
                if (countdownTimer != null) {
                    // Stops any timer still scheduled, so repeated presses do not leave two timers
                    // running.
                    countdownTimer.cancel();
                }
                // Same tick logic as the first timer, started from the saved time; paused at 23400
                // ms, it resumes showing 23 and progress 58.
                countdownTimer = new CountDownTimer(timeRemainingInMillis, 100 /* interval */) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50, and the value falls to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops the timer from inside its own callback once paused or
                            // canceled; timeRemaining keeps the last running value.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countdownTimer.start();
                // Listeners run only after onCreate returns, by which time ttsManager has been
                // created further down.
                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        //boton pausar
        ImageView boton_pausa = findViewById(R.id.pausa);
        // Only sets the flag; the timer cancels itself on its next tick while the gif stops at
        // once.
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        //boton atras
        ImageView boton_atras = findViewById(R.id.left);
        boton_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer on its next tick, so it cannot finish and open
                // P12 after this screen has moved to P11.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String siguiente = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Speaks the pausa string followed by this exercise's name before replacing
                    // the screen with P11 without a transition.
                    ttsManager.initQueue(siguiente + nombre);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //boton siguiente
        ImageView boton_adelante = findViewById(R.id.right);
        // Like back, but speaks the next exercise's name and goes to P12, the same destination as
        // a finished countdown.
        boton_adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String siguiente = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(siguiente + nombre);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //boton salir
        final ImageView closebtn = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; the dialog's continue choice only dismisses it.
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new M11.DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //boton share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first because the system chooser covers the screen; a fixed plain-text
                // string is shared.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction the falling progress value is drawn in.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //iniciar voz programa TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Total duration in milliseconds
        int maxProgress = duration * 1000;
        // Create a new CountDownTimer with the specified duration and a 100-millisecond interval
        countdownTimer = new CountDownTimer(maxProgress, 100 /* interval */) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };
        countdownTimer.start();
        //ad mod interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    //Restore Gif
    @Override
    protected void onStart() {
        // Restarts the gif on every return to the foreground. A countdown paused by onStop resumes;
        // one the user paused stays paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so resuming restarts from timeRemaining and plays the
            // resume cue as if tapped.
            findViewById(R.id.continuar).performClick();
        }
    }
    //Fin Gif
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels at once instead of waiting for the next tick, and sets isPaused so a tick
        // already queued also stops.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countdownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same exit dialog as the close button and
        // pauses.
        new M11.DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * End of both timers: zeros the bar, plays the whistle and speaks the next name if enabled,
     * then moves to P12 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(siguiente + nombre);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // Banner request marked with the test device id; made only when the monthly flag is off.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    //ad mod banner
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused with the activity even when a subscription has
            // hidden it.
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
    /** Destroy. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //ad mod interstitial
    private void requestNewInterstitial() {
        // Called at start and from onAdClosed, so each shown interstitial is followed by a new
        // load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //clase que muestra el dialogo salir de clases
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Buttons
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            //set button listener
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens C1ActM5 first, then shows the interstitial over it unless the monthly
                    // flag is set, whatever the other two flags hold.
                    Intent intent = new Intent(getApplicationContext(), C1ActM5.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Stops the timer on its next tick so it cannot open P12 after this screen has
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until the continue button is
                    // tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
