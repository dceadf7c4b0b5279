/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown with a seconds label and a progress bar, then moves on to the next
 * rest screen. The countdown is coordinated through three fields: isPaused, isCanceled and
 * timeRemaining. Each tick cancels the timer if either flag is set and otherwise records the
 * milliseconds left, so the continue button can build a fresh timer from that point. Most buttons
 * only set isPaused, while the previous and next buttons set both flags and finish into Pause_5 or
 * Pause_6. onStop and onStart pause a running countdown and resume it automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Default preferences holding the "voz" (spoken announcements) and "pito" (whistle) switches,
     * both read with a default of true; subscription flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Neither flag stops a timer directly: each tick reads both and the timer cancels itself, so a
     * stop takes effect up to 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts a new
     * timer from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a countdown that was actually running, so onStart can
     * restart it by clicking continue.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription booleans are stored in this file, opened with mode 0 (Context.MODE_PRIVATE).
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicioNext is appended to the spoken "pausa" text when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Uses the application context, so the same preferences file is read regardless of which
     * activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean year) {
        getPreferenceEditObject().putBoolean(key, year).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // 1. Encuentra los distintos elementos de tu layout
        ImageView Nombre = (ImageView) findViewById(R.id.image);
        ImageView Ejer1 = (ImageView) findViewById(R.id.ejer5);

        // 2. Cargar Imagen
        Nombre.setImageResource(R.drawable.clases_b_09);

        // 3. Insertar los datos del ejercicio
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        // 4. Layout elementos
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The GIF is looked up by asset file name; if it cannot be opened the IOException is
            // swallowed, the view stays empty and the countdown still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous details listener capture the exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // 4. Layout elementos
        Ejer1.setImageResource(R.drawable.ic_tool_8);

        // Mostrar detalle ejercicio
        LinearLayout btndetail = (LinearLayout) findViewById(R.id.info);
        btndetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the timer stays stopped after returning from the details
                // screen, because onStop sees isPaused already set and does not schedule a resume;
                // the user must press continue.
                isPaused = true;
                // Show DetailActCls
                Intent DetailActivity = new Intent(MainActivity5.this, DetailActCls.class);
                DetailActivity.putExtra("titulo", titulo);
                DetailActivity.putExtra("desc", desc);
                DetailActivity.putExtra("gif", gifName);
                DetailActivity.putExtra("video", videoId);
                startActivity(DetailActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("35");

        // Botón información clases
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity5.this);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; otherwise it is loaded and
        // shown.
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

        // Botón continuar ejercicio
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy shadows the field: the new timer starts from the last value a
                // tick recorded.
                long timeRemaining = MainActivity5.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick together and
                    // both write timeRemaining and the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0–100: with 35 s, 35000 / 350 = 100 at
                            // the start, and 12340 ms left gives 12340 / 350 = 35, while the label
                            // shows 12.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity5.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String mAnuncio1 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can reach this
                    // listener.
                    ttsManager.initQueue(mAnuncio1);
                }
            }
        });

        // Botón Pausa
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String mAnuncio1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mAnuncio1);
                }
                // The running timer cancels itself on its next tick and timeRemaining keeps the
                // last recorded value for continue to use.
                isPaused = true;
            }
        });

        // APP > Botón Cambiar a la anterior Pausa
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the current timer cancel on its next tick instead of
                // updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mAnuncio1 = getResources().getString(R.string.pausa);
                    String mAnuncio2 = ejercicioName;
                    ttsManager.initQueue(mAnuncio1 + mAnuncio2);
                }

                // The screen switches without a transition animation, and finish() removes this
                // exercise from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // APP > Botón Cambiar a la siguiente Pausa
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mAnuncio1 = getResources().getString(R.string.pausa);
                    String mAnuncio2 = ejercicioNext;
                    ttsManager.initQueue(mAnuncio1 + mAnuncio2);
                }
                // Same move as when the countdown ends on its own: forward to the Pause_6 rest
                // screen.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cierra este ejercicio
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog by any route other than exit leaves the timer paused; the
                // continue button restarts it.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir app
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it does not resume when the user returns from the
                // share chooser.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Cuenta atrás
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar so that it drains from the opposite end as the progress drops
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the first timer starts, so announcements from later clicks or
        // from the countdown's end have an engine to use.
        ttsManager.init(this);

        // Start the countdown timer
        long timeRemaining1 = duration * 1000;

        // Ticks every 100 ms; onFinish runs when the full time elapses without the flags having
        // cancelled the timer.
        countDownTimer = new CountDownTimer(timeRemaining1, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new ad after each one is closed, so the next exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request for a new Interstitial Ad
                requestNewInterstitial();
            }
        });

        // Request for Interstitial Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, when resumeOnStart is still false, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown with neither flag set is marked for resume; one already paused by a
        // button stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for a tick, because ticks
            // may not be delivered while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen: it asks for confirmation through the close dialog and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog entirely in its constructor; callers create it only
     * for that side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // get the Refferences of views
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar el diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Salir al listado
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout list before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));

                    // Interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();
                    }

                    // Stops the running countdown on its next tick; the dialog is then dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar la rutina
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
     * Shared by both timers' onFinish. It zeroes the bar, plays the whistle and the spoken "pausa"
     * plus next exercise if those settings allow, and then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mAnuncio1 = getResources().getString(R.string.pausa);
            String mAnuncio2 = ejercicioNext;
            ttsManager.initQueue(mAnuncio1 + mAnuncio2);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // ===== set-up Banner(s) =========================================================

    private void setUpBottomBanner() {
        // Loads the bottom banner; it is called only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner's pause, resume and destroy calls follow the activity's lifecycle so that it
        // stops work while the activity is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial Ads
    private void requestNewInterstitial() {
        // Runs once from onCreate and again after every interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
