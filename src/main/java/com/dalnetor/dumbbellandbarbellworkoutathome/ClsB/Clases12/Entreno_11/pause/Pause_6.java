/*
 * Runs a 60-second rest countdown before the next exercise screen, showing the exercise's title, a
 * looping GIF and a reversed progress bar, and loads ads unless a monthly subscription flag is
 * stored. One CountDownTimer ticks every 100 ms while the shared isPaused and isCanceled flags are
 * both false. Any handler that sets either flag makes the next tick cancel the timer, and
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * it. When a timer finishes it can whistle and speak the exercise name, then opens MainActivity6
 * and finishes this activity and those beneath it with the same affinity. onStop and onStart pause
 * and resume a running countdown through resumeOnStart, while the close button and the back press
 * share a dialog that can leave the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Created and initialised once in onCreate, then reused by every button handler and by both
     * timer finish callbacks to queue spoken cues.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Shown only from the exit dialog's leave button, and reloaded after each close by its
     * listener.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Spoken by the previous button; it is filled from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Added as a test device to every ad request this class builds, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the progress divisor is derived from it, so changing it
     * rescales the progress value too.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while unpaused; the continue button restarts
     * from here. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Set by the previous, next and leave actions; any tick that sees it true cancels the timer.
     */
    private boolean isCanceled = false;
    /**
     * Set by the info, share, close, pause and back actions, and cleared only by the continue
     * button.
     */
    private boolean isPaused = false;
    /**
     * Default preferences holding the "pito" and "voz" switches, both read as on when absent;
     * subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        ejercicio0Name = getResources().getString(R.string.barra_m3_15);

        // AppBar
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // BUTTONS
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // GifImageView: fondo
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory; on an IOException it is ignored and the screen
        // works without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Because isPaused is already true when this activity stops, onStop will not set
        // resumeOnStart, so after returning from the detail screen the countdown stays paused
        // until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag changes the outcome: when it is true the banner is hidden, and
        // when it is false the banner is loaded whatever the other two flags hold.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sixty seconds, which becomes 60000 ms in mDuration below.
        duration = Integer.parseInt("60");

        // Countdown progress and time display
        progressBar = findViewById(R.id.progressBar);
        // Turned upside down so the bar empties in the reverse direction as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast comes before the multiply, so the product is computed in long arithmetic.
        long mDuration = (long) duration * 1000;

        //Button showing the class info dialog
        ImageView info9   = (ImageView) findViewById(R.id.buttonInfoClases);
        info9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_6.this);
            }
        });

        //Whistle countdown then clear posture
        countDownTimer = new CountDownTimer(mDuration, 100) {
            // With a 100 ms interval there are roughly ten ticks per second; the text shows whole
            // seconds rounded down, so 59999 ms displays 59.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and 599
                    // ms gives 0, which is the percentage of the countdown left.
                    int progressDanish = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressDanish);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling inside a tick stops later ticks and onFinish; timeRemaining is
                    // not updated here, so it keeps the last running value.
                    cancel();
                }
            }
            public void onFinish() {
                //whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it with the same affinity, so back
                // from MainActivity6 will not return to this pause screen.
                finishAffinity();
            }
        }.start();

        //Button for closing the routine
        ImageView cerrar   = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing this dialog does not restart the countdown; the user must press
                // continue.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button for sharing posture to other application
        ImageView share   = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Button to continue countdown posture
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also runs when onStart resumes the countdown through performClick, so the resume
                // cue is spoken there too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked value rather than the full duration.
                long mDuration = timeRemaining;

                // The old timer is cancelled first so two timers never tick at once against the
                // same views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressDanish = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressDanish);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        //International Text To Speech Support
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        //Button to stop countdown pause posture
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the running timer stops itself on its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Backward button posture
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels the timer before this
                // activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Plain finish here, unlike onFinish, so the activities below this one stay in
                // place.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Forward button posture
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Reaches the same screen as a finished countdown, but without the whistle and
                // without clearing the back stack.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each close, so a later show from the exit dialog has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user leaves.
        requestNewInterstitial();
    }
    /**
     * Also runs on the first start, when resumeOnStart is still false, so only the GIF is started
     * then.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resuming; a user pause stays
        // paused after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    private void requestNewInterstitial() {
        // Every request carries the test device entry built from DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public void onBackPressed() {
        // super is never called, so back never leaves directly; it pauses and routes through the
        // close dialog.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing it builds and shows the dialog at once; no reference is kept, and the dialog
     * lives until it is dismissed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog mOverlayDialog = new Dialog(mContext);
            mOverlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mOverlayDialog.setCancelable(true);
            // Colour value 0 is fully transparent, so only the layout's own shapes show.
            mOverlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mOverlayDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonExitOverlayDialog = (ImageView) mOverlayDialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) mOverlayDialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) mOverlayDialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog, leaving the
            // countdown paused.
            mButtonExitOverlayDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mOverlayDialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the routine screen before this activity finishes, so the interstitial,
                    // when shown, appears over it.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Shown only when the monthly flag is false; when it is true, nothing is
                        // shown.
                        mInterstitialAd.show();
                    }

                    // Set before finish so the timer, if it is still ticking, cancels itself on
                    // its next tick.
                    isCanceled = true;
                    mOverlayDialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mOverlayDialog.dismiss();
                }
            });

            mOverlayDialog.show();
        }
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String ITEM_SKU_SUBSCRIBED) {
        // Defaults to false, so a missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(ITEM_SKU_SUBSCRIBED, false);
    }

    public void saveSubscribeItemValueToPref(final String ITEM_SKU_SUBSCRIBED, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread, and its success result is discarded.
        editor.putBoolean(ITEM_SKU_SUBSCRIBED, value).commit();
    }

    /**
     * The separate preference file that holds the subscription flags, apart from the default
     * preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle hook checks for null before forwarding the call to the banner view.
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
