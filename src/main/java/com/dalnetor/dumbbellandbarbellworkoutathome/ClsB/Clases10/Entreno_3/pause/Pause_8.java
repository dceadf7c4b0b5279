/*
 * Runs a 60-second rest countdown before the next exercise. While it runs, the screen shows that
 * exercise's animated GIF, its title and a draining progress bar, and when time runs out it opens
 * MainActivity8. Each CountDownTimer tick is gated by the shared isPaused and isCanceled flags.
 * Pause, info, share, close, back and the arrow buttons set isPaused, so the next tick cancels the
 * timer, and the play button builds a new timer from the last recorded timeRemaining. onStop and
 * onStart use resumeOnStart to halt a running countdown and restart it through the play button.
 * Ads load only while the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It sets the timer length and is also the divisor that scales the
     * remaining milliseconds to the progress bar.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken when the left arrow goes back to MainActivity7. ejercicioName is
     * shown as the title and spoken when moving on to MainActivity8.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif,  ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Checked on every tick: while either flag is true, a tick cancels the timer instead of
     * updating the screen. Only the play button clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Updated by each unpaused tick, so it holds the time left as of the last tick, at most 100 ms
     * stale. The play button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart restarts it only
     * in that case.
     */
    private boolean resumeOnStart = false;



    /**
     * Mode 0 opens the file privately. Going through the application context gives every activity
     * that reads PREF_FILE the same stored values.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a user with no stored subscription state is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }


    public void saveSubscribeItemValueToPref(String item,boolean status) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(item, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the screen in portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource here, so the left and right arrows announce the
        // same text.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset GIF into a byte array for the view. If opening or reading fails,
        // the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView imageCount = findViewById(R.id.ejer8);
        imageCount.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        imageCount.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // Final copies of the exercise data, captured by the info click listener below.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and halts the countdown at its next tick. Because isPaused
                // is already true when onStop runs, returning from the detail screen does not
                // resume by itself; the user must press play.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo",finalTitulo);
                intent.putExtra("desc",finalDesc);
                intent.putExtra("gif",finalGif);
                intent.putExtra("video",finalVideo);
                startActivity(intent);
            }
        });

        // MODULO DE PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded. When it is true the banner
        // is hidden, and the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's sound settings "pito" (whistle) and "voz" (voice),
        // both read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 60 seconds.
        duration= Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);

        // 60 * 1000 = 60000 ms.
        long milliSedonds = duration * 1000;

        final ImageView info6 = findViewById(R.id.buttonInfoClases);
        info6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Halts the countdown and shows the class info dialog; play resumes it.
                isPaused = true;
                DialogInfoClase16 objDialog = new DialogInfoClase16(Pause_8.this);
            }});


        // Ticks every 100 ms, so the displayed seconds and the bar update smoothly.
        countDownTimer = new CountDownTimer(milliSedonds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 gives the percentage left: 60000 / 600 =
                    // 100 at the start, 30000 / 600 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is stopped instead of frozen, so resuming depends on the play
                    // button creating a new timer from timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {
                Boolean allowSound = sharedPref.getBoolean("pito", true);
                if (allowSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                Boolean allowSound2 = sharedPref.getBoolean("voz", true);
                if (allowSound2) {
                    // Announces the next exercise by voice as the rest ends.
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next exercise screen does not stack on the earlier ones.
                Pause_8.this.finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-routine dialog and halts the countdown. Choosing to continue in
                // the dialog only dismisses it; play is still needed to resume.
                DialogCerrarRutina objDialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing halts the countdown like a pause, then offers the store link as plain
                // text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

            // PARA QUE ABRA LOS ICONOS
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

    });

        final ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue when voice is enabled, then clears both flags so the new
                // timer's ticks are processed.
                Boolean allowSound3 = sharedPref.getBoolean("voz", true);
                if (allowSound3) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no unpaused tick has run yet, timeRemaining is still 0 and the new timer
                // starts from 0.
                long remainingTime = timeRemaining;
                // Each press of play cancels the earlier timer and starts a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its tick and finish logic repeat the first timer's, so a change to one must be
                // made to both.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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

                    public void onFinish() {
                        Boolean allowSound = sharedPref.getBoolean("pito", true);
                        if (allowSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        Boolean allowSound2 = sharedPref.getBoolean("voz", true);
                        if (allowSound2) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        Pause_8.this.overridePendingTransition(0, 0);
                        Pause_8.this.finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused lets the running timer cancel itself on its next tick and keeps
                // timeRemaining at the last displayed value.
                gifImageView.stopAnimation();
                isPaused = true;

                Boolean allowSound3 = sharedPref.getBoolean("voz", true);
                if (allowSound3) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused means the old timer is stopped for good
                // before this screen goes. finish() is used here instead of finishAffinity, so the
                // activities below remain in the back stack.
                isPaused = true;
                isCanceled = true;

                Boolean allowSound4 = sharedPref.getBoolean("voz", true);
                if (allowSound4) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and moves straight to the next exercise,
                // announcing it if voice is enabled.
                isPaused = true;
                isCanceled = true;

                Boolean allowSound2 = sharedPref.getBoolean("voz", true);
                if (allowSound2) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time the interstitial is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load while the screen is created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first so the replay happens once. performClick runs the full play
        // path, including the spoken resume cue and a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for automatic resume.
        // One the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, so no tick runs while the screen is
            // hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation through the close dialog and
        // halts the countdown meanwhile.
        DialogCerrarRutina objDialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // PUBLICIDAD

    private void requestNewInterstitial() {
        // Builds a test-device request and loads it into the interstitial; the listener above
        // repeats this after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Holds no state: building an instance creates, wires and shows the dialog immediately, and
     * its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Hides the title bar and clears the window background so that only the custom layout
            // shows. Cancelable lets back or an outside tap dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

            // Exit returns to Clase10ActivityEntreno3, shows an interstitial only when the monthly
            // flag is false, sets isCanceled so any remaining tick cancels the timer, and finishes
            // this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Pause_8.this.getApplicationContext(), Clase10ActivityEntreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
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
     * Loads a banner with the same test-device request. Its listener callbacks are empty, so load
     * and close events do nothing.
     */
    private void setUpBottomBanner() {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            // Start loading the ad.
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


}
