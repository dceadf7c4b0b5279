/*
 * Runs a 60-second rest countdown before the next workout screen. It shows the exercise title and
 * an animated GIF from assets, plus info, share, pause, continue, skip and close controls. A
 * CountDownTimer ticks every 100 ms and drives a text and a progress bar. When it finishes, it
 * whistles and speaks the exercise name depending on the "pito" and "voz" default preferences,
 * then opens MainActivity14. All handlers share the isPaused and isCanceled flags: setting either
 * makes the running timer cancel itself on its next tick, and continue builds a new timer from
 * timeRemaining, while onStop and onStart pause and resume through resumeOnStart. Subscription
 * flags in a separate preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Preference file for the subscription flags only; the sound and voice switches are read from
     * the default shared preferences instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Rest length in seconds, used both for the timer length and for scaling the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Checked by every tick of every timer; setting it true stops the countdown within about 100
     * ms without cancelling the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through skip, back-arrow or exit, so a pending tick cancels the
     * timer and nothing else fires.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only countdowns the
     * system interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a device with nothing stored counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        Resources res = getResources();

        // Spoken when the left arrow goes back to the previous exercise screen; here it comes from
        // the same string resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m8_1);   //anterior
        ejercicioName =res.getString(R.string.man_m8_1);
        ejercicioDesc =res.getString(R.string.Desc_man_m8_1);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif ="man_m8_1.gif";
        ejercicioVideo ="pepNEunDZx4";

        TextView mt = findViewById(R.id.titulo);
        mt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // Reads the whole GIF into memory. An IOException leaves the view without animation while
        // the rest of the screen still sets up.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ima = findViewById(R.id.ejer14);
        ima.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource.
        ima.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ima1 = findViewById(R.id.image);
        ima1.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener can capture them.
        final String finalEjercicio = ejercicioName;
        final String finalDescripcion = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout descrip = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true at
        // onStop, returning does not auto-resume, and the user must press continue.
        descrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent0 = new Intent(Pause_14.this,  DetailActCls.class);
                intent0.putExtra("titulo", finalEjercicio);
                intent0.putExtra("desc", finalDescripcion);
                intent0.putExtra("gif", finalGif);
                intent0.putExtra("video", finalVideo);
                startActivity(intent0);
            }
        });

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two hold, and when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);}
            }
        }else {
            setUpBottomBanner();
        }

        final TextView mTextCamBerei = findViewById(R.id.textPausa);
        mTextCamBerei.setText(R.string.preparate);

        // Holds "pito" (whistle) and "voz" (voice); both count as true when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);

        // 60 seconds, so futuro below is 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar runs in the opposite visual direction as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or button can queue speech.
        ttsManager.init(Pause_14.this);

        final long futuro = duration * 1000L;

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info button pauses the countdown the same way the detail row does.
                final DialogInfoClase9Entreno5 cuadroDialogo = new DialogInfoClase9Entreno5(Pause_14.this);
            }
        });

        // Ticks every 100 ms. Progress is restante / (duration*10): with 60 s, 60000 ms gives 100
        // and 30000 ms gives 50. The text shows truncated seconds, so 29950 ms reads 29.
        countDownTimer = new CountDownTimer(futuro, 100) {
            @Override
            public void onTick(long restante) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(restante / 1000));
                    progressBar.setProgress((int) (restante / (duration*10)));
                    timeRemaining = restante;
                } else {
                    // A tick arriving after pause or navigation stops this timer. timeRemaining
                    // keeps the last value from before the pause.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // The whistle and voice run before the next screen starts, so the cue is heard
                // across the transition.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String speechMessage = ejercicioName;
                    ttsManager.initQueue(speechMessage);
                }
                progressBar.setProgress(0); // End
                Intent intent1 = new Intent(Pause_14.this,  MainActivity14.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the next exercise cannot return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown then stops on its
                // next tick until the user presses continue.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers the store link as plain text through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue clears both flags and replaces the timer. For example, paused at 42300
                // ms left, the new timer counts 42300 ms and the bar resumes at 70 (42300/600).
                if (sharedPref.getBoolean("voz", true)) {
                    String speechMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechMessage);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from driving the same views
                    // and from both reaching onFinish.
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer; a change to one must be
                // made to both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long restante) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(restante / 1000));
                            progressBar.setProgress((int) (restante / (duration*10)));
                            timeRemaining = restante;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechMessage = ejercicioName;
                            ttsManager.initQueue(speechMessage);
                        }
                        progressBar.setProgress(0); // End
                        Intent intent2 = new Intent(Pause_14.this,  MainActivity14.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, and timeRemaining
                // holds where to resume.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechMessage);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and never
                // reaches onFinish after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String speechMessage = ejercicio0Name;
                    ttsManager.initQueue(speechMessage);
                }
                Intent intent2 = new Intent(Pause_14.this,  MainActivity13.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String speechMessage = ejercicioName;
                    ttsManager.initQueue(speechMessage);
                }
                Intent intent2 = new Intent(Pause_14.this,  MainActivity14.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an ad after each close, so the exit dialog has a loaded ad
        // available the next time.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, started here so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the resume speech plays and a
            // fresh timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resume. The timer is cancelled directly
        // because ticks are not guaranteed while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the exit dialog instead of leaving, and pauses the countdown meanwhile.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina( Pause_14.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void requestNewInterstitial() {
        // The request is rebuilt for every load with the test device id attached.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when the monthly flag is false. Both listener callbacks are empty.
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner view exists even when hidden for subscribers, so the lifecycle calls run
            // in both cases.
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows the exit confirmation in its constructor; the instance itself is never
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the continue button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so the layout's own background shape is what shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen before this activity finishes.
                    Intent intent = new Intent( getApplicationContext(), Clase10ActivityEntreno9.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters: the inner checks do
                    // nothing, and the interstitial is shown whenever the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){}
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Ensures any tick still pending cancels the timer rather than updating a
                    // closing screen.
                    isCanceled =true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Only dismisses the dialog; the countdown stays paused until the continue control
                // on the screen is pressed.
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
