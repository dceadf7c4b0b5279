/*
 * Shows a 60-second rest countdown before the next exercise, with the exercise name, a looping GIF
 * read from assets, a progress bar and spoken or whistled cues. One CountDownTimer at a time
 * drives the text and the bar. The pause button, the dialogs, navigation and onStop set isPaused
 * or isCanceled, and the running timer then cancels itself on its next tick. timeRemaining keeps
 * the last live tick, so the continue button can build a new timer from it. When a timer finishes
 * it opens MainActivity14 and calls finishAffinity, while subscription flags in the "MyPrfDB" file
 * decide whether ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used by the finish handlers and the button
     * handlers to queue spoken text.
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused stops ticking until continue is pressed; isCanceled marks the screen as being left.
     * Either one makes onTick cancel its timer, and onStop checks both.
     */
    private boolean isPaused = false, isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it; a countdown
     * the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioName, ejercicio0Name;
    private GifImageView gifImageView;

    /**
     * Preference file holding the subscription flags. It is separate from the default preferences,
     * which hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the file does not depend
     * on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription id that was never saved reads as false, so the user is treated as
     * unsubscribed and ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean isFlag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, isFlag).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the countdown
        // from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the left and right buttons speak the
        // same text.
        ejercicio0Name = getResources().getString(R.string.man_m3_18);
        ejercicioName = getResources().getString(R.string.man_m3_18);
        ejercicioGif = "man_m3_18.gif";
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_18);
        ejercicioVideo = "T7TWaIo9Oxs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            /// Asset manager
            AssetManager assetManager = getAssets();
            // IOUtils reads the whole asset into memory before it is handed to the view. On an
            // IOException the view gets no bytes and the rest of onCreate still runs.
            InputStream inputStream = assetManager.open(ejercicioGif);
            byte[] bytes = null;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }

        ImageView ejercicio = findViewById(R.id.ejer14);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewClases = findViewById(R.id.image);
        imageViewClases.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen and pauses first; the countdown stays paused on return until
        // continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoEjercicio = new Intent(Pause_14.this, DetailActCls.class);
                infoEjercicio.putExtra("titulo", titulo2);
                infoEjercicio.putExtra("desc", desc);
                infoEjercicio.putExtra("gif", gif);
                infoEjercicio.putExtra("video", video);

                startActivity(infoEjercicio);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: if it is true the banner is hidden whatever
        // the other two flags are, and if it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences, read for the "pito" (whistle) and "voz" (speech) switches; both
        // default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms; this int product fits easily.
        long time = (duration * 1000);

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        // Hands this activity to DialogInfoClase9Entreno13 after stopping the GIF and pausing the
        // countdown.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_14.this);
            }
        });

        // Ticks every 100 ms, so the seconds text and the bar update about ten times a second.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows "59".
                    textView.setText(String.valueOf(l / 1000));
                    // Maps the remaining ms to 0..100: duration * 10 = 600, so 60000 ms gives 100,
                    // 30000 ms gives 50 and 599 ms gives 0.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                } else {
                    // Pausing is lazy: the flag is checked here, and the timer cancels itself on
                    // the next tick after a pause. timeRemaining keeps the value from the last
                    // live tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name mark the start of the next exercise.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }
                progressBar.setProgress(0);
                // Opens the next exercise screen with no transition animation.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses behind the close confirmation; choosing "continue" in it only dismisses it, so
        // the countdown resumes through the continue button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Shares a fixed plain-text message through the system chooser, after pausing the
        // countdown and the GIF.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageView2 = findViewById(R.id.continuar);
        // Resumes the countdown. onStart also calls this by performClick to resume after onStop.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                // Both flags are cleared before the new timer starts, or its first tick would see
                // them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured first. The old timer is then cancelled, so only
                // the new timer keeps ticking.
                long l = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from the remaining time.
                // Worked example: paused with 42000 ms left, the new timer shows "41" or "42" and
                // the bar starts near 70.
                countDownTimer = new CountDownTimer(l, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView imageView3 = findViewById(R.id.pausa);
        // Stops the GIF and sets isPaused; the running timer cancels itself on its next tick. The
        // spoken prompt is only queued if "voz" is on.
        imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(texto);
                    }
                }
            });

        ImageView left = findViewById(R.id.left);
        // Goes back to MainActivity13. isCanceled makes the pending timer cancel itself instead of
        // updating this closing screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Both flags are set before leaving, so the running timer stops on its next tick and
            // onStop does not arm resumeOnStart.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String ejercicio = ejercicio0Name;
                ttsManager.initQueue(ejercicio);
            }
            Intent intent = new Intent(Pause_14.this, MainActivity13.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity14. It uses finish(),
        // unlike the timer's finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String ejercicio = ejercicioName;
                ttsManager.initQueue(ejercicio);
            }
            Intent intent = new Intent(Pause_14.this, MainActivity14.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit is set before the listener is attached and the first request is made.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each close a fresh ad is requested, so a later show has content to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First interstitial load, made once when the screen is created.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking continue, so this resume happens once per onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the same path as the user's continue tap, including the spoken
            // prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Leaving the screen cancels the timer at once instead of waiting for the next tick, so the
     * countdown cannot finish in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a paused or left screen stays as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back asks for confirmation instead of leaving, and pauses while the dialog is open.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. Its constructor builds, wires and shows the
     * dialog, so callers just instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which leaves the
            // countdown paused like the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue =  dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this activity finished
                    // at the end.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno6.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps the paused timer stopped and stops onStop from arming
                    // resumeOnStart while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The request marks DEVICE_ID as a test device; each call loads into the same InterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        // mBottomBanner is set in onCreate, so this runs even when the banner is hidden for
        // subscribers.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        // Pausing the banner with the activity stops its ad work while the screen is not in front.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroying the banner releases its resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
