/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise title and a GIF loaded
 * from assets, then opens MainActivity6 when time runs out. Pausing works through flags: buttons
 * and lifecycle callbacks set isPaused or isCanceled, and the running timer cancels itself on its
 * next tick. The continue button starts a fresh timer from timeRemaining, the last value a running
 * tick stored. onStop pauses a running countdown and sets resumeOnStart, so onStart resumes it by
 * replaying the continue click. Subscription flags in a separate preference file decide whether
 * the banner and the exit interstitial appear, and the default preferences switch the whistle and
 * spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The listeners all share isPaused, isCanceled, timeRemaining and the current countDownTimer, so
 * any new handler that should stop the countdown must set one of the flags.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to both ad requests built here through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the PREF_FILE store in private mode (0) through the application context, so the result
     * does not depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns a new editor on each call; callers chain their put and commit on it directly.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by its product id; an id never saved reads as false, so ads are
     * shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously on the calling thread; its boolean result is not used here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Name of the file holding the subscription flags, kept apart from the default preferences
     * read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default preferences, read only for the "pito" and "voz" switches, both treated as on when
     * unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the base of the progress divisor in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * it. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken by the left button; here it holds the same string resource as ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and restart the countdown at full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name =  getResources().getString(R.string.barra_m2_12);

        ejercicioName =  getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is caught and the view is left without
        // animation, while the rest of the screen still loads.
        try
        {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){
        }

        ImageView Ejer6 = findViewById(R.id.ejer6);
        Ejer6.setImageResource(R.drawable.ic_ejercicios);
        Ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The countdown stays paused after returning from the detail screen, because
                // onStop sees isPaused already set and does not arm resumeOnStart; the user must
                // press continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo",titulo );
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is set the banner is hidden and no ad is
        // requested, whatever the biyearly and yearly flags hold; otherwise the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so length below comes to 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int before widening to long; 60 gives 60000.
        long length = duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Only the constructor is called and the instance is not kept; the countdown is
                // already flagged paused.
                final DialogInfoClase9Entreno6 dialogo2 = new DialogInfoClase9Entreno6(Pause_6.this);

            }
        });

        // The interval argument is 100 ms. A tick that sees isPaused or isCanceled cancels this
        // timer instead of updating, so timeRemaining keeps the value from the last running tick.
        countDownTimer = new CountDownTimer(length, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Alle 100 millisek
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The text shows whole seconds rounded down (59999 ms shows 59). Dividing by
                    // duration * 10, which is 600, turns the remaining time into a percentage of
                    // the full length: 60000 ms gives 100, 30000 ms gives 50, and anything under
                    // 600 ms gives 0.
                    int seconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(seconds);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            // At the end, the whistle and the spoken exercise name play when they are enabled, and
            // the bar is cleared before leaving.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, unlike the plain finish() used by left and right.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose= findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing DialogCerrarRutina shows it. The countdown is flagged paused and
                // stays paused if the dialog is only dismissed.
                final DialogCerrarRutina dialogo2 = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Sharing pauses the countdown the same way, so it does not run out while the
                // chooser is open.
                isPaused = true;

                Intent Shareintent = new Intent(Intent.ACTION_SEND);
                Shareintent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome";
                Shareintent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(Shareintent, "Share with"));

            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Resuming speaks the resume cue before restarting the animation and the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }

                gifImageView.startAnimation();

                isPaused = false;

                // Both flags are cleared so the new timer's ticks update the screen instead of
                // cancelling.
                isCanceled = false;

                // The countdown resumes from the stored tick value: paused at 42350 ms, the new
                // timer starts at 42350 ms and shows 42. If no tick has run yet, this is 0.
                long length = timeRemaining;

                // The paused timer is cancelled first, so this one takes over the countdown from
                // the saved remaining time.
                if (countDownTimer != null) {
                    // Cancelling first means pressing continuar while the countdown is still
                    // running does not leave two timers updating the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. It replaces countDownTimer, so
                // onStop and later presses cancel this one.
                countDownTimer = new CountDownTimer(length, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Alle 100 millisek

                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            int seconds = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(seconds);

                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Pausing only sets the flag; the timer cancels itself on its next tick, about 100
                // ms later at most.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(speakString);
                }

            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;

                // Setting isCanceled as well makes the running timer cancel itself, and onStop
                // does not arm a resume for a screen that is closing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }

                // Goes to MainActivity5 and finishes only this activity.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                // Leaves the rest early for MainActivity6, the same screen onFinish opens.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        // The interstitial is created once and reloaded after each close, so it can be ready for
        // the exit path in DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready before the user leaves.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        // This also runs right after onCreate, when resumeOnStart is still false, so then only the
        // GIF starts. After an onStop that interrupted a running countdown, replaying the continue
        // click restarts it from timeRemaining and speaks the resume cue if it is enabled.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Only a running countdown is cancelled and marked for resume; one the user paused stays
        // paused when the activity returns.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen: without a call to super, it only pauses the countdown
        // and shows the close dialog.
        final DialogCerrarRutina dialogo2 = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Builds a request with DEVICE_ID as a test device and loads it into the shared
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called only from onCreate when the monthly flag is unset; both listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner gets the activity's resume, pause and destroy calls even when it was hidden
        // and never loaded; the null check covers a layout without the view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog, so
     * callers only need new. Cerrar and Continuar just dismiss it, leaving the countdown paused as
     * the caller set it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it without changing the flags.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // On exit the routine screen opens first. Whether the interstitial is then
                    // shown depends only on the monthly flag: when that flag is unset, the ad is
                    // shown.
                    Intent intent=new Intent(getApplicationContext(),Clase9ActivityEntreno6.class);
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else{

                        mInterstitialAd.show();
                    }

                    // isCanceled makes any timer still running cancel on its next tick, and onStop
                    // then finds no countdown to resume.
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
