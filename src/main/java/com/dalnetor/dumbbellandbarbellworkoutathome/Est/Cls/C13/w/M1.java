/*
 * Runs one timed exercise screen. It shows an animated GIF from the app assets and counts down 25
 * seconds on a text view and a progress bar, then whistles, speaks a cue and hands off to P2. The
 * Pause, Play, skip and back controls all steer the countdown through two shared flags, isPaused
 * and isCanceled, which the timer's tick callback checks. A paused timer is cancelled, then
 * rebuilt from the saved remaining time. Subscription flags in the "MyPrfDB" preferences decide
 * whether ads appear, while the sound and voice cues follow the default preferences "pito" and
 * "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Filled in onCreate. ejercicioNext is appended to the spoken cue when moving on, and the
     * other four are sent to DetailActCls by the info button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioGif;
    private InterstitialAd mInterstitialAd;

    /**
     * Private preferences file holding the subscription booleans, separate from the default
     * preferences used for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read on every timer tick, and either one being true makes that tick cancel
     * the running timer. isCanceled marks a countdown being left for good, while isPaused alone
     * lets Play resume it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;

    /**
     * Last remaining time reported by a tick, in milliseconds. Play restarts from it, so it is the
     * only record of progress after a cancel.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to interrupt a running countdown, so that onStart resumes it once
     * the screen is visible again.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_12);
        ejercicioDesc = getResources().getString(R.string.Desc_est_12);
        ejercicioGif = "est_12.gif";
        ejercicioVideo = "V5vSCrZca9A";

        ejercicioNext = getResources().getString(R.string.est_13);

        //Imagenes de cada Parte
        ejer8 = ((ImageView) findViewById(R.id.ejer8));
        // The shared layout has slots ejer8 to ejer15 that this exercise does not use, so they are
        // hidden.
        ejer8.setVisibility(View.GONE);
        ejer9 = ((ImageView) findViewById(R.id.ejer9));
        ejer9.setVisibility(View.GONE);
        ejer10 = ((ImageView) findViewById(R.id.ejer10));
        ejer10.setVisibility(View.GONE);
        ejer11 = ((ImageView) findViewById(R.id.ejer11));
        ejer11.setVisibility(View.GONE);
        ejer12 = ((ImageView) findViewById(R.id.ejer12));
        ejer12.setVisibility(View.GONE);
        ejer13 = ((ImageView) findViewById(R.id.ejer13));
        ejer13.setVisibility(View.GONE);
        ejer14 = ((ImageView) findViewById(R.id.ejer14));
        ejer14.setVisibility(View.GONE);
        ejer15 = ((ImageView) findViewById(R.id.ejer15));
        ejer15.setVisibility(View.GONE);

        // Imagen del ejercicio abajo a la izquierda
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_13);

        // Titulo corto
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read fully into memory and handed to the view as bytes. If the asset cannot
        // be opened or read, the IOException is ignored and the view shows no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //malla de los ejercicios
        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        // Boton que abre el detalle del ejercicio
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Sets isPaused, so the next tick cancels the countdown and onStop will not schedule a
            // resume. Play must be pressed on return.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It drives both the first timer's length and the progress
        // scale.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden (the
        // nested checks only repeat that), and otherwise the banner is loaded.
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

        // Boton Play (reanuda el conteo desde el tiempo restante)
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the saved remaining time rather than the full
                // duration. Any earlier timer is cancelled first, so two timers do not both update
                // the views.
                long timer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 the divisor is 250, so 12400 ms left gives progress
                            // 49 while the text shows "12".
                            int current = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(current);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is spoken only when "voz" is on, which defaults to true when
                // unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textString);
                }
            }
        });

        // Boton pausa
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textString);
                }
                // There is no cancel here. The running timer cancels itself on its next tick,
                // about 100 ms later, and timeRemaining keeps the last ticked value.
                isPaused = true;
            }
        });

        // boton regresar (abre el dialogo para cerrar la rutina)
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object also shows it. Setting both flags keeps onStop from
                // scheduling an automatic resume.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        // Boton adelantar tiempo de pausa
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the current timer stop on its next tick instead of reaching
                // onFinish and opening P2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.pausa);
                    textString += ejercicioNext;
                    ttsManager.initQueue(textString);
                }
                // Unlike onCountdownFinish, this path does not call finish(), so this activity
                // stays on the back stack.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // boton cerrar
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back arrow, only isPaused is set here.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown the same way as the info button, then sends the store
                // address as plain text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M1.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M1.this);

        // 25 seconds gives a 25000 ms countdown with a tick every 100 ms.
        long timer = duration * 1000;
        countDownTimer = new CountDownTimer(timer, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of duration: millis / (duration * 10) equals
                    // millis * 100 / (duration * 1000), so 25000 ms gives 100.
                    int current = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(current);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded here and again each time one is closed. The exit button in
        // DialogCerrarRutina is the only place it is shown.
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
        // Restarts the GIF each time the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        // performClick runs the Play listener, which rebuilds the timer from timeRemaining and
        // speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and flagged for resumption. One that the user
        // paused or cancelled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and super.onBackPressed is not called.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from each timer's onFinish.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both cue preferences default to true when unset. The spoken cue is the "pausa" string
        // followed by the next exercise name.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textString = getResources().getString(R.string.pausa);
            textString += ejercicioNext;
            ttsManager.initQueue(textString);
        }
        // finish() removes this screen, so back from P2 does not return to a finished countdown.
        startActivity(new Intent(M1.this, P2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner with a request marked with DEVICE_ID as a test device. Both listener methods
     * are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed in
     * onDestroy.
     */
    @Override

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds a fresh request with the same test-device setting as the banner and loads it into the
     * single interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the close-routine dialog entirely in its constructor, so callers only write
     * new DialogCerrarRutina(...) and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dlg = new Dialog(context);

            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dlg.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = ((ImageView) dlg.findViewById(R.id.buttonCerrar));
            final Button buttonSalir = (Button) dlg.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dlg.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The countdown stays
            // paused by the caller's flags until Play is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C13Act and shows the interstitial unless the monthly flag is true. It
                    // then marks the countdown cancelled and closes this activity. The nested
                    // checks only read the flags.
                    startActivity(new Intent(getApplicationContext(), C13Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dlg.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }
}
