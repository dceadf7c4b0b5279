/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's title and an animated GIF loaded from assets. A CountDownTimer updates a seconds
 * label and a reversed progress bar every 100 ms. Pausing sets isPaused, so the next tick cancels
 * the timer, and continuing builds a new timer from the last saved timeRemaining. When the
 * countdown ends, or the user taps right, the app moves on to MainActivity12; tapping left goes
 * back to MainActivity11. Whistle and speech cues follow the "pito" and "voz" default preferences,
 * while ads follow subscription flags kept in a separate private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Text-to-speech helper, initialised in onCreate and used to announce the exercise name and
     * the pause and continue cues.
     */
    private  TTSManager ttsManager   = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base for the progress-bar scaling in onTick.
     */
    private int duration;
    /**
     * Set by every control that stops the countdown; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving toward another screen, so no later tick can update or restart
     * anything; the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it automatically; a
     * pause made by the user leaves it false and keeps the screen paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back with the left button, and ejercicioName when moving
     * forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this named file opened with mode 0 (private), not in the default
     * preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =

                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that has never been stored reads as false, so such a user is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string resource, so going back and moving forward announce
        // the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m2_17);
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen works without
        // the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView img = findViewById(R.id.ejer12);
        img.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagePausa = findViewById(R.id.image);
        imagePausa.setImageResource(R.drawable.clases_b_09);

        // Final local copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown, and the GIF is stopped; the user resumes with
        // the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoDetail = new Intent(Pause_12.this, DetailActCls.class);
                infoDetail.putExtra("titulo", titulo2);
                infoDetail.putExtra("desc", desc);
                infoDetail.putExtra("gif", gif);
                infoDetail.putExtra("video", video);
                startActivity(infoDetail);
            }
        });

        mBottomBanner  =(AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again. When the monthly flag is false the banner is loaded, whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, giving durationMs = 60000 below.
        duration = Integer.parseInt("60"); //60
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the other side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMs = ((duration) * 1000);


            ImageView clases = (ImageView)findViewById(R.id.buttonInfoClases);
            // Pauses the countdown before creating the info dialog for this workout.
            clases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    final DialogInfoClase9Entreno2 cuadro = new DialogInfoClase9Entreno2(Pause_12.this);
                }
            });



        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer seconds: 59999 ms shows 59, so the label reads 0 during the last
                    // second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns the remaining ms into a percentage of the full
                    // length: with duration 60 the divisor is 600, so 60000 ms gives 100 and 30000
                    // ms gives 50.
                    int millisUntilFinished2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(millisUntilFinished2);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not cancel the timer directly; the running timer stops itself
                    // here, and timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            public void onFinish() {

                // Both the "pito" and "voz" cues are on when those settings have never been saved.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent go = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so returning
                // from the next exercise does not land back on this pause.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so no reference needs to
                // be kept.
                final DialogCerrarRutina mCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before leaving for the share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown. This handler is also run from onStart through
                // performClick, so it restarts after the app returns to the foreground.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the value before the new timer starts writing timeRemaining again.
                long timeRemaining2 = timeRemaining;
                // Cancels any timer still alive, so two timers never tick against the shared
                // fields at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scaling still uses the full duration, not timeRemaining2, so the bar
                            // carries on from where it stopped: resuming at 30000 ms shows 50
                            // again.
                            int millisUntilFinished2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(millisUntilFinished2);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same end sequence as the first timer: whistle, spoken name, then on to
                    // MainActivity12 with the earlier activities closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent go = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(go);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        final ImageView imagePausa2 = findViewById(R.id.pausa);
        imagePausa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // arming resumeOnStart, since this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent go = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the end of the countdown, so only this pause screen is
                // closed.
                finish();
            }
        });



        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and goes straight to the next exercise.
                Intent go = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // AdMob

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, so it can change without touching this
        // code.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }

        // Loads a fresh interstitial each time one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF, which onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resumed timer starts from timeRemaining and the
            // spoken cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one already paused or
        // left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once: it pauses the countdown and asks through the close-routine
        // dialog.
        final DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Holds no state; building one shows the dialog, and its buttons act on the outer activity's
     * flags and ads.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context cerrarRutinaActivity) {

            final Dialog mDialog = new Dialog(cerrarRutinaActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, leaving the
            // countdown paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes back to the workout screen; the interstitial below is shown only when
                    // the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        }
                    }
                }
                else
                {
                    mInterstitialAd.show();
                }
                    // Marks the countdown as abandoned before finishing, so a pending tick cancels
                    // it instead of updating the views.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog only; the countdown stays paused until the continue button
                    // is tapped.
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // The listener callbacks are empty, so the banner's load and close events change nothing
        // on this screen.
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
        super.onResume();

        // Forwards the lifecycle to the banner so ad refresh pauses and resumes with the screen;
        // the null check guards a layout without the banner view.
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) mBottomBanner.destroy();

    }
}
