/*
 * Runs a 60-second rest countdown that leads into the next exercise, showing that exercise's title
 * and GIF. When the count reaches zero, it moves on to MainActivity10. Every button, lifecycle
 * method and timer shares the isPaused and isCanceled flags: handlers set them and the next tick
 * cancels the timer, while continuar clears them and builds a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart so that only a countdown left running when the screen was
 * hidden restarts. Subscription flags in the MyPrfDB preferences decide whether the banner and the
 * exit interstitial appear, while whistle and voice settings come from the default preferences.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Subscription flags live in this named file, a different store from the default preferences
     * read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The progress maths divides by duration * 10, so it must be
     * non-zero.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to MainActivity9; the other fields describe the
     * upcoming exercise and are passed to DetailActCls.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Setting these two flags stops a running timer: each tick checks them and the timer cancels
     * itself. Resuming clears both and starts a new timer from timeRemaining.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a live tick recorded and is where the timer built by
     * continuar starts. It begins at 0 and changes only while the countdown runs unpaused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it had to interrupt a running countdown; onStart reads it once and
     * clears it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        // Unknown ids read as false, so a device with no stored flags is treated as unsubscribed.
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    public void saveSubscribeItemValueToPref(String subscriptionId,
                                             boolean value) {
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the previous exercise, used only by the left button's voice prompt.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);

        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";

        TextView tvEjercicio = findViewById(R.id.titulo);
        tvEjercicio.setText(ejercicioName + "");

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView tvEjer10 = findViewById(R.id.ejer10);
        tvEjer10.setImageResource(R.drawable.ic_ejercicios);
        tvEjer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView tvImage = findViewById(R.id.image);
        tvImage.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout btnInfo10 = findViewById(R.id.info);
        // Opening the details screen pauses the countdown first. Because isPaused is already true
        // when onStop runs, resumeOnStart stays false and the countdown is still paused on return
        // until continuar is pressed.
        btnInfo10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome. When it is true the banner is hidden
        // whatever the nested checks find; when false the banner ad is loaded.
        boolean isMonthly1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthly1) {
            mBottomBanner.setVisibility(View.GONE);

            boolean isMonthly2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isMonthly2) {
                mBottomBanner.setVisibility(View.GONE);

                boolean isMonthly3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isMonthly3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView ejercicio = findViewById(R.id.textPausa);
        String preparate = getResources().getString(R.string.preparate);
        ejercicio.setText(preparate + "");

        // Default preferences hold the "pito" whistle and "voz" voice toggles. Both default to
        // true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This gives 60 seconds, so durationMillis is 60000. The product is computed in int before
        // widening to long, which is fine at this size.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it empties in the opposite visual direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;

        ImageView buttonInfoEntreno = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown in the same way as the pause button. Closing the
        // dialog does not resume it.
        buttonInfoEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 dialog = new DialogInfoClase9Entreno3(Pause_10.this);

            }
        });

        // The timer is given the full 60000 ms and a 100 ms step.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing never stops the timer directly: handlers flip the flags, and the first
                // tick that sees either flag cancels the timer, leaving text, progress and
                // timeRemaining as they were.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 600 for 60 s, so the value runs from 100 at 60000 ms down
                    // to 0. For example, 30000 / 600 gives 50, which keeps progress on a 0–100
                    // scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                }
                else {
                    cancel();
                }

            }

            // Finishing announces the next exercise, with a whistle and/or its spoken name
            // depending on the toggles, then replaces the whole task stack with MainActivity10 via
            // finishAffinity.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsEjercicio = ejercicioName;
                    ttsManager.initQueue(ttsEjercicio);
                }
                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(myIntent);
                // Passing zero for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // Shows the exit confirmation and pauses; choosing to stay leaves the countdown paused.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ivShare = findViewById(R.id.buttonShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Sharing pauses the countdown because the chooser covers the screen. As with the
                // info button, it stays paused afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");

                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resume always cancels any existing timer before creating a new one from timeRemaining,
        // so pressing it repeatedly never leaves two timers ticking. onStart also triggers it
        // through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsAlternarJugarPausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsAlternarJugarPausa);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it starts from
                // timeRemaining. Because the progress formula still uses the full duration, the
                // bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        }
                        else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsEjercicio = ejercicioName;
                            ttsManager.initQueue(ttsEjercicio);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(myIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets isPaused; the timer object is cancelled by its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsAlternarJugarPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsAlternarJugarPausa);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags before leaving stops the current timer on its next tick and
                // keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String preparate = ejercicio0Name;
                    ttsManager.initQueue(preparate);
                }

                Intent myIntent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike onFinish, which clears the whole
                // affinity stack.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to the same MainActivity10 that
        // onFinish opens.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsEjercicio = ejercicioName;
                    ttsManager.initQueue(ttsEjercicio);
                }

                Intent myIntent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // The interstitial is reloaded every time it closes, so a fresh ad is ready for the exit
        // path in DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the screen becomes visible again, even while paused; a
        // countdown onStop paused resumes, one the user paused stays stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked to resume. One
        // already paused or cancelled is left alone, so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // The GIF stops on every stop, paused or not, and onStart restarts it unconditionally.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Built and shown inside the constructor, like the info dialog. It uses the outer
         * activity's fields, so it only works when created from Pause_10.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exiting opens the class overview screen and shows the interstitial only when the
            // monthlyId flag is false. It then sets isCanceled, so the paused timer is never
            // resumed by onStart, and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent myIntent = new Intent(getApplicationContext(), Clase9ActivityEntreno3.class);
                    startActivity(myIntent);
                    boolean isMonthly1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthly1) {

                        boolean isMonthly2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isMonthly2) {

                            boolean isMonthly3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isMonthly3) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Staying only closes the dialog. isPaused remains true, so the user must press
            // continuar to restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void requestNewInterstitial() {
        // Each ad request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner reference is set in onCreate, so these checks guard only against findViewById
        // having returned null. The pause, resume and destroy calls follow the activity lifecycle
        // as the AdView API requires.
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
