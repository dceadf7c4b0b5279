/*
 * Runs a 60-second rest countdown shown before an exercise. It loads the exercise's title,
 * description and asset GIF, then drives a timer whose ticks update a seconds label and a progress
 * bar. When the timer ends it plays optional whistle and voice cues and moves on to MainActivity8.
 * The pause, info, share, close, back, left and right controls all set isPaused, which the running
 * timer checks on its next tick before calling cancel(). The continue control starts a new timer
 * from timeRemaining, the last value a tick saved, and onStop and onStart use resumeOnStart to
 * stop a running countdown while hidden and resume it on return. Subscription flags in a private
 * preference file decide whether the banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds to a
     * 0–100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; a tick that sees it calls cancel() instead of
     * updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, exit dialog), so a running timer stops on
     * its next tick and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; continue restarts from this value. It stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    // Constantes
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds subscription flags, kept apart from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemBill) {
        // A missing key reads as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(itemBill, false);
    }

    public void saveSubscribeItemValueToPref(String itemBill, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemBill, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names read the same string resource; ejercicio0Name is spoken by the left button,
        // and ejercicioName is spoken by the right button and at the timer's end.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        // The GIF is read from the assets folder by this file name, while the video value is only
        // forwarded to the detail screen.
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view; if it cannot be opened, the
        // exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView imageType = findViewById(R.id.ejer8);
        imageType.setImageResource(R.drawable.ic_ejercicios);
        imageType.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEje = findViewById(R.id.image);
        imagenEje.setImageResource(R.drawable.clases_b_09);


        // Captured as final locals so the listener sends the values set above to the detail
        // screen.
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Stops the GIF and sets isPaused, so the countdown cancels on its next tick. onStop then
        // finds isPaused already set and leaves resumeOnStart false, so on return the timer stays
        // stopped until continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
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


        // Default preferences hold the sound switches "pito" and "voz", and both count as on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds.
        String DELAY = "60";
        duration = Integer.parseInt(DELAY);
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn flipped as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //AJUSTAR CONTADOR AQUÍ
        long countTimer = duration * 1000;

        // The class info dialog pauses the countdown the same way as the info button; nothing here
        // resumes the timer when that dialog closes.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_8.this);
            }
        });

        // Ticks every 100 ms and runs 60000 ms for duration 60. Progress is millis / 600, so 60000
        // gives 100 and 30000 gives 50, and the label shows whole seconds, e.g. 59999 / 1000 = 59.
        countDownTimer = new CountDownTimer(countTimer, 100) {

            public void onTick(final long millisUntilFinished) {
                // Pausing does not stop the timer directly; the flag is checked here and the tick
                // cancels it, so timeRemaining keeps the value from the last active tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, so MainActivity8 starts without them behind it.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses the countdown; the dialog decides whether the screen is
        // left.
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareIcon = findViewById(R.id.buttonShare);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed text through the system chooser; the countdown stays paused after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.homeworkoutapp";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice feedback is queued only when the voz setting is on. The whistle setting is
                // not consulted for this cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The continue button starts a fresh timer for whatever was left. Its end does the
                // same as the first timer's end, whistle included when "pito" is on.
                long countTimer = timeRemaining;

                // The old timer is cancelled first so it does not keep ticking alongside the new
                // one and overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Because duration is unchanged, progress keeps the same scale: resuming at 42000
                // ms shows 70 and the label shows 42.
                countDownTimer = new CountDownTimer(countTimer, 100) {

                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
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
            public void onClick(View v) {
                // Only sets the flag; the remaining time is already held by the last tick and is
                // picked up by continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well as isPaused, so the countdown stops and onStop does not
                // schedule a resume. finish() here closes only this screen, unlike the timer's
                // end.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio0Name1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name1);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity8, speaking the
                // same name the timer's end would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown only from the exit dialog, and only for users without the
        // monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the ad is closed a new one is requested, so a later show has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the exit dialog is used.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        // Restarts the GIF each time the activity becomes visible. When onStop interrupted a
        // running countdown, the countdown resumes through the continue button's handler, which
        // also speaks its voice cue.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume; if the user
        // had paused it, it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new Pause_8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks do nothing; the banner simply shows whatever loads.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // banner
    @Override
    public void onResume() {
        // Banner lifecycle calls are forwarded so the ad view pauses and resumes with the
        // activity.
        super.onResume();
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
            // Releases the banner's resources when the activity goes away.
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance shows the exit dialog at once, and the object itself is not kept.
     * Closing the dialog or choosing continue only dismisses it, so the countdown the caller
     * paused stays paused until the continue control is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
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
                    // Opens Clase10ActivityEntreno6 and shows the interstitial only when the
                    // monthly flag is false, whatever the other two flags hold. It then marks
                    // isCanceled so onStop leaves no resume pending, and closes this screen.
                    Pause_8.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {
                        Pause_8.this.mInterstitialAd.show();
                    }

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
