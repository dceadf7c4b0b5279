/*
 * Runs a 60-second rest countdown before the next exercise, shows that exercise's name and looping
 * animation, and speaks prompts when the "voz" setting allows. A CountDownTimer drives the
 * on-screen seconds and progress bar, and the shared flags isPaused, isCanceled and timeRemaining
 * let the pause, info, share, close and back actions halt it. The continue button rebuilds the
 * timer from the saved remainder. onStop and onStart reuse that path to suspend and resume across
 * leaving the screen. When the timer ends, or the right arrow is tapped, MainActivity4 opens; the
 * left arrow opens MainActivity3. Banner and interstitial ads are loaded unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private boolean isPaused = false; // Flag to track if the timer is paused
    private boolean isCanceled = false; // Flag to track if the timer is canceled
    private long timeRemaining = 0; // Variable to store the time remaining in milliseconds
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a pause the user
     * chose leaves this false and the timer stays stopped.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference file that holds the subscription flags read and written by
     * the helpers below, separate from the default preferences used for the whistle and voice
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    /**
     * commit() writes synchronously before returning, so a read right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bloquear la orientación en vertical (portrait)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name stored here is spoken only by the left arrow, which goes back to MainActivity3;
        // every other spoken name uses ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the screen shows
        // no animation, but the rest of onCreate still runs.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN
        );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pausing here only sets the flag; the running timer cancels itself on its next tick, and
        // nothing resumes it when the detail screen closes, so the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc );
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

// ADMOB BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner stays hidden
        // whatever the other two flags hold, otherwise the banner is requested.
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

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timer length and the progress scaling below are both derived
        // from it.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it appears to
        // drain as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long, so 60 gives 60000 ms.
        long millisInFuture = duration * 1000;

        // boton info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_4.this);
            }
        });

        // Ticks every 100 ms so the progress bar moves smoothly; the seconds label only changes
        // once per 1000 ms because of the integer division.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10, which maps the remaining time onto 0 to 100: with 60
                    // s, 60000 / 600 = 100 at the start, 30000 / 600 = 50 halfway, and 599 / 600 =
                    // 0 near the end.
                    int i = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished; // Store the time remaining
                } else {
                    // Cancelling from inside onTick leaves timeRemaining at the last value stored
                    // while running, which is the point the continue button resumes from.
                    cancel(); // Cancel the timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when they have never been
                // saved.
                boolean isWhistleEnabled = sharedPref.getBoolean("pito", true);
                if (isWhistleEnabled) {
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity4 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the timer flag set afterward; the timer only stops
                // on its next tick, up to 100 ms later.
                new DialogCerrarRutina(Pause_4.this);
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
                String Content = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Content);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt before restarting, then clears both flags so the new
                // timer's ticks are not cancelled at once.
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String comenzar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(comenzar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the timer from the stored time remaining
                if (countDownTimer != null) {
                    // Stops any timer still running, so pressing continue while not paused never
                    // leaves two timers updating the label together.
                    countDownTimer.cancel();
                }
                // Restarts from the remainder saved by the last running tick; for example, a pause
                // at 42300 ms starts a 42300 ms timer showing 42 s and progress 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished; // Store the time remaining
                        } else {
                            cancel(); // Cancel the timer when paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean isWhistleEnabled = sharedPref.getBoolean("pito", true);
                        if (isWhistleEnabled) {
                            SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause stops the animation and sets the flag; the timer cancels itself on its next tick
        // and timeRemaining keeps its value for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes any tick that is still pending cancel the timer, and the label
                // and bar stop updating before this screen finishes.
                isPaused = true;
                isCanceled = true;
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and jumps to MainActivity4, announcing the next exercise as
        // onFinish does, but with finish() instead of finishAffinity(), so only this activity
        // closes.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the listener below requests a new ad each time one
        // is closed, so a loaded ad is ready for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens in onCreate, so the exit dialog can show an interstitial only if this
        // request has completed by then.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick reuses the continue handler, so a timer suspended by onStop resumes from
        // timeRemaining and the resume prompt is spoken again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is suspended and marked for resumption; if it was already paused or
        // cancelled, it stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same exit dialog as the close button and
        // pauses the timer while the dialog is up.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is the whole
     * call; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            // The dialog is cancelable, and dismissing it by the close icon, the continue button
            // or outside touch leaves the timer paused until the screen's continue button is
            // pressed.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the workout for Clase10ActivityEntreno9; an interstitial is shown
                    // afterward only when the monthly flag is false, matching the banner rule in
                    // onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() makes any pending tick cancel the timer
                    // instead of updating views of a closing activity.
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
     * Builds a request that marks DEVICE_ID as a test device and starts loading into the single
     * interstitial that this activity reuses.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request; the listener callbacks are empty, so
     * loading and closing cause no extra work.
     */
    private void setUpBottomBanner() {
        // Crear un objeto AdRequest con configuraciones adicionales (opcional)
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar el anuncio en el objeto AdView
        mBottomBanner.loadAd(adRequest);

        // Establecer un oyente para el objeto AdView (opcional)
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // El anuncio ha sido cargado correctamente. Ahora es visible.
            }

            @Override
            public void onAdClosed() {
                // El usuario ha cerrado el anuncio.
            }
        });
    }

    // Método para controlar el ciclo de vida del objeto AdView (opcional)--------------------------------------------
    @Override
    public void onResume() {
        // The null check covers the case where the banner view was not found in the layout.
        super.onResume();
        // Llamar al método resume() en el objeto AdView
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner alongside the activity stops its activity while the screen is hidden;
        // onResume restarts it.
        super.onPause();
        // Llamar al método pause() en el objeto AdView
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the banner when the activity ends releases the resources it holds.
        super.onDestroy();
        // Llamar al método destroy() en el objeto AdView
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
