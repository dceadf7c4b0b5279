/*
 * Runs a single timed exercise screen: it shows the exercise title, an animated GIF loaded from
 * assets and a 45-second countdown that drives a text readout and a rotated progress bar, with
 * optional spoken cues and a whistle controlled by default preferences. The countdown is stopped
 * through two shared flags, isPaused and isCanceled, which every tick checks. timeRemaining
 * records the last tick so that the continue button can restart a fresh timer from that point.
 * When time runs out or the right arrow is tapped the activity opens P7 and finishes, and the left
 * arrow opens P6. The close dialog can leave to C4N2E5. A bottom banner ad is loaded unless one of
 * three subscription flags in a private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 45 in onCreate. It also sets the divisor that scales
     * progress to 0..100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick of either timer. Setting it makes the timer cancel itself at its next
     * tick, up to 100 ms later.
     */
    private boolean isPaused = false ;
    /**
     * Set when leaving the exercise. Like isPaused, it stops the timer, and either flag tells
     * onStop that there is no running countdown to resume.
     */
    private boolean isCanceled = false ;
    /**
     * Milliseconds left as of the last unpaused tick. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a product that was never recorded counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productKey) {
        return getPreferenceObject().getBoolean(productKey, false);
    }

    public void saveSubscribeItemValueToPref(String productKey, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        botonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and flags the timer to stop on its next tick before constructing
                // the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno5 dialogInfo = new DialogInfoClases4Nivel2Entreno5(M6.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies captured by the info listener below and sent as the detail screen's extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botonInfo = (LinearLayout) findViewById(R.id.info);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Default preferences, read for the voz and pito switches. Both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so the first timer below runs for duration * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Checks the three subscription keys in turn. The banner is hidden on the first true key
        // and loaded only when all three are false.
        final boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            final boolean isSubscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                final boolean isSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still ticking so that two timers never update the views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a new timer from timeRemaining rather than the full duration, so the
                // readout and bar continue from where the pause left them.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps remaining ms to 0..100. With duration 45 the divisor is 450, so
                            // 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announced after the timer starts. It relies on ttsManager, which onCreate
                // assigns before returning.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_Voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_Voz);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text_Voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_Voz);
                }
                // Only flags the pause. The running timer cancels itself on its next tick, which
                // leaves timeRemaining at the last value saved before that.
                isPaused = true;
            }
        });


        ImageView btLeft = (ImageView) findViewById(R.id.left);
        btLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps onStop from scheduling a
                // resume for this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_Voz = getResources().getString(R.string.pausa);
                    String nextName = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name. The right
                    // arrow and the finish path use ejercicioNext instead.
                    ttsManager.initQueue(text_Voz + nextName);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // A zero transition animation makes stepping between exercise screens appear
                // instant.
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView btRight = (ImageView) findViewById(R.id.right);
        btRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_Voz = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    ttsManager.initQueue(text_Voz + nextName);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView botonClose = (ImageView) findViewById(R.id.buttonClose);
        botonClose.setOnClickListener(new View.OnClickListener() {

            // The dialog is built and shown by its constructor. The countdown is paused here, and
            // only the continue button restarts it.
            @Override public void onClick(View v) { new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView botonShare = (ImageView) findViewById(R.id.buttonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser after pausing the
                // exercise.
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                M6.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Started last because onTick reads textView, progressBar and duration, which are all
        // assigned above. The countdown begins as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long timer) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 44999 ms shows 44.
                    textView.setText("" + timer / 1000);
                    int progress = (int) (timer / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timer;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to clear both flags and restart from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. A countdown the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, so no tick runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Shows the close dialog in place of the default back action, so back never finishes the
        // activity directly.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog in its constructor. Callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog, so the
            // countdown stays paused until continuar is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) { dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Flags the timer to stop, finishes every activity in this task's affinity,
                    // then starts C4N2E5 from the application context.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E5.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss(); }
            });

            dialog.show();
            return;
        }
    }
    /**
     * Runs when the timer reaches zero. It resets the bar, plays the whistle and the voice cue if
     * each is enabled, then opens P7 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text_Voz = getResources().getString(R.string.pausa);
            String nextName = ejercicioNext;
            ttsManager.initQueue(text_Voz + nextName);
        }
        Intent intent1 = new Intent(M6.this, P7.class);
        startActivity(intent1);
        overridePendingTransition(0,0);
        finish();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device, so requests made from that device receive test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener(){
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
        super.onResume();  // Always call the superclass method first
        // The banner's lifecycle calls follow the activity's even when the banner was hidden for a
        // subscriber and never loaded.
        if (mBottomBanner != null) mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
