/*
 * Runs a 60-second rest countdown before a barbell exercise, showing that exercise's title and
 * GIF, then moves on to the next workout screen. onCreate wires the UI, ads and a CountDownTimer
 * whose ticks write shared fields. The pause, info, share and close actions only set isPaused; the
 * running timer sees that flag on its next tick, cancels itself and keeps the last remaining time
 * in timeRemaining. The continue button builds a fresh timer from that saved time, and
 * onStop/onStart reuse the same path through resumeOnStart. Finishing or tapping the right arrow
 * opens MainActivity10, while the left arrow opens MainActivity9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Private preferences file holding subscription flags keyed by SKU id. It is separate from the
     * default preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device id to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Shown when leaving the routine through the close dialog, and reloaded each time one is
     * closed.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress scale, since one progress step equals
     * duration * 10 ms.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is the upcoming exercise, spoken on finish or on a right tap. ejercicio0Name
     * is spoken when going back with the left arrow.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer at its next tick and continue can clear it again.
     * isCanceled marks that the screen is being left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which continue restarts from. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SkuName) {
        return getPreferenceObject().getBoolean(SkuName, false);
    }

    public void saveSubscribeItemValueToPref(String SkuName, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(SkuName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The title, description, GIF asset and video id all describe the exercise coming next.
        // ejercicio0Name names the one before it.
        ejercicio0Name = getResources().getString(R.string.man_m1_5);
        ejercicioName = getResources().getString(R.string.barra_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_8);
        ejercicioGif = "barra_m1_8.gif";
        ejercicioVideo = "X7-hLipTyZY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A failure to read the GIF asset is swallowed and leaves the view empty. Later
        // startAnimation and stopAnimation calls still run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        ///////////////////////////////////////////////////////////////////////////////////// Detail Act

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen, which gets title, description, GIF file name
        // and video id as extras. Because isPaused is already true when onStop runs, the countdown
        // stays paused on return until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ////////////////////////////////////////////////////////////////////      ADD BANNER

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // inner biyearly and yearly checks just hide it again. When it is false a banner is
        // requested whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // vip
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // vip
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // vip
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // añadir banner
            setUpBottomBanner();
        }

        ////////////////////////////////////////////////////////////////////      BASE

        TextView textPauza = findViewById(R.id.textPausa);
        textPauza.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds becomes 60000 ms for the first timer.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // duration is an int, so the product is computed in int before widening to long; 60 * 1000
        // = 60000 fits easily.
        final long milliseconds = this.duration * 1000;

        ///////////////////////////////////////////////////////////////////////////////// Info

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_10.this);
            }
        });

        // Ticks every 100 ms. Pausing does not stop the timer directly: the next tick sees the
        // flag and calls cancel, so up to one tick interval can pass after the last saved
        // timeRemaining.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time in units of duration * 10 ms. That gives
                    // 60000 / 600 = 100 at the start, 30000 / 600 = 50 halfway and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // "pito" and "voz" are read from the default preferences and count as true when
                // never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its affinity
                // in the task, so back from MainActivity10 does not lead to this rest screen. The
                // arrow buttons use finish, which closes only this screen.
                finishAffinity();
            }
        }.start();

        /////////////////////////////////////////////////////////////////////////      BUTTON CERRAR

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Pause_10.DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /////////////////////////////////////////////////////////////////////////      BUTTON SHARE

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /////////////////////////////////////////////////////////////////////////      BUTTON CONTINUAR

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When voice is on, a resume prompt is spoken before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long milliseconds = timeRemaining;
                // The old timer is cancelled first, so two timers never tick into the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This has the same tick and finish logic as the first timer, so a change to one
                // has to be made in both.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /////////////////////////////////////////////////////////////////////////      BUTTON PAUSA

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and stops the GIF. The timer cancels itself on its next
                // tick, and the continue button is the one path that starts it again.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /////////////////////////////////////////////////////////////////////////      LEFT

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // arranging a resume, since this screen is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////////////////////////////////////////////////////////      RIGHT

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////////////////////////////////////////////////////////      ADD FS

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
        // Restarts the GIF whenever the screen becomes visible, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's click handler, which also speaks the resume
            // prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume, so a screen paused by the user stays
        // paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Like the close button, it opens the close dialog and pauses.
        new Pause_10.DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////// DIALOG

    private class DialogCerrarRutina {
        /**
         * Exit opens the routine screen, shows the interstitial unless the monthly flag is true,
         * marks the run canceled and finishes. The close icon and continue only dismiss, so the
         * countdown stays paused until the main continue button is pressed.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));

                    // As with the banner, only the monthly flag matters: the inner checks do
                    // nothing, and the interstitial is shown whenever that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // show nothing
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // vip
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // vip
                            }
                        }
                    } else {
                        // añadir fs
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    ///////////////////////////////////////////////////////////////////////////////// FS

    private void requestNewInterstitial() {
        // Builds a request tagged with the test device id and loads it. This runs at start and
        // after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    ///////////////////////////////////////////////////////////////////////////////// BANNER

    private void setUpBottomBanner(){
        // Loads the bottom banner. Both listener callbacks do nothing.
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    /**
     * Lifecycle calls are forwarded so the banner pauses, resumes and is destroyed together with
     * the activity.
     */
    @Override public void onResume() { super.onResume(); if(mBottomBanner != null) mBottomBanner.resume(); }
    @Override public void onPause() { super.onPause(); if(mBottomBanner != null) mBottomBanner.pause(); }
    @Override          public void onDestroy() { super.onDestroy(); if(mBottomBanner != null) mBottomBanner.destroy(); }
}
