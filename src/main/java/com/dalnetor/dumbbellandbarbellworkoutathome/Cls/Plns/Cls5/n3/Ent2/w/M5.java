/*
 * An Android activity that runs one timed exercise step of a workout: it shows the exercise name,
 * an animated GIF read from the app's assets and a 50-second countdown with a progress bar and a
 * seconds label. The countdown state lives in shared fields. isPaused and isCanceled are checked
 * on each tick, and timeRemaining records the last tick so that the continue button, or a return
 * from the background, can start a fresh timer from that point. When the countdown ends or the
 * right arrow is pressed, the activity moves on to P6; the left arrow moves to P5. Subscription
 * flags stored in a separate preference file decide whether the bottom banner and the exit
 * interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Created near the end of onCreate; the click handlers that speak run only after onCreate
     * returns, so they always find it initialized.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches. Both are read
     * with true as the default, so the cues play unless they have been turned off.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, where millis /
     * (duration * 10) gives 100 at the full length.
     */
    private int duration;
    /**
     * The running timer checks this on every tick and cancels itself when it is set, so a pause
     * takes effect on the next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that this step is being left, so onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise data filled in onCreate from string resources and an asset name; the current and
     * next names are also spoken on navigation.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID =
            "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the preference file holding the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any product id that was never saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // Información de la clase......................................
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // The info button stops the GIF and sets isPaused, so the countdown halts while the class
        // info dialog is up; only continue or a lifecycle resume restarts it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases5Nivel3Entreno2(M5.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // Cambiar el imagen de la actividad en el centro........
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Cambiar el Nombre del ejercicio......................................
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        // Cambiar el gif del ejercicio..........................................
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into a byte array because the view takes its frames through
            // setBytes.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Cambiar el imagen del ejercicio 5............................
        ImageView imageView5 = (ImageView) findViewById(R.id.ejer5);
        imageView5.setImageResource(R.drawable.ic_tool_8);

        // Mostrar informacion del ejercicio..................................
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true when onStop runs for this launch, onStart does
                // not auto-resume on return; the countdown waits for continue.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Seperador entre ejercicios...........................................
        ImageView imageViewSep11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the five separator images.
        imageViewSep11.setVisibility(View.GONE);
        ImageView imageViewSep12 = (ImageView) findViewById(R.id.ejer12);
        imageViewSep12.setVisibility(View.GONE);
        ImageView imageViewSep13 = (ImageView) findViewById(R.id.ejer13);
        imageViewSep13.setVisibility(View.GONE);
        ImageView imageViewSep14 = (ImageView) findViewById(R.id.ejer14);
        imageViewSep14.setVisibility(View.GONE);
        ImageView imageViewSep15 = (ImageView) findViewById(R.id.ejer15);
        imageViewSep15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50 seconds, so the first timer runs 50 × 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        // Banner AdMob.........................................................
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        // Boton Continuar.........................................................
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continue resets both flags and replaces the timer rather than restarting it. Any
                // earlier timer is cancelled first, so two timers never tick at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This local shadows the field, which is why the progress line below names
                // M5.this.duration explicitly.
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            // Integer division truncates, so 49999 ms shows as 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example: with duration 50 the divisor is 500, so 50000 ms
                            // left gives progress 100, 25000 gives 50 and 499 gives 0.
                            int progress = (int) (millisUntilFinished / (M5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String strText= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strText);
                }
            }
        });

        // Boton Pausar ejercicio.................................................
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause only raises the flag; the next tick cancels the timer, leaving
                // timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String strText= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strText);
                }
                isPaused = true;
            }
        });

        // Boton Atras ejercicio................................................
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Both flags are set before leaving, so a pending tick cancels the timer and
                // onStop does not mark it for resume. The activity then announces the current
                // exercise, opens P5 without a transition animation and finishes itself.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strText= getResources().getString(R.string.pausa);
                    String ejercicioName = M5.this.ejercicioName;
                    ttsManager.initQueue(strText+ejercicioName);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }

        });

        // Boton Siguiente ejercicio.................................................
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Same sequence as the left arrow, but it announces the next exercise and opens
                // P6, the same target the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strText= getResources().getString(R.string.pausa);
                    String ejercicioNext = M5.this.ejercicioNext;
                    ttsManager.initQueue(strText+ejercicioNext);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Boton Cerrar Rutina .......................................
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the exit-confirmation dialog and pauses; the countdown stays paused even
                // if the dialog is just dismissed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Buttons Compatir App.........................................................
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the store listing as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Timer.........................................................
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 × 1000 = 50000 ms, with a tick every 100 ms.
        final long duration1 = duration * 1000;

        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Here duration is the field, since no local shadows it in this scope.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first timer starts during creation; the onStart that follows finds resumeOnStart
        // false, so no second timer is started.
        countDownTimer.start();

        // Crear anuncios del interstitial en fondo de la app..................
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
        gifImageView.startAnimation();
        // The flag is cleared before performClick so the restart happens only once. performClick
        // goes through the continue handler, which resets the flags, speaks and starts a timer
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one paused by the user or cancelled by
        // navigation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit dialog and pauses, so leaving always
        // goes through the dialog's exit button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor; callers just create it and
     * drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // finishAffinity closes this task's activities and then starts C5N3E2. The
                    // interstitial is shown only when no subscription flag is set, and isCanceled
                    // keeps onStop from marking a resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));

// Mostrar anuncios del interstitial en fondo de la app..................
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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
     * Shared end point of both timer versions: it zeroes the bar, plays the whistle if "pito" is
     * on, announces the next exercise, then opens P6 and finishes, following the same path as the
     * right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String strText= getResources().getString(R.string.pausa);
            String ejercicioNext = M5.this.ejercicioNext;
            ttsManager.initQueue(strText+ejercicioNext);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request built around DEVICE_ID; the listener's callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adReques = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adReques);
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
        // The banner is paused, resumed and destroyed together with the activity's lifecycle.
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
     * Called from onCreate and again after each interstitial is closed, so a loaded ad is ready
     * for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
