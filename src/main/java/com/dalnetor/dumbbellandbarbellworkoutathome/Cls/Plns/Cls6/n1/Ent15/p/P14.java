/*
 * Runs one timed exercise screen: it shows the exercise title and animated GIF, counts down 45
 * seconds on a text view and a progress bar, and at zero optionally whistles and speaks, then
 * opens M14 and finishes the task's activities. The pause, continue, left, right, close and back
 * controls all work through the shared isPaused and isCanceled flags, which each tick of the
 * active countdown checks before updating the screen; a tick that sees either flag set cancels its
 * own timer. Continue builds a new timer from timeRemaining, the last value a tick stored. onStop
 * and onStart use resumeOnStart to halt and restart a running countdown. Subscription flags in a
 * private preference file decide whether the bottom banner loads and whether the interstitial
 * shows on leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Its state lives in fields shared by the anonymous listeners and timers created in onCreate, so a
 * flag changed by one handler is seen by the next timer tick.
 */
public class P14 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; every speech request goes through initQueue on this
     * instance.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so it must not be
     * zero.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts or leaves the countdown and cleared only by the continuar
     * handler; while it is true, the next tick cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when moving to a neighbouring exercise or leaving through the close dialog, so a timer
     * still ticking cancels itself instead of reaching onFinish and opening M14.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continuar starts its new timer from this value.
     * It starts at 0 and only a tick changes it.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * True only after onStop halted a countdown that was running; onStart consumes it to resume.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so a user with no saved flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref = getPreferenceObject();
        boolean value = pref.getBoolean(itemKey, false);
        return value;
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, value);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and sets isPaused, so the running timer cancels itself at its
                // next tick; resuming needs the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno15 dialogInfoClases = new DialogInfoClases6Nivel1Entreno15(P14.this);
            }
        });

        // ejercicio0Name is spoken when going back to M13, ejercicioName when this countdown ends
        // or the right arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view; if it cannot be
        // opened, the IOException is swallowed and the screen runs without animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView image14 = (ImageView) findViewById(R.id.ejer14);
        image14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red colour resource.
        image14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF asset name and video id as extras; the countdown
                // here stays paused after returning.
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when true the banner is hidden, and the
        // biyearly and yearly checks inside lead to the same hidden state; when false the banner
        // ad is requested.
        boolean subscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(subscribedToMonthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedToBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(subscribedToBiyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedToYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(subscribedToYearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // In the default preferences the "pito" switch gates the whistle and "voz" gates speech;
        // both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "45";
        // Parsing the literal gives 45, so the timer below runs 45000 ms with a 100 ms tick
        // interval.
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, the bar shrinks from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView =(TextView) findViewById(R.id.timer);
        //text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long mil = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(mil, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 45000 ms left gives 45000 / 450 = 100, 22500 ms gives 50, and
                    // values near the end approach 0. The text uses integer division, so 44900 ms
                    // shows 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    // Cancelling here stops this timer for good; timeRemaining keeps the last
                    // unpaused value, and only continuar starts a new timer from it.
                    cancel();
                }
            }
            // Whistle and speech each play only if their switch is on; then the bar is cleared and
            // M14 opens with no transition animation. finishAffinity closes this activity and
            // those below it in the task with the same affinity, so back does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView atras = findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-routine dialog and pauses the countdown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the countdown is
                // paused first and stays paused on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when "voz" is on, then restarts the GIF and clears both
                // flags so the new timer's ticks update the screen again.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 30200 ms left gives a new 30200 ms timer; progress still
                // divides by duration * 10 = 450, so the bar resumes at 67 rather than 100.
                long mil = timeRemaining;
                long interval = 100;
                // A fresh timer for the remaining time. The earlier one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(mil, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }
                    // Same end-of-countdown path as the first timer: optional whistle and speech,
                    // bar cleared, M14 opened, the task's activities finished.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself at its next tick,
                // keeping timeRemaining from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the current timer cancels instead of
                // finishing and opening M14 after M13 has started. finish closes only this
                // activity, unlike finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and moves straight to M14, cancelling the timer
                // through the flags the same way as the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded now so it can be shown when the user leaves through the close dialog; after it is
        // closed, the listener requests a fresh one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();

        //adview listener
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
        // Restarts the GIF whenever the screen becomes visible again, independent of isPaused. A
        // countdown paused by onStop resumes; one the user paused stays paused until continuar.
        this.gifImageView.startAnimation();
        // performClick reuses the continuar handler, so resuming also speaks the resume phrase
        // when "voz" is on and builds a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
        // Only a countdown that is running is halted and marked for resume; one the user already
        // paused is left alone, so onStart does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes the activity directly; it shows the close dialog and pauses
        // the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once from onCreate and again after each close of the interstitial; the request
     * registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only when the monthly flag is false; the listener's callbacks do nothing.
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

    @Override
    public void onResume() {
        // The banner view is resumed, paused and destroyed alongside the activity; the null checks
        // cover a layout without the banner view.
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
     * Builds, wires and shows the close-routine dialog from its constructor, so callers only
     * create an instance. The X and continuar buttons just dismiss it; salir leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as the X button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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
                    // Opens the routine's overview screen, then shows the interstitial only when
                    // the monthly flag is false; the nested checks inside the true branch do
                    // nothing further.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    boolean subscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    if(subscribedToMonthly){
                        boolean subscribedToBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(subscribedToBiyearly){
                            boolean subscribedToYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(subscribedToYearly){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // The flag stops the countdown on its next tick so it cannot move on to M14;
                    // then the dialog is dismissed and this screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays paused until the
                    // screen's continuar button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
