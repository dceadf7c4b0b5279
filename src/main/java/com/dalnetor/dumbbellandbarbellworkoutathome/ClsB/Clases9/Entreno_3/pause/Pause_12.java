/*
 * Runs a rest countdown before the next exercise in a workout sequence. It shows the exercise
 * title, an animated GIF loaded from assets and a 60-second timer with a progress bar. When time
 * runs out it whistles and/or speaks the exercise name, opens MainActivity12 and calls
 * finishAffinity. The buttons and lifecycle methods control the timer only through the shared
 * isPaused, isCanceled and timeRemaining fields: each timer cancels itself on its next tick once a
 * flag is set, and resuming builds a fresh timer from timeRemaining. The banner loads, and the
 * interstitial shows on exit, only when the monthly subscription flag is not stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; setting it does not stop the
     * countdown at once, since the timer only notices it on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by previous, next or exit; unlike isPaused, it also keeps onStop
     * from arranging a resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last unpaused tick; Continuar restarts from this value, so if it
     * is still 0 because no tick has run yet, the new timer finishes at once.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop, not the user, paused a running countdown, so onStart should resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also the base of the progress-bar divisor.
     */
    private int duration;
    private TextView textView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;

    /**
     * Shared-preferences file holding subscription flags keyed by SKU.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any SKU never saved, so an unknown subscription counts as not subscribed
     * and ads load.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ITEM_SKU, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is stored before this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(ITEM_SKU, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the previous and next buttons announce
        // the same text here.
        ejercicio0Name = getResources().getString(R.string.barra_m3_9);
        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory before decoding; if opening or reading throws
        // IOException, the view is left without frames and the screen carries on without the
        // animation.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer12);
        imageView.setImageResource((R.drawable.ic_ejercicios));
        // SRC_IN keeps the icon's alpha mask but paints every visible pixel with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource((R.drawable.clases_b_09));

        // These final local copies are what the click listener captures; they go to DetailActCls
        // as the extras titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing stops the countdown while the detail screen is on top; onStop then sees
                // isPaused already set, so coming back does not resume it until Continuar is
                // pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                Pause_12.this.startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly flag is not true; otherwise it is hidden, and the
        // nested biyearly and yearly checks hide it again, so every path in this branch ends with
        // the banner gone.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != true) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textViewTextoPausa = findViewById(R.id.textPausa);
        textViewTextoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener duración
        String timerSet = "60";
        // Parsed from a fixed string, giving 60 seconds.
        duration = Integer.parseInt(timerSet);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long: 60 * 1000 = 60000 ms.
        long timerDuration = duration * 1000;

        //dialog info exercises
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_12.this);
            }
        });


        // Empezar cuenta atrás
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive every 100 ms; when a flag is set the timer cancels itself here,
                // leaving the display and timeRemaining at the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {


                    // Integer division truncates, so 59950 ms shows 59 and the last tick under one
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) is the percentage remaining: 60000 / 600 = 100 at
                    // the start and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;


                }
            }

            @Override
            public void onFinish() {

                // Both preferences default to true when never set, so without saved settings the
                // user gets the whistle and the spoken name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from MainActivity12 does not return to this pause screen.
                finishAffinity();


            }
        }.start();

        // Botón cruz
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it immediately, and the reference is not kept; the
                // countdown pauses on its next tick while the user decides.
                DialogCerrarRutina dialogBotonSalir = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser; the timer stays
                // paused afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com" +
                        ".dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Botón Continuar
        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken continue message is queued before the timer restarts, also when
                // onStart triggers this button.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Shadows the outer timerDuration, so the restart runs only for the time that was
                // left, not the full 60 seconds.
                long timerDuration = timeRemaining;
                // Continuar temporizador
                if (countDownTimer != null) {
                    // Cancelling the old timer first means that pressing Continuar while the
                    // countdown is running does not leave two timers ticking and both reaching
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Ticks and finishes like the first timer but starts from the remaining time;
                // duration stays 60, so the progress percentage is still measured against the full
                // length.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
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

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_12.this,
                                MainActivity12.class);
                        Pause_12.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });


        // Botón pausa
        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pause only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for Continuar.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

            }
        });

        // Botón anterior
        ImageView imageViewAnterior = findViewById(R.id.left);
        imageViewAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown and keeps onStop from scheduling a
                // resume, because this activity is about to finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_12.this,
                        MainActivity11.class);
                Pause_12.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this calls finish(), so only this activity
                // closes.
                finish();
            }
        });

        // Botón siguiente
        ImageView imageViewSiguiente = findViewById(R.id.right);
        imageViewSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Anuncios

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; the listener below loads a new ad after
        // each close, so a later show has a fresh one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load request; the listener handles every later reload.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF animates only while the activity is visible. A countdown onStop paused resumes
        // here.
        gifImageView.startAnimation();

        // The flag is cleared before the click so a later stop/start cycle begins fresh;
        // performClick runs the Continuar listener, which restarts the timer from timeRemaining
        // and announces it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here, and it is cancelled directly instead of
        // waiting for a tick; a countdown the user already paused stays paused when the activity
        // returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogBotonSalir = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Each request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener callbacks are empty, so load and close events have no effect here.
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
     * The banner's resume, pause and destroy follow the activity lifecycle; the null checks cover
     * a missing view.
     */
    @Override
    public void onResume() {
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
     * Builds and shows the exit-confirmation dialog from its constructor. The caller has already
     * paused, and neither dismissing button restarts the timer, so the user resumes with
     * Continuar.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside dismiss it like the close icon, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // The routine screen starts before the interstitial is shown and before this
                    // activity finishes, so the ad appears above it.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != true) {
                        mInterstitialAd.show();
                    } else {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Marking the screen as cancelled stops any tick still pending before finish()
                    // tears it down.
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


}
