/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets and starts a 35-second
 * countdown whose ticks update a seconds label and a progress bar. When the countdown ends, it
 * plays the whistle and voice cues and moves on to P8. The buttons pause the countdown or rebuild
 * it from the last remaining time, jump back to P7 or forward to P8, open info, detail and share
 * screens, or open a close dialog. Pausing works through the shared isPaused/isCanceled flags,
 * which each live timer checks on every tick before it cancels itself. Subscription flags in a
 * separate preferences file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds, set in onCreate; it scales both the initial timer and the
     * progress value computed on each tick.
     */
    private int duration;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag does not stop a timer at once: the timer cancels itself on its next
     * tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button builds its new timer from
     * this value, so a resumed countdown picks up where the paused one left off.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running timer was interrupted, so that onStart resumes it; a pause
     * chosen by the user stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String ItemId) {

        // A subscription never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(ItemId, false);
    }

    public void saveSubscribeItemValueToPref(final String subscribeItemId,
                                             boolean value) {

        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, announced when the user or the timer advances to P8.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonDialog = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown through the flag before showing the info dialog; closing
                // the dialog does not resume it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        // Imagen
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        // Título
        TextView t = (TextView) findViewById(R.id.titulo);
        String titulo = ejercicioName;
        t.setText(titulo);

        // Cargar gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory for the view; on an IOException the view stays
            // empty and the screen works without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // - Posición del ejercicio -
        String titleText = ejercicioName;
        String descText = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;
        // Cambiar icono
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads the exercise through the extras "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden and no banner ad is requested;
        // otherwise a banner ad is loaded. The nested checks only set GONE again.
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

        // Botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer each time, after the live one is cancelled; both flags are cleared
                // first or its first tick would cancel it again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress as a percentage of the full duration: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int remainingProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(remainingProgress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String s_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener can only run
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(s_weiter);
                }
            }
        });

        // Botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String s_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s_pausa);
                }

                // Only the flag is set; the live timer cancels on its next tick and leaves
                // timeRemaining at its last value for the continue button.
                isPaused = true;
            }
        });

        // Botón atrás
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes the running timer cancel itself before it can reach
                // onFinish and jump to P8 as well.
                isCanceled = true;

                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    // Cadena
                    String msg = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    msg = msg + text;
                    // Voz
                    ttsManager.initQueue(msg);
                }

                // Transición
                Intent intent2Level = new Intent(
                        M7.this, P7.class);
                startActivity(intent2Level);
                // Zero animation resources turn off the transition, so the exercise screens swap
                // in place.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    // Cadena
                    String msg = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    msg = msg + text;
                    // Voz
                    ttsManager.initQueue(msg);
                }

                // Transición
                Intent intent2Level = new Intent(
                        M7.this, P8.class);
                startActivity(intent2Level);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so nothing else is done with
                // the instance.
                M7.DialogCerrarRutina c = new M7.DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Inicializar StopWatch
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start StopWatch
        int totalTime = duration * 1000; // duration in seconds to milliseconds
        // First timer, running from the full duration; the tick logic is the same as in the
        // continue button's timer.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int remainingProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(remainingProgress);

                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After the user closes an interstitial, the next one is loaded so a later exit can show
        // it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too, after onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click clears both flags, builds a new timer from
            // timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is cancelled here and marked for resuming; a user
        // pause or an exit stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no further tick may arrive to cancel it through the flag
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Método en onBackPressed
        M7.DialogCerrarRutina c = new M7.DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Clase DialogCerrarRutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // StopWatch
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached through onFinish of whichever timer is live. It plays the cues enabled in the
     * default preferences, "pito" for the whistle and "voz" for the voice (both on by default),
     * then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        // Empties the bar explicitly, because the last tick can leave a small value above zero.
        progressBar.setProgress(0);

        // Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            // Cadena
            String msg = getResources().getString(R.string.pausa);
            String descanso = ejercicioNext;
            msg = msg + descanso;
            ttsManager.initQueue(msg);
        }

        startActivity(new Intent(this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with the test device registered; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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
        // Forwards the activity lifecycle to the banner so that it resumes, pauses or is destroyed
        // with the screen, even when it is hidden.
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
     * Builds a request with the same test device as the banner and loads the interstitial; called
     * once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
