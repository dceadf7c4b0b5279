/*
 * Runs a 60-second rest countdown between two exercises, showing the coming exercise's title and
 * looping GIF, then opens the next exercise screen when time runs out. A helper CountDownTimer
 * drives the on-screen seconds and the progress bar. Pausing only sets shared flags that the timer
 * reads on its next tick, after which it cancels itself; resuming builds a fresh timer from the
 * last ticked remaining time. onStop and onStart pause and resume through the same flags.
 * Subscription flags in a private preference file decide whether ads appear, while default
 * preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Read on every tick of whichever timer is running: once true, that timer cancels itself on
     * its next tick, so the countdown halts within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it makes the timer cancel on its next
     * tick, and onStop then skips its auto-resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a tick displayed; a resume restarts counting from here, so it can
     * trail the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Private file (mode 0) holding the subscription booleans, kept apart from the default
     * preferences that hold the "pito" and "voz" switches.
     */
    public final static String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String title) {
        return getPreferenceObject().getBoolean(title, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String title, boolean value) {
        getPreferenceEditObject().putBoolean(title, value).commit();
    }
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource; ejercicio0Name is the one spoken by the
        // left button, ejercicioName by finishing and the right button.
        ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        // The GIF name is an asset path read below; the GIF, video id, title and description are
        // also handed to the detail screen.
        ejercicioGif= "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        TextView tvTituloNextEjercicio = findViewById(R.id.titulo);
        tvTituloNextEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the view simply shows no
        // animation while the countdown carries on.
        try {
            byte[] imagev = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imagev);
            gifImageView.startAnimation();
        } catch (IOException exp) {
        }

        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop sees isPaused and does not
                // mark an auto-resume, so the countdown stays stopped on return until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // deshabilitar los anuncios si ya ha comprado los anuncios por suscripción
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is set the banner is hidden whatever
        // the other flags hold, and when it is not the banner is requested.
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

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, giving duraMilis of 60000 below.
        duration = Integer.parseInt("60");
        progressBar =  findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duraMilis = duration*1000;

        // Ticks every 100 ms; each tick checks the pause and cancel flags before touching the
        // views.
        countDownTimer = new CountDownTimer(duraMilis,100){
            public void onTick(long millisUntilFinished){
                if (isPaused) {
                    cancel();
                } else {
                    if (isCanceled){
                        cancel();
                    }
                    else {
                        // Integer division floors the display, so 59999 ms shows as 59.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration*10 maps the remaining time onto 0 to 100: 60000/600
                        // is 100, 30000/600 is 50 and 599/600 is 0; the bar is rotated 180
                        // degrees, so it drains in the other direction.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }
            }
            // On completion it whistles and speaks the coming exercise if those settings are on
            // (both default to true), then opens MainActivity8 without a transition;
            // finishAffinity closes this screen together with the activities beneath it in the
            // task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

//        llamar cuadro de dialogo para info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructing the helper is needed here; no reference to it is kept.
                DialogInfoClase9Entreno4 dialogInfo = new DialogInfoClase9Entreno4(Pause_8.this);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // The dialog's constructor shows it; the timer stops at its next tick while the
                // dialog is open and only the continue button restarts it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Announces the resume aloud when voice cues are enabled.
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags here is what lets the new timer tick; any earlier timer is
                // cancelled below.
                isCanceled = false;

                // Resumes from the last ticked value: paused at 42300 ms, the new timer starts at
                // 42300, showing 42 and a progress of 70.
                long duraMilis = timeRemaining;

                // Cancelling any earlier timer first keeps two timers from ticking together and
                // both firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duraMilis,100){
                    public void onTick(long millisUntilFinished){
                        if (isPaused) {
                            cancel();
                        } else {
                            if (isCanceled){
                                cancel();
                            }
                            else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Stops the GIF and raises the flag; the running timer cancels itself on its next
                // tick, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Raising both flags stops the countdown for good; unlike onFinish, finish closes
                // only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // The left button opens MainActivity7, while the right button and the countdown's
                // end both open MainActivity8.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Prepare an intersticial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh interstitial ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Start loading the ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button, so it also speaks the resume phrase when
            // voice cues are on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for auto-resume; one the user paused stays
        // paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, back never leaves directly; it opens the close dialog and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructor-only helper that builds and shows the exit dialog; the close icon and the
     * continue button just dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context thisContext) {
            final Dialog dialog = new Dialog(thisContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens the routine screen and shows an interstitial unless the
                    // monthly flag is set; this activity and the dialog are then closed.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));

                    // The interstitial is shown only when the monthly flag is not set; the nested
                    // checks for the other flags lead to no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so that onStop, which runs once the screen
                    // closes, records no auto-resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /* Request a new interstitial ad */
    private void requestNewInterstitial() {

        // Each call builds a new request with the test device and starts a fresh interstitial
        // load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Loads the banner; the listener's callbacks below take no action.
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses with the screen and releases
        // its resources on destroy.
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
}
