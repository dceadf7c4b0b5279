/*
 * A 60-second rest screen shown between two exercises. It displays the exercise's GIF, which it
 * loads from the app's assets, and counts down on a text view and a reversed progress bar. When
 * the count ends it can whistle and speak the exercise name, then opens MainActivity8 and clears
 * the task. The timers, the buttons and the lifecycle callbacks share three pieces of state:
 * isPaused, isCanceled and timeRemaining. A tick that sees either flag set cancels its own timer,
 * and continuing builds a new timer from the last recorded timeRemaining. A bottom banner and an
 * interstitial are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription booleans, keyed by
     * SubsActivity ids. The whistle and voice settings are read from the default shared
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Besides setting the timer length, it is the divisor that maps
     * the remaining milliseconds to the progress bar value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, help, share, close and back actions and cleared only by the continue
     * button, so every one of those actions leaves the countdown stopped until continue is
     * pressed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the previous, next or exit actions; like isPaused, it makes the
     * next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart should resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    //-----------------------------------subscription-----------------------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //---------------------------------------------------------------------- detail
        // Ejercicio anterior
        ejercicio0Name = this.getResources().getString(R.string.man_m1_5);

        // Este ejercicio, se pasa como extra al Detail
        ejercicioName = this.getResources().getString(R.string.man_m1_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_5);
        // Asset file name, used both to load the GIF below and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "man_m1_5.gif";
        // Passed to the detail screen as the "video" extra.
        ejercicioVideo = "UhgmoSGxTGU";

        TextView nameItem = findViewById(R.id.titulo);
        nameItem.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory first. An
        // IOException is swallowed, which leaves the view empty while the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView e4 = findViewById(R.id.ejer8);
        e4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's colours with the red tint and keeps its alpha, so only
        // the icon's shape is coloured.
        e4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView12 = findViewById(R.id.image);
        imageView12.setImageResource(R.drawable.clases_b_09);

        // click en layout
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gi = ejercicioGif;
        final String vi = ejercicioVideo;
        LinearLayout ic = findViewById(R.id.info);
        // Opening the detail screen pauses the count. Because isPaused is already true by the time
        // onStop runs, resumeOnStart stays false and the timer does not restart on return; the
        // user must press continue.
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gi);
                intent.putExtra("video", vi);
                startActivity(intent);
            }
        });

        //----------------------------------------------------------------------BOTTOM BANNER AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthly flag: when it is true the banner is
        // hidden, and otherwise it is requested. The inner checks only hide it again.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences supply "pito" (whistle) and "voz" (voice), and both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "60";

        // Fixed at 60 seconds; parsing the literal always succeeds.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction it fills, so it shrinks from the other
        // side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();

        // The text-to-speech manager is initialised here with this activity before any of the
        // speech calls in the handlers below.
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms; the cast to long happens before the multiplication.
        long durationMillis = (long) duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_8.this);
            }
        });

        // Ticks every 100 ms, so the display and timeRemaining are refreshed ten times a second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly: the first tick after a flag is set
                // cancels it. Up to 100 ms can pass unrecorded, and timeRemaining keeps the last
                // live value.
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto y la barra de progreso como antes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division by duration × 10 = 600. For example, 60000 ms gives 100,
                    // 30000 ms gives 50 and 599 ms gives 0, so the bar reads the percentage of
                    // time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();  // Si el contador está pausado, cancela el temporizador
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays only when the "pito" setting is on or absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String textTospeech = ejercicioName;
                    ttsManager.initQueue(textTospeech);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity8 does not return to this pause screen.
                // The previous and next buttons use plain finish instead.
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created.
        countDownTimer.start();

        // boton cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close and back only pause. The dialog's continue button just dismisses it,
                // so the timer stays stopped until the on-screen continue button is pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Builds a plain-text send intent and wraps it in a chooser so the user picks the
                // target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareMsg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // boton continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice feedback announces the resume when "voz" is on or absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String textTospeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTospeech);
                }

                // GIF
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking and finishing at
                    // once.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining but still divides by the full duration,
                // so the bar continues on the same scale: resuming at 30000 ms shows 50 again.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto y la barra de progreso como antes

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();  // Si el contador está pausado, cancela el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Acción al terminar el temporizador

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textTospeech = ejercicioName;
                            ttsManager.initQueue(textTospeech);
                        }

                        progressBar.setProgress(0);

                        // Same ending as the first timer: it advances to MainActivity8 and clears
                        // the back stack.
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // boton pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTospeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTospeech);
                }
            }
        });

        // boton atrás
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes the still-running timer cancel itself on its next tick,
                // so its onFinish cannot open MainActivity8 after leaving.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textTospeech = ejercicio0Name;
                    ttsManager.initQueue(textTospeech);
                }

                // Steps back to MainActivity7. finish removes only this screen, leaving earlier
                // screens on the stack.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // boton siguiente
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the pause; both flags are set so the timer cannot fire
                // onFinish as well.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textTospeech = ejercicioName;
                    ttsManager.initQueue(textTospeech);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Built with the application context. Requesting a new ad in onAdClosed means a fresh
        // interstitial starts loading after each one is dismissed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts while the screen opens, ahead of any exit.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the click reuses the continue handler in full: it clears the flags,
            // speaks the resume phrase and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets auto-resumed; a pause the user chose
        // survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of the default finish.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // cuadro de dialogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown in the constructor, so callers only need to write new
         * DialogCerrarRutina(context) and keep no reference.
         */
        private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it without changing the
            // paused state.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and corners show.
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

                    // Exiting opens the class overview screen, shows the interstitial when the
                    // monthly flag is false, then marks the countdown canceled and closes both the
                    // dialog and this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // With isCanceled set, onStop leaves resumeOnStart false and the timer stays
                    // cancelled.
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
     * Loads a new interstitial with a request that registers DEVICE_ID as a test device. The
     * onAdClosed listener calls this again after each display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Requests the bottom banner with the same test-device setting; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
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


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner view; the null check guards against a layout
        // without it.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Destroying the banner releases its resources when the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
