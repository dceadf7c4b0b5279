/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown, then hands over to a rest screen. Two flags, isPaused and
 * isCanceled, are shared by the button handlers, the lifecycle callbacks and the timer ticks.
 * Handlers only set these flags; the running timer sees them and cancels itself on its next tick,
 * and timeRemaining lets the continue button build a new timer from where the old one stopped. The
 * screen is left for Pause_10 when the countdown ends or on the right arrow, for Pause_9 on the
 * left arrow, or for Clase13ActivityEntreno10 through the close dialog. Voice prompts and the
 * whistle follow the voz and pito settings in the default preferences, while ads appear only when
 * the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate, where it is created before the first timer
     * starts, because the voice prompts and onCountdownFinish call it without a null check.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * isPaused stops ticks from updating the views and makes the running timer cancel itself;
     * isCanceled marks that the screen is being left. The continue button clears both.
     */
    private boolean isPaused = false;
    private boolean  isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. The continue button starts its
     * new timer from this value, so the restart can repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused stays paused when the activity comes back.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets both the first timer's length and the scale of the
     * progress bar.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * ejercicioNext names the exercise announced when moving forward, by the right arrow or at the
     * end of the countdown.
     */
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    // subscription flags are kept in a private SharedPreferences file
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same PREF_FILE store as getPreferenceObject and returns a new editor on each call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // chemKeyNam = key of the subscription flag
    // returns the stored flag, or false if it was never saved
    public boolean getSubscribeItemValueFromPref(String chemKeyNam) {
        return getPreferenceObject().getBoolean(chemKeyNam, false);
    }

    // chemKeyNam = key of the subscription flag
    // paramBollean = value to store
    public void saveSubscribeItemValueToPref(String chemKeyNam, boolean paramBollean) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(chemKeyNam, paramBollean).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The exercise is fixed by these resource and asset names rather than taken from the
        // starting intent.
        this.ejercicioName = getResources().getString(R.string.man_m3_5);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        this.ejercicioGif = "man_m3_5.gif";
        this.ejercicioVideo = "i4hJLPsjNgU";
        this.ejercicioNext = getResources().getString(R.string.barra_m3_9);

        ImageView imagePreview = (ImageView) findViewById(R.id.image);
        imagePreview.setImageResource(R.drawable.clases_b_09);
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes bytes; if the asset cannot
        // be opened, the IOException is dropped and the view stays empty while the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Final copies so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagePreviewUno = (ImageView) findViewById(R.id.ejer9);
        imagePreviewUno.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused lets the timer stop on its next tick. Because onStop then sees
                // isPaused, coming back from the info screen leaves the countdown paused until
                // continue is pressed.
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 35, which gives 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView buttonInfoUno = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoUno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog class builds and shows itself in its constructor.
                new DialogInfoClase9Entreno3(MainActivity9.this);
            }
        });
        //ADS...................................................

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag decides alone: when it is true the banner is hidden and the nested
        // checks set the same GONE state. When it is false the banner loads whatever the other two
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
            // not subscribed: show the banner
            setUpBottomBanner();
        }

        ImageView contButton = (ImageView) findViewById(R.id.continuar);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from timeRemaining. The earlier timer is cancelled
                // first, so two timers never drive the same views.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still scaled by the full duration, so resuming with 17500 ms left
                // shows 17500 / 350 = 50 rather than starting again at 100.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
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

                // The spoken resume prompt follows the voz setting, which counts as on when it was
                // never saved.
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView stopButton = (ImageView) findViewById(R.id.pausa);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag. The animation stops here, the timer stops at its
                // next tick, and timeRemaining keeps its last value for the continue button.
                gifImageView.stopAnimation();
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving, so the running timer stops updating the views
                // and cancels itself on its next tick.
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The left arrow speaks the pausa text followed by the current exercise name,
                    // then opens Pause_9.
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero animation ids switch screens without a transition, and finish removes this
                // screen so that back does not return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The right arrow announces the next exercise and opens Pause_10, the same
                    // path the countdown takes when it ends.
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens, then the countdown stops at its next tick; closing the dialog
                // without leaving does not restart it.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running while the system chooser for the
                // plain-text share is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish and the voice prompts
        // use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms, ticking every 100 ms. Each tick shows whole seconds (12345 ms
        // shows 12) and sets progress to millis / (35 × 10), so 35000 ms gives 100 and 17500 ms
        // gives 50. textView and progressBar are assigned above because the ticks write to them.
        long durationTime = duration * 1000;
        countDownTimer = new CountDownTimer(durationTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause button never stops the timer directly; it stops itself on the next
                    // tick, up to 100 ms later, once isPaused or isCanceled is set.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // add interstitial ads unit id
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the user leaves.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, so the timer is rebuilt from timeRemaining and the
            // resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resuming; one paused by the
        // user, or one being left, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same confirmation as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Runs when the timer reaches its end. The bar is emptied, then the whistle and the spoken
        // next-exercise prompt follow the pito and voz settings, both on by default, and the flow
        // moves to Pause_10 as with the right arrow.
        progressBar.setProgress(0);
        boolean sound = sharedPref.getBoolean("pito", true);
        if (sound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Confirmation dialog built and shown by its constructor; callers do not keep the instance. It
     * is cancelable, so tapping outside it or pressing back dismisses it, as the close and
     * continue buttons do, and the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The workout screen is started first, then the interstitial is shown only
                    // when the monthly flag is false, as with the banner.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno10.class);
                    startActivity(intent);

                    //ads check......................................................

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {
                        // not subscribed: show the interstitial
                        mInterstitialAd.show();
                    }


                    // Cancels the countdown so it cannot move on to Pause_10 after the user chose
                    // to leave. The dialog is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the activity's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //............................................... ADS....................................................
    private AdView mBottomBanner;
    /**
     * Called only when the monthly flag is false. The request registers DEVICE_ID as a test
     * device, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

        // Forwards the activity lifecycle to the banner, also when it was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on each call, because a shown interstitial has to be loaded again
     * before it can be shown again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
