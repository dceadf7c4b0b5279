/*
 * Runs a single timed exercise screen. It shows the exercise title, an animated GIF from assets
 * and a 35-second countdown with a progress bar, plus optional spoken and whistle cues. The
 * countdown is shared between onCreate and the continue button through isPaused, isCanceled and
 * timeRemaining: pausing only sets flags, the next tick cancels the running timer, and continuing
 * starts a fresh timer from the last stored remainder. Subscription flags read from a private
 * preference file decide whether a bottom banner and an interstitial ad are shown, while the
 * speech and whistle settings come from the default preferences. Leaving goes either to a pause
 * screen or, through an exit dialog, back to the workout list, and both paths finish this
 * activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here through addTestDevice, so the ad library treats the
     * matching device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set once in onCreate and copied into the extras "titulo", "desc", "gif" and "video" for
     * DetailActCls; ejercicioGif also names the asset read into the GIF view, and ejercicioName is
     * appended to the speech when leaving for the pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences used for the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false for any key never stored, so a missing subscription record counts as not
     * subscribed and the ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemKey, false);
    }

    /**
     * commit() writes synchronously and returns only after the write finishes, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, value);
        editor.commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, fixed at 35 in onCreate; the tick code divides by duration * 10
     * to turn the milliseconds left into a value from 100 down to 0.
     */
    private int duration;
    /**
     * isPaused and isCanceled never stop a timer directly; each running timer checks them on its
     * next tick and cancels itself when either flag is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and is the start
     * value for every timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The strings, GIF asset name and video id are fixed for this screen, and the same values
        // feed the title, the GIF loader and the info screen.
        this.ejercicioName = getResources().getString(R.string.man_m8_8);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        this.ejercicioGif = "man_m8_8.gif";
        this.ejercicioVideo = "kGWLLbB3Wy0";

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);
        ImageView img = (ImageView) this.findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array.
            InputStream inputStream = getAssets().open(this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF stays empty if the asset can't be read
        }

        final String titulo_info = this.ejercicioName;
        final String desc_info = this.ejercicioDesc;
        final String gif_info = this.ejercicioGif;
        final String video_info = this.ejercicioVideo;

        final LinearLayout iinfo = this.findViewById(R.id.info);
        iinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Sets isPaused so the countdown halts on its next tick while DetailActCls is in
                // front; onStart restarts only the GIF, so the timer resumes only through the
                // continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_info);
                intent.putExtra("desc", desc_info);
                intent.putExtra("gif", gif_info);
                intent.putExtra("video", video_info);
                startActivity(intent);
            }
        });

        ImageView ejer24 = this.findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        // The default preferences hold the user's sound settings; both "voz" and "pito" are read
        // with a default of true, so the cues play until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which becomes 35000 ms for the first timer below.
        duration = Integer.parseInt("35");

        ImageView btnInfoAyuda = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoAyuda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The instance is not kept; its constructor is called for its effect, and the
                // countdown stays paused behind it.
                DialogInfoClase9Entreno1 Info = new DialogInfoClase9Entreno1(MainActivity24.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // inner checks also only hide it; when it is false, setUpBottomBanner loads an ad.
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

        ImageView boton_continuar = this.findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming always builds a new timer from timeRemaining, after cancelling the
                // previous one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: if the last unpaused tick stored 12400, the new timer runs for 12.4 s
                // and its first tick displays 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: with duration 35 the divisor is 350,
                            // so 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // cancel() here is this timer's own, so a pause or cancel takes effect
                            // within one tick and timeRemaining keeps the value from the tick
                            // before.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume cue is queued after the new timer has started; "voz" defaults
                // to true.
                if (sharedPref.getBoolean("voz", true)) {
                    String strTextToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strTextToSpeech);
                }
            }
        });
        ImageView button1 = this.findViewById(R.id.pausa);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String strTextToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strTextToSpeech);
                }
                // Pause only sets the flag; the running timer cancels itself on its next tick,
                // leaving timeRemaining for the continue button.
                isPaused = true;
            }
        });
        final ImageView bleft = (ImageView) this.findViewById(R.id.left);
        bleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick; the
                // text from R.string.pausa is joined directly to the exercise name, with no
                // separator added here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strTextToSpeech = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    strTextToSpeech = strTextToSpeech + nombreEjercicio;
                    ttsManager.initQueue(strTextToSpeech);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero animation ids turn off the transition, and finish() keeps this screen off
                // the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView bright = (ImageView) this.findViewById(R.id.right);
        // The right arrow is hidden on this screen.
        bright.setVisibility(View.GONE);
        final ImageView bcerrar = (ImageView) findViewById(R.id.buttonClose);
        bcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogCerrarRutina constructor builds and shows the dialog; setting isPaused
                // afterwards still stops the timer on its next tick.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through a chooser so the user picks the target app; the
                // countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the falling value shrinks from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the click listeners are registered; those listeners run only after
        // onCreate returns, so they find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int before widening to long; for 35 it is 35000.
        long durationMillis = duration * 1000;
        // The first timer starts from onCreate without user action; its tick body matches the
        // continue button's, so both timers keep timeRemaining, the text and the bar in step.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, so 12999 ms displays 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the share of time left: 35000 ms gives 100, and anything under
                    // 350 ms gives 0 because integer division truncates.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Created here and loaded at the end of onCreate; it is shown only from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }
        // Reloading after each close keeps an ad ready for the next show() call.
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
        // Restarts only the GIF; the countdown stays paused until the continue button is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the exit dialog and pauses, and only
        // the dialog's exit button finishes the activity.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows a dialog with three buttons; the instance holds no
     * state, and callers do not use it afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView bcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button bsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button bcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            bcerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog, so the countdown stays
                    // paused until the main continue button is tapped.
                    dialog.dismiss();
                }
            });
            bsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list and sets isCanceled so this screen's timer stops on
                    // its next tick; this activity itself is then finished.
                    Intent intent = new Intent(MainActivity24.this.getApplicationContext(), Clase10ActivityEntreno5.class);
                    startActivity(intent);
                    // As with the banner, the monthly flag alone decides: the interstitial is
                    // shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            bcontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from whichever timer's onFinish runs. It sets the bar to 0 and shows R.string.end so
     * the final state does not depend on how close the last tick came to zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // "pito" controls the whistle and "voz" the spoken end message; both default to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String strTextToSpeech = getResources().getString(R.string.end);
            ttsManager.initQueue(strTextToSpeech);
        }
    }

    /**
     * Called once at the end of onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest banneradRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(banneradRequest);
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
        // The banner is resumed and paused with the activity even when it is hidden for
        // subscribers.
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
        // countDownTimer is always assigned in onCreate, so this cancels whichever timer was
        // started last, either the first one or one built by the continue button.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
