/*
 * Runs a 60-second rest countdown that leads into the exercise named by the barra_m3_1 resources,
 * then opens MainActivity12. onCreate loads that exercise's text and GIF and shows the banner ad
 * only when no subscription flag is stored. It then starts a countdown whose ticks update a
 * seconds label and a rotated progress bar. The countdown, the on-screen controls, the exit dialog
 * and the lifecycle callbacks coordinate through the shared fields isPaused, isCanceled,
 * timeRemaining and resumeOnStart. Setting a flag makes the running timer cancel itself on its
 * next tick, and continue builds a fresh timer from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, both treated
     * as on when never set.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; besides setting the start time it is the base of the divisor
     * that turns remaining milliseconds into the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the rest; the timer checks it on each tick rather than
     * being stopped directly.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen, so a stopped timer is never resumed by onStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it interrupted a running countdown, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;

    /**
     * Separate preference file holding the subscription booleans, distinct from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so ads stay enabled until a purchase flag is stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    /**
     * commit writes synchronously and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same string resource; ejercicio0Name is what the
        // previous-exercise button speaks.
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif= "barra_m3_1.gif";
        ejercicioVideo= "UXKtMxFOe6M";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on IOException the GIF view stays empty and the
        // rest of the screen still works.
        try {
            byte[] inputData = IOUtils.toByteArray(this.getAssets()
                    .open(ejercicioGif));
            gifImageView.setBytes(inputData);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer12 position marker red to mark the current step of the routine.
        ImageView rutinaPos = (ImageView) findViewById(R.id.ejer12);
        rutinaPos.setImageResource(R.drawable.ic_ejercicios);
        rutinaPos.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout cardInformacion = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown; because onStop does not arm
        // resumeOnStart for an already paused timer, it stays paused on return until continue is
        // pressed.
        cardInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the three subscription flags is true and loaded only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView description = (TextView) findViewById(R.id.textPausa);

        description.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds gives durationMillis 60000.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill that shrinks with remaining time is drawn mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long durationMillis = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //02 - Dialogo - Info Weider
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider cuadroDialogo = new DialogInfoWeider(Pause_12.this);
            }
        });


        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or exit takes effect here: the timer cancels itself and timeRemaining
                // keeps the value from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 59999 ms shows 59 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and values under 600 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Reached only if no tick cancelled the timer first; whistle and voice each depend
                // on their own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz= ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task that
                // share its affinity, so back from MainActivity12 does not land on this rest
                // screen.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //01 - Dialogo - Salir Rutina
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so the rest does not run out while the chooser is
                // open.
                isPaused = true;
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShare, "Share with"));

            }
        });


        ImageView contPause = (ImageView) findViewById(R.id.continuar);
        contPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue is queued before the timer restarts, also when continue is
                    // triggered from onStart.
                    final String textoVoz= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                long remainingMillis = timeRemaining;

                // Cancels any older timer so it cannot keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but starting from remainingMillis;
                // progress still divides by the full duration, so 30000 ms remaining resumes the
                // bar at 50.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textoVoz= ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pauPause = (ImageView) findViewById(R.id.pausa);
        pauPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer itself; the next tick sees isPaused and stops it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView back11 = (ImageView) findViewById(R.id.left);
        back11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop will not arm an automatic
                // resume after navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz= ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }

                // Uses finish rather than finishAffinity, so only this screen is removed from the
                // back stack.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next13 = (ImageView) findViewById(R.id.right);
        next13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Skips the remaining rest and goes where the countdown would end, but without the
                // whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz= ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context; the close-dialog exit button is what shows it.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a new ad after each close so a later exit can show a loaded one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load starts here, so an ad may be ready by the time the exit button is pressed.
        requestNewInterstitial();
    }

    /**
     * The GIF animation follows visibility. onStart restarts it and resumes a countdown that onStop
     * paused; one the user paused stays paused until the continue button is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Reuses the continue button's handler, which clears both flags, queues the spoken cue and
        // restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour with the exit dialog and pauses the countdown while it
     * is open.
     */
    @Override
    public void onBackPressed() {
        //01 - Dialogo - Salir Rutina
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds the request with the DEVICE_ID test device, as the banner request also does.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner for non-subscribers; both listener callbacks are empty.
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

    /**
     * Forwards resume, pause and destroy to the banner; the null checks cover the case where the
     * banner view was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Exit-confirmation dialog that builds and shows itself in its constructor, so callers only
     * create an instance. It is cancelable, so dismissing it from outside leaves the countdown
     * paused like the close and continue buttons do.
     */
    private class DialogCerrarRutina {

        final Dialog dialogCerrarRutina;

        private DialogCerrarRutina(Context context) {
            dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine's class screen, shows the interstitial over it for
                    // non-subscribers, then marks the rest as cancelled and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));
                    // Interstitial only for users without any subscription
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Marking cancelled makes the timer's next tick cancel it instead of counting
                    // on.
                    isCanceled=true;
                    dialogCerrarRutina.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the on-screen continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

}
