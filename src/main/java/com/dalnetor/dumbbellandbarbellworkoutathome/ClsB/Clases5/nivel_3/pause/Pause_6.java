/*
 * Runs a ten-second rest countdown that shows the next exercise's title and an animated GIF read
 * from assets, then plays a whistle and speaks the exercise name (each only if its setting is on)
 * and opens MainActivity6. The click handlers, the timer callbacks and the lifecycle methods share
 * isPaused, isCanceled and timeRemaining. A handler pauses by setting a flag. The running timer
 * sees the flag on its next tick and cancels itself, and resuming builds a fresh timer from
 * timeRemaining. Banner and interstitial ads are loaded only when none of the three subscription
 * keys is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Read by every tick so the bar falls as time runs out.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused. The play button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Spoken when the left arrow goes back to MainActivity5. The other name is spoken on the way
     * forward to MainActivity6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Opens PREF_FILE in mode 0 (private). The subscription flags live in this file, not in the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

        return editor;
    }

    /**
     * A key that has never been saved reads as false, so the user counts as unsubscribed and ads
     * are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicio0Name = getResources().getString(R.string.man_m8_7);
        ejercicioName = getResources().getString(R.string.man_m8_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_13);
        ejercicioGif = "man_m8_13.gif";
        ejercicioVideo = "PvTe4FS6EcA";

        TextView textNombreEjercicio = (TextView) findViewById(R.id.titulo);
        textNombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Cargar imagen
        byte[] bytes = null;
        // If the asset can't be read, the GIF view gets no bytes and the rest of the screen still
        // sets up.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icoEquipo = (ImageView) findViewById(R.id.ejer6);
        icoEquipo.setImageResource(R.drawable.ic_ejercicios);
        icoEquipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout relaTutorial = (LinearLayout) findViewById(R.id.info);
        relaTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick. Returning from the detail screen doesn't
                // restart it, because onStop sees isPaused already true and leaves resumeOnStart
                // false. The user must press play.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys set to true hides the banner. Only when all three
        // are false is a banner requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds sets both the timer length (10,000 ms) and the divisor used to scale the
        // progress bar.
        duration = Integer.parseInt("10");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000; // DURACION EN MILISEGUNDOS
        long countDownInterval = 100; // 100 = 0,1 SEGUNDOS PARA QUE SEA MAS PRECISO

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_6.this);
            }
        });

        // The initial countdown starts right away in onCreate, before the play button is ever
        // pressed.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing doesn't stop the timer directly. The flag is checked here, and the timer
                // cancels itself, so timeRemaining keeps the value from the last tick that ran.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: at 4,500 ms left the label shows 4.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // With duration 10 the divisor is 100, so 10,000 ms gives progress 100, 4,500
                    // ms gives 45, and 99 ms gives 0. The bar therefore runs from 100 down to 0
                    // over the count.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // cancela el temporizador
                }
            }

            // Whistle and voice are read from the default preferences and both default to on when
            // unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String saludo = ejercicioName;
                    ttsManager.initQueue(saludo);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity rather than finish, so this screen and the activities beneath it
                // in the task with the same affinity are closed as the next exercise opens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses. If the dialog is then dismissed with continue or the close icon,
                // isPaused stays true and the countdown waits for the play button.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first means the countdown doesn't run out while the share chooser covers
                // the screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same voice setting as the other spoken prompts, defaulting to on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // Both flags are cleared so the replacement timer's ticks pass the check. This
                // also undoes the cancel set by the dialog's exit path.
                isPaused = false;
                isCanceled = false;

                // The new countdown covers only what was left. The progress divisor still uses the
                // full duration, so the bar resumes at the level it had stopped at.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 100 = 0,1 SEGUNDOS PARA QUE SEA MAS PRECISO

                // The old timer is cancelled first so two timers never update the same views when
                // play is pressed while the count is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so an interrupted count ends
                // exactly as an uninterrupted one would.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancela el temporizador
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String saludo = ejercicioName;
                            ttsManager.initQueue(saludo);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The timer stops itself at its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView leftArrow = (ImageView) findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any remaining tick of the running timer cancel it
                // instead of updating views on a closing screen.
                isPaused = true;
                isCanceled = true; // Detiene el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String saludo = ejercicio0Name;
                    ttsManager.initQueue(saludo);
                }
                // Goes back to the previous exercise. finish(), not finishAffinity, is used here.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightArrow = (ImageView) findViewById(R.id.right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. The same voice prompt is given and the same
                // screen opened as when the timer runs out, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String saludo = ejercicioName;
                    ttsManager.initQueue(saludo);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created for every user. Only the dialog's exit path checks the
        // subscription before showing it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad as soon as one is closed, so a later exit can show another.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    } // onCreate


    /**
     * The GIF animation restarts on every return to the foreground. The countdown is resumed only
     * if onStop was the one that stopped it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on play, so the voice prompt and the timer rebuild
            // follow the same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. A user
        // pause or a cancelled screen is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, since no tick may arrive while stopped to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Creating an instance is enough to
     * display it, which is why callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            // Exiting opens the routine's overview screen, shows an interstitial for users without
            // a subscription and then closes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Volver a la pantalla de la clase
                    Intent mainIntent = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(mainIntent);

                    // Manejar el anuncio si es necesario
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Suscripción activa, no mostrar anuncio
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Suscripción activa, no mostrar anuncio
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        // Suscripción activa, no mostrar anuncio
                    } else {
                        mInterstitialAd.show();
                    }

                    // Detener si actividad y timer siguen corriendo
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The timer stays paused until the play button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The request is built with the test device id, then loaded into the shared interstitial.
     * onCreate calls this first, and each closed ad calls it again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads one banner request for non-subscribers. The listener's methods only call through to
     * the base class.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * The banner's ad loading follows the activity. It resumes here, pauses in onPause and is
     * destroyed in onDestroy. The null checks guard a view the layout might lack.
     */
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
