/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a text readout and a progress bar, and then hands off
 * to a pause activity. Controls that interrupt or leave the screen set isPaused or isCanceled, and
 * the running timer's onTick checks those flags and cancels itself, so a stop takes effect on the
 * next 100 ms tick. The play button rebuilds the timer from timeRemaining, which each tick keeps
 * current, and onStop and onStart use the same route to resume after the screen is hidden. Spoken
 * cues and a whistle follow user preference flags, while stored subscription flags decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Device id passed to addTestDevice in every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, detail, share, close and back handlers; the next onTick sees it and
     * cancels the timer, and only play clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a tick that is already queued cancels the timer and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on every tick; play restarts the countdown from this value, so a
     * paused exercise continues where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused is left paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; also scales the progress value in onTick.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    //metodos de leer datos
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so this reads the same file that getPreferenceEditObject writes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //metodos de guardar datos
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no stored flag is treated as
        // not subscribed and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        // Spoken after the pause cue by the right button and when the countdown finishes.
        ejercicioNext = getResources().getString(R.string.barra_m3_1);
        //color sub titulos
        ImageView subcolor = (ImageView) findViewById(R.id.image);
        subcolor.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes its frames as a byte
            // array.
            byte[] anyDrawableInBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(anyDrawableInBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the gif view simply stays empty
        }
        //herramentas
        ImageView herramientas = (ImageView) findViewById(R.id.ejer9);
        herramientas.setImageResource(R.drawable.ic_tool_8);
        //boton de detalles
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused freezes the exercise while the detail
                // screen is open; the user resumes it with play.
                gifImageView.stopAnimation();
                isPaused = true;

                startActivity(new Intent(MainActivity9.this, DetailActCls.class)
                        .putExtra("titulo", titulo1)
                        .putExtra("desc", desc)
                        .putExtra("gif", gifName)
                        .putExtra("video", videoId));
            }
        });

        // Leer duración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        //boton mas informacion
        ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(MainActivity9.this);
            }
        });

        // ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags hold, and when it is false the banner is loaded.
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
        //botones
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // si quieres que empiece con el tiempo anterior usa timeremaining , sino usa duration * 1000
                final long p = timeRemaining;
                // The previous timer is cancelled first so two timers never tick together and both
                // write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(p, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms left shows 34.
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35, duration * 10 is 350, so 35000 ms left gives 100
                            // and 17500 ms gives 50; the bar drains from 100 toward 0 over the
                            // exercise.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so the spoken cue plays unless the user has turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);

                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                // Pause only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last value for play.
                isPaused = true;

            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer and keep onStop from marking a resume after
                // this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String eejercicio = ejercicioName;
                    ttsManager.initQueue(ttsText + eejercicio);
                }
                // Goes to Pause_9 with no transition animation and finishes this screen so back
                // does not return to it.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String eejercicio = ejercicioNext;
                    ttsManager.initQueue(ttsText + eejercicio);
                }
                // Same destination as when the countdown ends on its own.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the dialog is open the countdown stops; choosing continue only dismisses
                // the dialog, so play is needed to restart the timer.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView botonshare = (ImageView) findViewById(R.id.buttonShare);
        botonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise and sends the store listing link as plain text
                // through a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });
        //contador
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created here, before any handler can speak, since handlers only
        // run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts at once with the full length; its callbacks match the ones
        // built by play.
        long p = duration * 1000;
        countDownTimer = new CountDownTimer(p, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Load interstitial ads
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

        // The GIF animation follows visibility. A countdown paused by onStop resumes; one the user
        // paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the play click restarts the countdown from timeRemaining and repeats the
            // voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one already paused or cancelled stays as
        // it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving the screen directly.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running; plays the whistle when "pito" is on
     * (default true), speaks the cue, then goes to Pause_10 like the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsText = getResources().getString(R.string.pausa);
            String eejercicio = ejercicioNext;

            ttsManager.initQueue(ttsText + eejercicio);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Used only for its constructor: creating an instance builds and shows the dialog, and no
     * reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exit opens Clase3ActivityNivel_1, shows the interstitial for users without
                    // the monthly flag, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));

                    // display an ad when the exit button being pressed
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Reached only when the monthly flag is false; the other branch just reads
                        // flags and shows nothing.
                        mInterstitialAd.show();
                    }

                    // Set before finish so a queued tick cancels the timer and onStop does not
                    // mark a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Called from onCreate only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resume ad
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: resumed here, paused in onPause,
            // destroyed in onDestroy, also when it was hidden for subscribers.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request a new inter ad when onAdClosed
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Runs once from onCreate and again after each interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }



}
