/*
 * Runs one timed exercise step: it shows a title and an animated GIF loaded from assets, then
 * counts down 50 seconds on a label and a progress bar. When the count ends it can play a whistle
 * and speak the exercise name, depending on preferences, and then opens M10 with finishAffinity.
 * The click handlers, the timer and the lifecycle methods all share isPaused, isCanceled and
 * timeRemaining. Setting a flag stops the running timer on its next tick, and the continue button
 * builds a new timer from the last saved remaining time. onStop and onStart use resumeOnStart to
 * pause a running count while the screen is hidden and resume it on return. Banner and
 * interstitial ads are used unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;
    String ejercicioGif;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions and cleared only by continuar; when true,
     * the next tick cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit button, which leave this screen; like isPaused it is checked
     * on every tick, but only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisecond count from the most recent tick and is the only source continuar uses
     * to rebuild the timer; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count, so a count the user paused by hand stays
     * paused when the screen returns.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Reads the PREF_FILE store in mode 0 (private); this is a separate file from the default
     * preferences read at onCreate for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously and its boolean result is not returned to the caller.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    public static final String PREF_FILE ="MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so no rotation recreates the activity with a timer already
        // running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is only spoken by the left arrow before opening M9, and ejercicioName is
        // spoken by the right arrow and when the count finishes.
        ejercicio0Name = getResources().getString(R.string.z69);
        ejercicioName = getResources().getString(R.string.z71);
        ejercicioDesc = getResources().getString(R.string.Desc_z71);
        ejercicioGif = "z71.gif";
        ejercicioVideo = "oJr-W97tVWc";

        // Texto para el título
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset fails to load, the view stays empty, but onStart still calls startAnimation
        // on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter((ContextCompat.getColor(getApplicationContext(), R.color.colorRojo)), PorterDuff.Mode.SRC_IN);

        //Poner imagen de información de las clases
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_22);

        // These final locals copy the current values into the anonymous listener, so the intent
        // extras use the strings set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paramos el gif y la cuenta atrás
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer directly; the next onTick sees the flag and
                // cancels it, at most about 100 ms later.
                isPaused = true;
                // Intent a DetailActCls con toda la info
                Intent intent = new Intent(P10.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Botón Información
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; closing it does not resume the
                // count, which restarts only through continuar.
                new DialogInfoClases22NoEquip(P10.this);
            }
        });

        // Banner AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only set
        // GONE again. It is loaded only when the monthly flag is false, whatever the other two
        // flags hold.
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

        //Preparate
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Cuenta atrás
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds; 50 gives durationMillis of 50 000 and is also the divisor base
        // for the progress scale in both timers.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        // The 100 ms interval lets a pause or cancel flag take effect within one tick and keeps
        // timeRemaining within about 100 ms of the real value.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 49 999 ms shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time on a 0 to 100 scale.
                    // millis / (50 * 10) gives 50 000 / 500 = 100 at the start and 25 000 / 500 =
                    // 50 halfway.
                    int progress = ((int) (millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs only when the count reaches zero without being cancelled. The new screen is
            // started before finishAffinity, so M10 survives while this activity and those below
            // it with the same affinity are finished.
            public void onFinish() {
                // Both preferences default to true, so the whistle and the voice are on until a
                // setting stores false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself as soon as it is constructed, and the timer stops on its
                // next tick; choosing continue in the dialog only dismisses it, leaving the count
                // paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
                // Paramos el gif y la cuenta atrás
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paramos el gif y la cuenta atrás
                gifImageView.stopAnimation();
                // The share chooser covers this screen, so the count is paused first, and
                // continuar must be pressed to resume it.
                isPaused = true;
                // Crear el Intent de Compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Establecer el tipo de intent como texto plano
                shareIntent.setType("text/plain");
                // Agregar el texto a compartir
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Iniciar la actividad
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken resume phrase comes from sn_weiter, and is spoken only if "voz" is
                // unset or true.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Continuar desde donde se quedó
                long millisUntilFinished = timeRemaining;
                // Resuming cancels the old timer and creates a new one rather than restarting it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 50, so progress stays on the full-length scale: 20
                            // 000 ms left gives 20 000 / 500 = 40.
                            int progress = ((int) (millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Repeats the first timer's finish steps, so a resumed count ends the same way
                    // as an uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, while the timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Flechas de navegación
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the screen changes. finish() is used
                // instead of finishAffinity, so only this activity is closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same navigation as a finished count, without the whistle or progress
                // reset, and with finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // AdMob Anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set an AdListener for the interstitial ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is requested here, so the exit button can show an ad later.
        requestNewInterstitial();
    }

    // Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return, restarting the GIF even while the count stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so the resume phrase may be spoken
            // and both flags are cleared, as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count still running is marked for automatic resume. It is cancelled at once here
        // rather than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Back to cerrar rutina
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly; it opens the close
        // dialog and pauses the count instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
        // Detener el gif y la cuenta atrás
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonOut = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonWeiter = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting opens Cl22Act and shows the interstitial only when the monthly flag is
            // false; the nested checks for the other flags do nothing.
            buttonOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit
                    startActivity(new Intent(getApplicationContext(), Cl22Act.class));

                    // AdMob Anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Cancelar la cuenta atrás
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the timer stays paused until continuar is
            // pressed.
            buttonWeiter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a fresh request each time; it is called at start and after each interstitial is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate when the monthly flag is false. The request is sent before the
     * listener is attached, and both callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's pause, resume and destroy calls follow the activity's lifecycle, even when
        // the banner was hidden and never loaded.
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }
}
