/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise name, an animated
 * GIF read from assets and a 35-second countdown with a progress bar and seconds label, then moves
 * on to P2. The shared flags isPaused and isCanceled drive the timer: buttons that pause, leave or
 * open another screen set them, and a running timer cancels itself on its next tick when either is
 * set, while the Continue button clears both and builds a fresh timer from timeRemaining. onStop
 * and onStart reuse that path to stop and resume on their own. Spoken cues and a whistle follow
 * the "voz" and "pito" settings in the default preferences, while subscription flags in a separate
 * private preference file decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Stays null until late in onCreate; the click handlers that call it can only run after
     * onCreate returns, so they always see the created instance.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every pausing action; only the Continue handler clears it again, so a dismissed
     * dialog leaves the countdown stopped.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for the next exercise, goes back, or exits; like isPaused, it makes
     * the running timer cancel itself and keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a countdown that was running, so onStart resumes it; a
     * countdown the user had paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, used both for the timer length and as the progress divisor.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Private file that holds the subscription flags, separate from the default preferences used
     * for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences savedSharedPreference = getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=savedSharedPreference.edit();
        return editor;
    }

    /**
     * A missing key reads as false, so a flag that was never saved counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) { return getPreferenceObject().getBoolean(key, false); }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) { getPreferenceEditObject().putBoolean(key, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases=  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before the info dialog opens; the user must tap Continue to
                // resume.
                new DialogInfoClases6Nivel3Entreno18(M1.this);
            }
        });
        //region Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z39);
        //endregion

        //region Set Icon
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //endregion

        //region Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; on an IOException the
        // view stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        //endregion

        //region Datos del ejercicio - activity
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //endregion

        //region Ícono de herramientas utilizadas
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        //endregion

        //region Click listener - Detail Activity
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //region duración
        String workoutTime = "35";
        // Gives 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt(workoutTime);
        //endregion

        //region Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();//load bottom banner
        }
        //endregion

        //region Botón Continuar.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the new one is built so two timers never tick
                // at once; tapping Continue while the countdown runs just restarts it from the
                // last tick.
                long millisecondsLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisecondsLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: with 17500 ms left, 17500 / 350
                            // gives 50, and the label shows 17500 / 1000 = 17.
                            int s = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(s);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // A missing "voz" setting counts as enabled, so the cue is spoken by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });
        //endregion

        //region Botón Pausa.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the flag; the timer itself cancels on its next
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeakPausa);
                }
                isPaused = true;
            }
        });
        //endregion

        //region Botón Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

                // Unlike the close button, this also sets isCanceled; both are cleared again by
                // Continue if the user dismisses the dialog.
                isCanceled = true;
            }
        });
        //endregion

        //region Botón Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the running timer cancel itself, so it cannot later fire
                // onCountdownFinish and open P2 a second time; this activity is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakPausa = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(toSpeakPausa);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        //endregion

        //region Botón Cerrar
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region Botón Compartir
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        //endregion

        //region Barra de progreso.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here, after the listeners are set but before the timer starts, so the first
        // spoken cue finds it ready.
        ttsManager = new TTSManager();
        ttsManager.init(M1.this);

        // With duration 35 this is 35 * 1000 = 35000 ms, computed in int arithmetic before
        // widening to long.
        long millisecondsInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A timer paused or canceled through the flags cancels itself on its next tick, so
                // up to 100 ms can pass first. timeRemaining keeps the value from the last tick,
                // and that is where Continue restarts.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division by duration * 10 maps the time left to 0-100: 35000 / 350 =
                    // 100 at the start and 0 near the end.
                    int s = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(s);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //endregion

        //region Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later exit has one to show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once; performClick runs the
        // Continue handler, which restarts from timeRemaining and speaks the continue cue if voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; the timer is cancelled at
        // once here rather than waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses and asks through the dialog, whose Exit button
        // finishes the activity.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown ends. It zeroes the bar, plays the whistle and speaks the pause plus
     * the next exercise name when their settings allow (both default to on), then opens P2 without
     * a transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeakPausa = getResources().getString(R.string.pausa)  + ejercicioNext;
            ttsManager.initQueue(toSpeakPausa);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //region Metodo Banner
    private void setUpBottomBanner() {
        // Adds the configured test device to the request before loading; the listener only calls
        // through to the base methods.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    //endregion

    //region Metodo Dialog cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // Continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            final Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's overview screen, then shows the interstitial only when
                    // the monthly flag is false; the other two flag reads have no effect on the
                    // outcome.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                    // show full screen ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the run as cancelled before finishing, so the timer stops itself and
                    // onStop does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses; the countdown stays paused until the screen's own Continue button is
            // tapped.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the banner being absent from the layout; pause, resume and destroy
        // are forwarded so the ad view follows the activity's lifecycle.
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
     * Builds a request with the test device added and loads it into the single interstitial, both
     * at startup and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
