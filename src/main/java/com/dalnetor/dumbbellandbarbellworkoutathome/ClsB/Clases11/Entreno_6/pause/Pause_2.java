/*
 * Runs a 60-second rest countdown between exercises, showing the next exercise's name, GIF and
 * description, and opens MainActivity2 when the time runs out. No click handler stops a timer
 * directly: handlers and lifecycle callbacks set isPaused or isCanceled, and each timer's onTick
 * cancels itself when it sees either flag. The continue button then builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause while the screen is hidden and
 * resume when it returns. Subscription flags in "MyPrfDB" decide whether ads are shown, and the
 * "pito" and "voz" settings control the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when stepping back to MainActivity1; here it holds the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Set by every control that leaves or interrupts the countdown; a running timer reads it on
     * its next tick, at most 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (back, forward, exit dialog), so a timer still
     * running cannot fire onFinish and open MainActivity2 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from the last tick that ran unpaused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it instead
     * of leaving a paused one paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; also the divisor base for the progress bar, so a value of 60 maps
     * 60000 ms to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode, so only this app reads the subscription flags in this file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user counts as unsubscribed until a flag is
     * written.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so the activity is not recreated on rotation, which would start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif="man_m1_1.gif";
        ejercicioVideo="aVGlkS5OG_o";
        
        final TextView tvActivityName = findViewById(R.id.titulo);
        tvActivityName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF asset is read fully into memory; if it cannot be opened, the exception is
            // swallowed and the view simply shows no animation.
            byte[] bytes2 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icono = findViewById(R.id.ejer2);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it resumes only when the user presses
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalle = new Intent(Pause_2.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, whatever the
        // inner checks find; when it is not set the banner is loaded, even if a biyearly or yearly
        // flag is set.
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

        TextView textPausa=findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle and voice settings live in the default preferences, separate from the
        // "MyPrfDB" subscription file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager  = new TTSManager();
        ttsManager.init(this);
        // With duration 60 this is 60000 ms, ticking every 100 ms.
        long durationInMillis = duration * 1000;

        ImageView buttonInfoClases =findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_2.this);
            }
        });

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect; the timer object
                    // is then dead and a new one must be built to continue.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true, so the whistle and voice play unless the user
                // turned them off.
                if (sharedPref.getBoolean("pito",true)==true){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)==true){
                    String longUtterance = ejercicioName;
                    ttsManager.initQueue(longUtterance);
                }
                progressBar.setProgress(0);
                Intent clase = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task, so back
                // from MainActivity2 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog constructor shows itself; the countdown is paused while it is open.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Announces resumption before restarting, if voice is enabled.
                if (sharedPref.getBoolean("voz",true)==true){
                    String longUtterance =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(longUtterance);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                final long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that, if continue is pressed while it is
                    // still running, two timers do not both tick and both fire onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by the full duration, not by the remaining time, so the bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this handler follows the "pito" and "voz"
                        // preferences.
                        if (sharedPref.getBoolean("pito",true)==true){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String longUtterance = ejercicioName;
                            ttsManager.initQueue(longUtterance);
                        }
                        progressBar.setProgress(0);
                        Intent clase = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(clase);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pausing only sets the flag; the timer notices it on its next tick and cancels
                // itself, keeping timeRemaining from that last unpaused tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)==true){
                    String longUtterance =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(longUtterance);
                }
            }
        });

        ImageView backward = (ImageView) findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so the running timer cancels itself and
                // never reaches onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)==true){
                    String longUtterance = ejercicio0Name;
                    ttsManager.initQueue(longUtterance);
                }
                Intent clase = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                // Plain finish(), unlike the timer's onFinish, leaves the activities below this
                // one in place.
                finish();
            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)==true){
                    String longUtterance = ejercicioName;
                    ttsManager.initQueue(longUtterance);
                }
                // Skipping the rest goes straight to the same screen the timer would open at zero.
                Intent clase = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
         } else {
        }
        // Each time an interstitial is closed a new one is requested, so the next show() call has
        // an ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including after info or share
        // screens, even though the countdown itself stays paused there.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the voice cue, flag reset and new
            // timer from timeRemaining all happen as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets marked for resumption; one the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here, rather than on its next tick, so it cannot
            // finish while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Interstitial
    private void requestNewInterstitial() {
        // Requests are built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty, so loading
        // the banner has no further effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // We can say that ad for this app is loaded.

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner lifecycle calls; the banner is paused, resumed and
        // destroyed alongside the activity whether or not an ad was loaded.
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

    /**
     * Built only for its side effect: the constructor inflates, wires and shows the exit dialog,
     * and no reference to the object is kept.
     */
    final private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it too, leaving the countdown
            // paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The class screen is started before the interstitial is shown, so the ad
                    // appears on top of it.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));
                    // As with the banner, only the monthly flag decides; without it the
                    // interstitial is shown, and show() does nothing if no ad has loaded yet.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The running timer cancels itself on its next tick, which keeps onFinish from
                    // opening MainActivity2 after leaving. The dialog is then dismissed and this
                    // screen finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Dismissing does not restart the countdown; the user must press the continue
                    // control on the screen itself.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
