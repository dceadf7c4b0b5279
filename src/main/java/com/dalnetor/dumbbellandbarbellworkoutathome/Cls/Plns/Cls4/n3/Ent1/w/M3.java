/*
 * Runs one timed exercise screen. It plays an exercise GIF from the app assets, counts down 45
 * seconds with a seconds label and a progress bar, and can speak cues and play a whistle depending
 * on the "voz" and "pito" preferences. When the countdown ends or the right arrow is pressed it
 * opens P4, and the left arrow opens P3. Pausing works through the shared isPaused and isCanceled
 * flags, which each timer checks on every tick. Resuming builds a new timer from timeRemaining.
 * Banner and interstitial ads are loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The timer, GIF and text-to-speech state live in the fields below and are shared by every
 * listener and lifecycle callback.
 */
public class M3 extends AppCompatActivity {

    /**
     * Set by any action that leaves or interrupts the exercise; the running timer cancels itself
     * on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away or exits; the timer's tick check treats it like isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes automatically only in that
     * case and not after a manual pause.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds; both the total milliseconds and the progress divisor are derived
     * from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags are read from this separate private file (mode 0), not from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M3.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M3.PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed to portrait, which also avoids a rotation rebuilding the activity
        // and restarting the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the timer; nothing here resumes
                // it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(M3.this);
            }
        });

        ejercicioName  = getResources().getString(R.string.z78);
        ejercicioDesc  = getResources().getString(R.string.Desc_z78);
        ejercicioGif   = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext  = getResources().getString(R.string.z01);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If the read fails the exception is ignored,
            // the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies are made so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView botonInfoEjercicio = findViewById(R.id.ejer3);
        botonInfoEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer stops on its next tick; when the detail screen returns, onStart does
                // not auto-resume because isPaused was already true.
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);

                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M3.this);
        String durationText = "45";
        // For example, "45" parses to 45, so the countdown below runs 45000 ms.
        duration = Integer.parseInt(durationText);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        String key = SubsActivity.monthlyId;
        // Only the monthly flag decides: when it is true the banner is hidden, and when it is
        // false the banner ad is loaded.
        if (getSubscribeItemValueFromPref(key)) {
            mBottomBanner.setVisibility(View.GONE);
            key = SubsActivity.biyearlyId;
            if (getSubscribeItemValueFromPref(key)) {
                mBottomBanner.setVisibility(View.GONE);
                key = SubsActivity.yearlyId;
                if (getSubscribeItemValueFromPref(key)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanudar el GIF al hacer clic en el botón continuar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has recorded a value yet, this is still 0 and the new timer starts
                // from zero.
                long millisToRemove = timeRemaining;

                // Iniciar una cuenta regresiva para la duración restante del ejercicio
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never update the same views
                    // at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisToRemove, 100) {
                    public void onTick(long millisRemaining) {
                        // Verificar si la cuenta regresiva ha sido pausada o cancelada
                        if (isPaused || isCanceled) {
                            cancel(); // Detener la cuenta regresiva
                            return;
                        }
                        textView.setText(String.valueOf(millisRemaining / 1000)); // Actualizar el contador
                        // Same scaling as the first timer: with duration 45, 45000 ms remaining
                        // gives 100 and 22500 ms gives 50.
                        int progress = (int) (millisRemaining / (duration * 10)); // Actualizar el progreso
                        progressBar.setProgress(progress);
                        timeRemaining = millisRemaining; // Actualizar el tiempo restante
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Iniciar la cuenta regresiva
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate finishes, so it is set by then.
                    ttsManager.initQueue(voz1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF al hacer clic en el botón pausa
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz1);
                }
                // Only the flag is set here; the timer notices it on its next tick and cancels,
                // leaving timeRemaining at the last ticked value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer stops itself before this activity
                // finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa  = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioName;
                    ttsManager.initQueue(pausa + voz2);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animations make the switch between exercise screens instant.
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa  = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioNext;
                    ttsManager.initQueue(pausa + voz2);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M3 activity = M3.this;
                new DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                // The close dialog pauses the exercise; its continue button only dismisses, so the
                // countdown stays paused until the continue icon is pressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees so it drains in the flipped direction as progress
        // falls.
        progressBar.setRotation(180);
        // These views must be found before the timer starts, because onTick writes to them.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds are converted to milliseconds; 45 gives 45000.
        long millisTotal = duration * 1000;

        // Iniciar la cuenta regresiva para la duración total del ejercicio
        countDownTimer = new CountDownTimer(millisTotal, 100) {

            // Ticks arrive about every 100 ms. The label shows whole seconds by integer division,
            // so 44999 ms displays 44.
            public void onTick(long millisRemaining) {
                // Verificar si la cuenta regresiva ha sido pausada o cancelada
                if (isPaused || isCanceled) {
                    cancel(); // Detener la cuenta regresiva
                    return;
                }
                textView.setText(String.valueOf(millisRemaining / 1000)); // Actualizar el contador
                // Dividing by duration*10 maps the full length to 100: 45000 / 450 = 100, and 1000
                // ms left gives 2.
                int progress = (int) (millisRemaining / (duration * 10)); // Actualizar el progreso
                progressBar.setProgress(progress);
                timeRemaining = millisRemaining; // Actualizar el tiempo restante
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Iniciar la cuenta regresiva
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // A fresh ad is requested after each close so the next show() has one loaded.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming is delegated to the continue button's listener, which rebuilds the timer
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user already paused or cancelled is left alone, so it will not auto-resume
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        M3 activity = M3.this;
        // Back is intercepted to show the exit dialog instead of leaving the screen directly.
        new DialogCerrarRutina(activity);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The progress bar is zeroed explicitly because the last tick may have left it slightly
        // above zero.
        progressBar.setProgress(0);
        // Both the whistle and voice preferences default to on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa  = getResources().getString(R.string.pausa);
            String voz3 = ejercicioNext;
            ttsManager.initQueue(pausa + voz3);
        }
        // Finishing always goes forward to P4, the same target as the right arrow.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        M3.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button only dismiss the dialog; they do not
                    // resume the timer.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All activities in this task are finished before the workout's start screen
                    // C4N3E1 is opened.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C4N3E1.class);
                    startActivity(intent);
                    String monthly = SubsActivity.monthlyId;
                    if (getSubscribeItemValueFromPref(monthly)) {
                        String biyearly = SubsActivity.biyearlyId;
                        if (getSubscribeItemValueFromPref(biyearly)) {
                            String yearly = SubsActivity.yearlyId;
                            if (getSubscribeItemValueFromPref(yearly)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false; if it has
                        // not loaded yet, show() displays nothing.
                        mInterstitialAd.show();
                    }
                    // This keeps the paused timer from counting any further.
                    isCanceled = true;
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

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // These null checks guard the banner lifecycle calls, which pass resume, pause and destroy
        // on to the ad view.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The load is asynchronous; the ad becomes available to show() only after it completes.
        mInterstitialAd.loadAd(adRequest);
    }
}
