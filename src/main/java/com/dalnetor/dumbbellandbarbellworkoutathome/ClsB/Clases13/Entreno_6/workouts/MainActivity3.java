/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title, a looping GIF read
 * from the app assets, and a countdown with a progress bar, and speaks cues through TTSManager
 * when the "voz" preference is on. The countdown is a CountDownTimer whose ticks share
 * timeRemaining, isPaused and isCanceled with the buttons. Pausing only sets a flag, the running
 * timer cancels itself on its next tick, and resuming builds a new timer from timeRemaining. When
 * time runs out, or the right arrow is pressed, it opens Pause_4; the left arrow opens Pause_3;
 * both finish this activity. A bottom banner and an exit interstitial appear unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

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
import android.widget.LinearLayout;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the listeners that use it are attached; clicks are
     * only delivered after onCreate returns, so it is set by the time any listener runs.
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the countdown and can be undone by the continue button, while isCanceled
     * marks that the step is being left; either one makes the next tick cancel its timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button uses it as the
     * length of the rebuilt timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart knows to restart it; a
     * countdown the user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds, set to 35 in onCreate and used both for the start time
     * and to scale progress.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file holding subscription flags; the mode value 0 passed
     * with it is Context.MODE_PRIVATE.
     */
    public static  final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(MainActivity3.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(MainActivity3.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicioName = this.getResources().getString(R.string.man_m9_12);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m9_12);
        // Asset file name for the GIF; the video id below is only forwarded to the detail screen,
        // and ejercicioNext is the name announced when this step ends.
        ejercicioGif = "man_m9_12.gif";
        ejercicioVideo = "Vu5Zn145tYw";
        ejercicioNext = this.getResources().getString(R.string.man_m9_1);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Load the exercise GIF from the assets folder; it stays empty if the asset can't be read
        try {
            byte[] gifBytes = IOUtils
                    .toByteArray(getAssets()
                            .open(ejercicioGif));
            gifImageView
                    .setBytes(gifBytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
        }

        // Final copies captured by the info listener, so the extras it sends are the values set
        // just above.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView info = (ImageView) findViewById(R.id.ejer3);
        info.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen only sets isPaused; the running timer cancels itself on its
        // next 100 ms tick, and the user resumes with the continue button.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent irInfo = new Intent(MainActivity3.this,
                        DetailActCls.class);
                irInfo.putExtra("titulo", title2);
                irInfo.putExtra("desc", desc);
                irInfo.putExtra("gif", gif);
                irInfo.putExtra("video", video);
                startActivity(irInfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length of 35 seconds.
        duration = Integer.parseInt("35");

        ImageView InfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cdd=new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        // AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks just set GONE again; otherwise the banner ad is loaded.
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time. Any previous timer is cancelled
                // first so that two timers never tick at once, both writing timeRemaining.
                long startTime1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(
                                    (millisUntilFinished / 1000)));
                            // Maps the remaining time to 0–100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished
                                    / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text.toString());
                }
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text.toString());
                }
                // Only the flag is set; the timer stops itself on its next tick, leaving
                // timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick and onStop will not arm
                // a resume. Then the current exercise is announced and Pause_3 opens with no
                // transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent pause = new Intent(MainActivity3.this,
                        Pause_3.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as onCountdownFinish but without the whistle or progress reset: it
                // announces the next exercise and opens Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent pause = new Intent(MainActivity3.this,
                        Pause_4.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog shows it; no reference is kept. Its Continuar and close
                // buttons only dismiss it, leaving isPaused true, so the countdown stays stopped
                // until the continue button is pressed.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store listing as plain text through the system share chooser.
                Intent sendIntent = new Intent();;
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that, as progress falls from 100 to 0, the bar drains in the
        // opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, with a tick every 100 ms so pausing takes effect within about a
        // tenth of a second.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(
                            (millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished
                            / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String adId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adId);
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
    protected void onStart()
    {
        super.onStart();

        // The GIF is restarted on every start. When onStop interrupted a running countdown, a
        // simulated press of the continue button rebuilds the timer from timeRemaining and speaks
        // the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that was actually running is stopped here, and it is cancelled at once
        // rather than on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same confirmation dialog as the close button
        // and pauses the countdown.
        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from the onFinish of whichever timer is running. The whistle ("pito") and the voice
     * cue both default to on when their preferences are unset.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent pause = new Intent(MainActivity3.this,
                Pause_4.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;

    /**
     * The test device id is added to the request before loading; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final String GADID = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(GADID).build();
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
        // Forwards the activity lifecycle to the banner; the same null guard appears in onPause
        // and onDestroy.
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
     * Confirmation dialog for quitting the workout; the constructor builds the dialog, wires its
     * buttons and shows it. Only the Salir button leaves: it opens Clase13ActivityEntreno6, sets
     * isCanceled so the stopped timer cannot resume, and finishes this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                    Intent irEntreno = new Intent(getApplicationContext(),
                            Clase13ActivityEntreno6.class);
                    startActivity(irEntreno);
                    // As with the banner, only the monthly flag matters: the inner checks have
                    // empty bodies, and the interstitial is shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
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

    /**
     * Requests an interstitial with the test device id added; it is called once from onCreate and
     * again each time an ad is closed.
     */
    private void requestNewInterstitial() {
        final String GADID = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(GADID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
