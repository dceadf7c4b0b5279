/*
 * A 60-second rest screen between two exercises of a workout routine, showing the upcoming
 * exercise's title and looping GIF while a countdown runs. Pausing works by setting isPaused so
 * that the next timer tick cancels the timer, and resuming builds a new timer from the last saved
 * timeRemaining. When the countdown ends, or the right arrow is pressed, the screen moves on to
 * MainActivity8; the left arrow goes back to MainActivity7. Subscription flags in the "MyPrfDB"
 * preferences decide whether the banner and interstitial ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding one boolean per subscription id; it is separate
     * from the default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor each call; changes are lost unless the caller commits or applies
     * them.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * An id that was never saved reads as false, so a user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    //Edit the preference ie., set if item to buy is subscribed or not
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean isSubscribed) {

        // commit() writes synchronously, so a read right after this call already sees the new
        // value.
        getPreferenceEditObject().putBoolean(subscribeItemId, isSubscribed).commit();
    }

    /**
     * Passed to every AdRequest built in this class to mark that device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause, info, share and close action; the running timer checks it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so a pending tick also cancels the
     * timer.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a live tick; the resume button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in both onTick methods.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields hold the same string; the left arrow speaks ejercicio0Name and the
        // other paths speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m7_5);
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; if the read fails, the animation
        // simply does not start.
        try {
            byte[] ejercicio = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(ejercicio);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titulo1 = ejercicioName;
        final String desc1 =  ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Opening the detail screen pauses the countdown; it stays paused until the resume
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false is an ad loaded.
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
        // Fixed at 60 seconds rather than read from sharedPref.
        String durationAsString = "60";
        duration = Integer.parseInt(durationAsString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation draws the bar mirrored, so it empties toward the opposite side as
        // the value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 60 seconds gives 60000 ms for the first timer.
        long durationMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(Pause_8.this);
            }
        });

        // Ticks every 100 ms; the first timer runs the full duration, and later ones are created
        // by the resume button.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long l) {

                // The helper timer offers no pause of its own, so pausing or cancelling is done by
                // cancelling it here on the next tick after the flag is set.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(l / 1000));

                    // Maps the remaining milliseconds onto a 0–100 scale: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int previousDuration = 10 * duration;
                    int getProgress = (int) (l / previousDuration);

                    progressBar.setProgress(getProgress);

                    timeRemaining = l;
                } else {

                    // timeRemaining is left at the value of the last live tick, which is where the
                    // resume button restarts.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both switches default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes every activity in this task below this one as well, so MainActivity8 is
                // left as the only screen of the routine.
                finishAffinity();
            }

        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog builds and shows itself in its constructor; isPaused is set on the
                // same UI thread before any further tick runs.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The share sheet gets a plain-text link to the app's store page; the countdown
                // stays paused afterwards.
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The resume button also serves onStart, so the spoken cue is heard there too when
                // voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused  = false;
                isCanceled = false;
                // Captured before the old timer is cancelled; if no tick ever ran, this is 0 and
                // the new timer finishes at once.
                final long millis = timeRemaining;

                // Cancelling guards against two timers running at the same time when resume is
                // pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but started from the saved
                // remaining time; the progress divisor still uses the full duration, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));

                            int previousDuration = 10 * duration;
                            int getProgress = (int) (l / previousDuration);

                            progressBar.setProgress(getProgress);

                            timeRemaining = l;
                        } else {

                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Pausing only raises the flag; the timer stops on its next tick, at most 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // isCanceled stops the old timer on its next tick, and onStop then does not ask
                // onStart to resume it.
                isPaused  = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen; only this activity is finished,
                // unlike the timer's end, which clears the whole task.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Skips the rest and jumps straight to the next exercise, as the timer's end
                // would, but finishes only this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is loaded up front so it can be shown at once when the user leaves
        // through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isAdloded = mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so that a later show has a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * onStart runs after onCreate too; resumeOnStart is false then, so only a return from onStop
     * triggers the resume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clearing the flag first keeps a second onStart from resuming again; performClick runs
        // the resume handler, speech cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; one the user had already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly; it pauses and asks through the exit dialog, whose "continue"
     * button leaves the countdown paused.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Each call builds a new request and starts loading; it is called at start-up and again after
     * every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; its listener callbacks do nothing, so load results change no state
     * here.
     */
    private void setUpBottomBanner() {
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

    /**
     * The banner is null-checked because the lifecycle methods may run even when the banner was
     * never loaded for subscribers.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the banner AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pause the banner Adview.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the banner AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Confirmation dialog for leaving the routine, built and shown entirely by its constructor, so
     * creating one is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, just like the close and
            // continue buttons; none of these three resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Opens the routine's overview screen before finishing this one.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno19.class);
                    startActivity(intent);

                    // Only the monthly flag matters here: when it is false the interstitial is
                    // shown, otherwise nothing happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    // Marks the countdown as cancelled so a pending tick stops the timer and
                    // onStop does not arrange a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing keeps the countdown paused; the user must press the resume button to
            // continue.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

}
