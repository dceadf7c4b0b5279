/*
 * Shows a 60-second rest screen before the next exercise. It displays the exercise title, an
 * animated GIF and an image, counts down with a text readout and a rotated progress bar, and then
 * opens MainActivity12. The isPaused and isCanceled flags are shared by every click handler and
 * lifecycle method: setting isPaused makes the running timer cancel itself on its next tick, and
 * the continue control builds a fresh timer from the saved timeRemaining. Subscription flags in a
 * private preference file decide whether banner and interstitial ads are used, while the default
 * preferences switch the whistle and spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Default app preferences, where the "pito" key gates the whistle and "voz" gates the spoken
     * cues; both count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of the private file that holds the subscription flags, kept apart from sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the divisor that maps remaining
     * milliseconds to the progress value.
     */
    private int duration;
    /**
     * isPaused stops the countdown at its next tick and is undone by the continue control;
     * isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false,isCanceled=false;
    /**
     * Last remaining time, in milliseconds, recorded by an unpaused tick; the continue control
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity stops during a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;

    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name and ejercicioName get the same string here; the left control speaks the
        // first, while the right control and the timer end speak the second.
        ejercicio0Name=getResources().getString(R.string.barra_m3_9);
        ejercicioName=getResources().getString(R.string.barra_m3_9);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif="barra_m3_9.gif";
        ejercicioVideo="zQdnfZpEVho";

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory; if the asset cannot be read, the exception is
        // ignored and no animation is shown.
        try {
            byte[] gif1 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif1);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer12=findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener can capture them.
        final String titulo0=ejercicioName, desc=ejercicioDesc, gif=ejercicioGif,video=ejercicioVideo;

        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is paused before the detail screen opens; because isPaused is
                // already true when onStop runs, the stop/start pair will not resume it, and only
                // the continue control does.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner ad loads even if the biyearly or
        // yearly flag is set.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 60 and millisInFuture below is 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // With a 180-degree rotation the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;

        ImageView infoclasesweider = findViewById(R.id.buttonInfoClases);
        infoclasesweider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;

                // The countdown is paused before the info dialog is shown.
                new DialogInfoClase9Entreno3(Pause_12.this);

            }
        });

        // Built with a 100 ms interval argument; a tick that finds isPaused or isCanceled set
        // cancels this timer instead of updating the views, which is how every pause takes effect.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    // Integer division floors the seconds, so 45900 ms shows 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 600, so 60000 ms gives 100 and 30000 ms gives 50; the value
                    // runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so it keeps the last shown value when a pause
                    // cancels the timer.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs when the full time has elapsed: an optional whistle, an optional spoken name of
            // the next exercise, a cleared bar, then MainActivity12.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String entrenamiento=ejercicioName;
                    ttsManager.initQueue(entrenamiento);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so going back from the next exercise does not land
                // here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCloseEntreno = findViewById(R.id.buttonClose);
        buttonCloseEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The exit dialog opens and the countdown pauses; the dialog's dismiss buttons
                // leave isPaused set, so the timer stays stopped until continue is pressed.
                new DialogCerrarRutina(Pause_12.this);


                gifImageView.stopAnimation();
                isPaused=true;




            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String entrenamiento=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(entrenamiento);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Restarts from the last saved remainder, not from duration; the old timer is
                // cancelled first so that it stops updating the views.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, this path follows the "pito" and "voz" settings.
                    public void onFinish(){

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String entrenamiento=ejercicioName;
                            ttsManager.initQueue(entrenamiento);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the GIF and the countdown together; the remaining time stays in
                // timeRemaining for the continue control.
                gifImageView.stopAnimation();
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String entrenamiento=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(entrenamiento);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set, so the running timer cancels itself on its next tick and
                // onStop does not arrange a resume while this activity finishes.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String entrenamiento=ejercicio0Name;
                    ttsManager.initQueue(entrenamiento);
                }


                // Left returns to MainActivity11 and uses finish rather than finishAffinity, so
                // only this screen is removed.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String entrenamiento=ejercicioName;
                    ttsManager.initQueue(entrenamiento);
                }

                // Right skips the rest and opens MainActivity12, the same target the countdown
                // reaches on its own.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });




        // The interstitial is requested at once and again after every close, so an ad can be ready
        // when the exit dialog shows one.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, so returning to the app also plays its spoken
            // cue and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user already paused stays
        // paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, before any stop can happen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back opens the exit dialog instead of leaving, and pauses the countdown just as the
        // close control does.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; creating an instance is
     * its whole use.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialogCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarDialogCerrarRutina2 = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit opens the class screen, shows the interstitial only when the monthly flag is
            // false, marks the countdown canceled and finishes this activity.
            buttonCerrarDialogCerrarRutina2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno10.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag matters; the nested checks take no
                    // action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled keeps onStop from arranging a resume while this activity
                    // finishes.
                    isCanceled=true;



                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Each interstitial request carries the test-device mark.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner ad; both listener callbacks are left empty.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner is paused, resumed and destroyed along with the activity; the null check
        // covers these lifecycle calls.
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
