/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets and starts a 60-second
 * countdown that shows whole seconds and a progress bar. When the countdown ends it plays a
 * whistle and speaks the exercise name (each only if its preference allows), then opens M12 and
 * closes the task below. The pause, continue, info, share, close, back and previous/next controls
 * all work through the shared flags isPaused and isCanceled plus timeRemaining: a tick that sees
 * either flag set cancels its own timer, and continue builds a new timer from timeRemaining. The
 * onStop/onStart pair uses resumeOnStart to resume a countdown that was interrupted. Banner and
 * interstitial ads are set up unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Subscription flags are read from this named file, which is separate from the default shared
     * preferences that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Timer ticks read isPaused and isCanceled. As soon as either is true, the next tick (at most
     * 100 ms later) cancels the running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last remaining milliseconds shown while the timer was running. The continue button
     * uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running countdown was interrupted, and cleared again in onStart
     * once it has been used.
     */
    private boolean resumeOnStart = false;

    // Ads
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key is absent, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject().getBoolean(pref, false);
    }

    public void saveSubscribeItemValueToPref(String pref, boolean bool) {
        // commit writes synchronously and returns once the value is stored.
        getPreferenceEditObject().putBoolean(pref, bool).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only sets the pause flag. The timer stops itself on its
                // next tick and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(P12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened, the exception is swallowed and no animation plays.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageViewEjercicio = (ImageView) findViewById(R.id.ejer12);
        imageViewEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewMuscle = (ImageView) findViewById(R.id.image);
        imageViewMuscle.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener capture these values for the detail screen
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks just hide it again. When it is false the banner is loaded, whatever the biyearly
        // and yearly flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. The progress formula below also divides by this value.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it drains toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 × 1000 = 60000 ms in total, with a tick every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millis) {
                if ((!isPaused) && (!isCanceled)) {
                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText(String.valueOf(millis / 1000));
                    // Divides by duration × 10 = 600, which maps the remaining time onto 0–100:
                    // 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progressPoint = (int) ((millis) / (duration * 10));
                    progressBar.setProgress(progressPoint);
                    timeRemaining = millis;
                } else {
                    // paused or canceled: stop this timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound switches default to on when the key is missing.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                // reset the progress spinner
                progressBar.setProgress(0);

                // go to the next screen or exercise
                Intent intent;
                intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back on M12 does not return here.
                finishAffinity();

            }
        }.start();

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue button only dismisses the dialog. The countdown stays
                // paused until the screen's continue button is pressed.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume word, then clears both flags before building the new timer so
                // that its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 42300 ms, the new timer runs 42300 ms. Because progress is
                // still divided by the full duration, the bar resumes at 70 rather than 100.
                long continueTime = timeRemaining;
                // Cancels the old timer so that two timers never update the same views at once.
                // This matters when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its onFinish repeats the first timer's finish steps, so both must be changed
                // together.
                countDownTimer = new CountDownTimer(continueTime, 100) {
                    @Override
                    public void onTick(long millis) {
                        if ((!isPaused) && (!isCanceled)) {
                            textView.setText(String.valueOf(millis / 1000));
                            int progressPoint = (int) ((millis) / (duration * 10));
                            progressBar.setProgress(progressPoint);
                            timeRemaining = millis;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }

                        // reset the progress spinner
                        progressBar.setProgress(0);

                        // go to the next screen or exercise
                        Intent intent;
                        intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops only the animation and sets the flag. The running timer cancels itself on
                // its next tick, and timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer started here stops at its next tick even after
                // the activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise by its name from the z33 string.
                    String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }

                // go to the previous exercise
                Intent intent;
                intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so activities below this one in the task stay
                // in place.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Next is announced with this screen's exercise name, the same text onFinish
                    // speaks.
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                // go to the next screen or exercise
                Intent intent;
                intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. isLoaded is only a query and changes nothing.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested so an ad is loaded for the
        // next show.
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
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        // Clicking the continue view reuses its whole resume path: speech, clearing the flags, and
        // a new timer built from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets marked for resume. A countdown the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, because no tick may arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the countdown while it
        // is open.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor. The instance is not kept, and the
     * dialog's buttons reach the activity's fields and methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it and leaves the
            // countdown paused.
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
                    // Clears this task and opens Clase6Nivel1Entreno5. isCanceled is set
                    // afterwards so that no later tick or onStop/onStart pair restarts the
                    // countdown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    // Only the monthly flag decides whether the interstitial is shown, and it is
                    // shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
     * Requests a banner ad that registers the DEVICE_ID test device. The attached listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P12.DEVICE_ID)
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
        // The banner is looked up in onCreate before ads are set up, so these lifecycle calls
        // normally reach the view even when it is hidden.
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
        // Destroying the banner releases the AdView in step with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call loads a new ad into the same InterstitialAd. It runs once at creation and again
     * after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P12.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
