/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from the app assets, and a 60-second countdown with a progress bar, then opens M4 when
 * the time runs out. Pause, resume and the lifecycle callbacks work together through the shared
 * fields isPaused, isCanceled, timeRemaining and resumeOnStart. Stopping only sets flags, each
 * tick checks them and cancels its own timer, and resuming builds a new timer from the last saved
 * remaining time. The arrows jump to M3 or M4, and the close button or back key opens an exit
 * dialog leading to C4N1E5. Ads appear only when the stored monthly subscription flag is false,
 * and the whistle and voice prompts follow the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Loaded at the end of onCreate, loaded again by its listener each time it closes, and shown
     * from the exit dialog's leave button for users without the monthly flag.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    /**
     * Subscription flags are read from this named preference file, which is separate from the
     * default preferences that hold the "pito" and "voz" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a user with no stored flag is treated as
     * not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String featureName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(featureName, false);
    }

    /**
     * commit writes synchronously on the calling thread, so a read made right after it sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String featureName,
                                             boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(featureName, value);
        editor.commit();
    }

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is the name spoken when the left arrow goes back to M3, and ejercicioName is
     * spoken when moving forward to M4 or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stopping the animation and setting isPaused makes the running timer cancel
                // itself on its next tick, about 100 ms later, while timeRemaining keeps the last
                // value shown; only continuar restarts both.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel1Entreno5 overlayDialog = new DialogInfoClases4Nivel1Entreno5(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, loaded below into the GIF view and also passed to DetailActCls through
        // the info intent.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty,
        // but the countdown still starts.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous info listener can capture the values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks only set GONE again. Otherwise the banner is loaded, whatever the biyearly or
        // yearly flags hold.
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

        TextView descansando = (TextView) findViewById(R.id.textPausa);
        descansando.setText(R.string.preparate);

        // Default preferences, where "pito" (whistle) and "voz" (voice) are read with a default of
        // true, so both are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "60";
        // The exercise length in seconds, fixed at 60; the progress arithmetic below depends on
        // it.
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        TextView textView = (TextView) findViewById(R.id.timer);
        this.textView = textView;

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int before widening, which fits easily.
        final long COUNTDOWN_IN_MILLIS = duration * 1000;
        // Ticks every 100 ms, so the on-screen seconds and the bar update several times per
        // second.
        countDownTimer = new CountDownTimer(COUNTDOWN_IN_MILLIS,100) {



            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                // Integer division truncates, so 59999 ms shows 59, and the last second shows 0.
                textView.setText(String.valueOf(millisUntilFinished/1000));

                // Dividing by duration * 10 = 600 maps the remaining time onto 0 to 100: 60000 /
                // 600 = 100, 30000 / 600 = 50.
                final int progressInt = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progressInt);
                // Saved only on active ticks, so after a pause this holds the value last shown,
                // which continuar uses to size the next timer.
                timeRemaining = millisUntilFinished;
                } else {
                    // Pausing takes effect here: the pause paths only set flags, and the timer
                    // stops itself on the first tick that sees them.
                    this.cancel();
                }
            }


            @Override
            public void onFinish() {
                // On completion it plays the whistle, speaks the current exercise name if voice is
                // on, and opens M4. finishAffinity then closes this task's activities, so back
                // does not return to this screen.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();

                }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating the dialog shows it right away, and the timer is paused while it is
                // open.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing as plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share,
                        "Share with"));

            }
        });

        // Resumes by replacing the timer with a new one sized to timeRemaining. For example, a
        // pause at 42300 ms gives a new 42300 ms timer, so the display continues from 42 and the
        // bar from 70.
        ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value is copied before the old timer is cancelled, so the new timer starts
                // exactly where the display stopped.
                long currentTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Without this cancel, tapping continuar while the timer is still running
                    // would leave two timers ticking, and both would call onFinish and open M4.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so the flags, the progress scale
                // and the move to M4 behave identically after a resume.
                countDownTimer = new CountDownTimer(currentTimeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            final int progressInt = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressInt);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sets only the flag; the timer cancels itself on its next tick, and timeRemaining
                // stays available for continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused stops the timer on its next tick, and
                // also keeps onStop from scheduling an automatic resume while this activity
                // leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // The application context is used so the ad object is not tied to this activity's window.
        mInterstitialAd = new InterstitialAd(P4.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close means a later show call has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Set by onStop when the timer was interrupted while running. The click reuses the
        // continuar logic, which rebuilds the timer from timeRemaining and speaks the resume
        // prompt if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for automatic resume, so a timer the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses, instead of finishing the activity.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(P4.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance creates and shows the dialog. No reference is kept, and all the work
     * happens in the button listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it. isPaused stays
            // true, so the user must tap continuar to restart the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this task's activities and opens C4N1E5. The interstitial is shown
                    // only when the monthly flag is false, matching the banner rule in onCreate.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C4N1E5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so any tick still pending stops the timer
                    // instead of updating views.
                    isCanceled = true;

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

    /**
     * Builds a banner request that includes DEVICE_ID as a test device and loads it. The listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request for Ads

        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(bottomBannerRequest);

        // Set the AdListener.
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
     * Each call starts a new interstitial load with the same test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Countdown state
    private TextView textView;
    /**
     * Its progress is set on a 0 to 100 scale by the tick code, and it is cleared to 0 on finish.
     */
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, set once in onCreate.
     */
    private int duration;
    /**
     * True whenever the timer should stop, whether from a pause, the info or share buttons, a
     * dialog, or onStop; only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * True once the user navigates away. It stops the ticks and keeps onStop from setting
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. It starts at 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on every resume, and cancelled by continuar before the replacement and by onStop.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop for a timer interrupted while running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;
}
