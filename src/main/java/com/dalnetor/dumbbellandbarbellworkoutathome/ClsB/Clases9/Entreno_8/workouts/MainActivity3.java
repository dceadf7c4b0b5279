/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds on a text label and a progress bar, and on finish moves on
 * to the next pause screen. The pause, continue, previous, next, close, share and info controls
 * all set the shared isPaused and isCanceled flags, which the running timer checks on every tick
 * to cancel itself. timeRemaining keeps the last tick so that continue can rebuild the timer from
 * there, and onStop and onStart pause and resume a running countdown through resumeOnStart.
 * Subscription flags in a private preference file decide whether ads are shown, and the default
 * preferences switch the voice prompts and the end whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {


    // Datos clases
    String ejercicioNext;
    /**
     * All exercise data is set once in onCreate. The name is used as the title and is spoken when
     * going back, and ejercicioNext is spoken when moving forward or when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;



    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    // Duracion del progressBar

    private int  duration;
    // Control de estado de pausa y cancelacion para el conteo
    private boolean isPaused = false;
    /**
     * When either flag is true, the next onTick of whichever timer is running cancels that timer.
     * isCanceled is set only when leaving the screen, while isPaused alone marks a stop that
     * continue can resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick. Continue starts a new timer from this value, so
     * it is only as fresh as the tick interval of 100 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart resumes it; a
     * screen the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Private store for the subscription flags, kept apart from the default preferences that hold
     * the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so an unset subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        return getPreferenceObject().getBoolean(KEY_NAME, false);
    }
    /**
     * commit writes synchronously, so the value can be read back as soon as this returns.
     */
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean itemValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KEY_NAME, itemValue);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientación de la pantalla (PORTRAIT)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_34);


        ImageView ejerNum2 = findViewById(R.id.image);
        ejerNum2.setImageResource(R.drawable.clases_b_09);


        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // illustration Gift
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is ignored and the view stays without
        // animation while the rest of the screen works.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Datos para la informacion del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejerNum3 = findViewById(R.id.ejer3);
        ejerNum3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout mWindow = findViewById(R.id.info);
        mWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Setting isPaused makes the timer cancel on its next tick. Because the flag is
                // already true when onStop runs, resumeOnStart stays false and the user has to
                // press continue after coming back.
                Intent intent = new Intent(MainActivity3.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });


        // Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion de los ejercicios
        duration = Integer.parseInt("35");


        // Informacion del entrenamiento

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Same pause as the details screen. Constructing the dialog object is the only call made
        // here.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 infoDialog = new DialogInfoClase9Entreno8(MainActivity3.this);

            }
        });


        // Bottom banner AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden, and the
        // nested checks just set the same GONE state again. Otherwise a banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Aqui va inicial el timer con los datos restantes
                long internalMilis = timeRemaining;
                // The old timer is cancelled first, so that two timers never tick at once and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick body as the first timer in onCreate, but it starts from the remaining
                // milliseconds instead of the full duration.
                countDownTimer = new CountDownTimer(internalMilis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // progress = millis / (duration * 10). With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50, and the bar reaches 0
                            // at the end. The label shows whole seconds, for example 17499 / 1000
                            // = 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voz preference defaults to true, so prompts play unless turned off.
                // ttsManager is created later in onCreate, but before any click can reach this
                // code.
                if (sharedPref.getBoolean("voz", true)) {

                    String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);

                }

            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String DeltaText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(DeltaText);

                }


                // Only the flag changes here. The timer cancels itself on its next tick, so
                // timeRemaining keeps the value from the last tick before the pause.
                isPaused = true;
            }
        });


        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer for good before this activity finishes. The
                // spoken prompt names the current exercise, while the forward control names the
                // next one.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String SigEjercicio = ejercicioName;

                    ttsManager.initQueue(pausa + SigEjercicio);
                }


                // The previous control leads to Pause_3. The next control and the natural end of
                // the countdown both lead to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String SigEjercicio = ejercicioNext;

                    ttsManager.initQueue(pausa + SigEjercicio);
                }


                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it. The countdown is paused while the dialog
                // decides whether to leave.
                DialogCerrarRutina dialogCerrarRutina = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and offers a plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // send application url in message
                String message = "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so the filled part shrinks toward the other end
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia el timer con la duracion completa
        int parcialDuration = duration;
        // 35 seconds become 35000 ms, the full length of the first timer.
        int miliseg = parcialDuration * 1000;
        // This first timer starts as soon as onCreate runs. Later timers are created only by the
        // continue control.
        countDownTimer = new CountDownTimer(miliseg, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so a loaded ad is ready for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                MainActivity3.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación al entrar en la actividad
        gifImageView.startAnimation();
        // performClick runs the continue listener, which rebuilds the timer from timeRemaining and
        // restarts the voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. A countdown the user had already paused or
        // cancelled is left as it is, and resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detén la animación al salir de la actividad
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced by the close dialog. The activity finishes only
        // if the user confirms the exit there.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog, and no reference to the object is kept. Its
     * listeners act on the enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            //Quitar título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //The user can cancel the dialog
            dialog.setCancelable(true);
            //Set the background transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView x = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //if button is clicked, close the custom dialog
            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing through the X or through the continue button leaves the countdown
                    // paused. It resumes only through the activity's own continue control.
                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started, then this dialog is dismissed and this
                    // activity finished.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));
                    // Verifica las subscripciones
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled guarantees that a timer still pending will cancel on its next
                    // tick instead of finishing and opening Pause_4.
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
     * Called from onFinish of either timer. It clears the bar, plays the whistle if pito is set
     * (default true), speaks the next exercise if voz is set, and then replaces this screen with
     * Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Sonido al terminar el progressBar
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String SigEjercicio = ejercicioNext;

            ttsManager.initQueue(pausa + SigEjercicio);
        }


        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish together with overridePendingTransition(0, 0) swaps screens without animation, so
        // this exercise does not stay on the back stack.
        finish();
    }
    /**
     * The listener overrides only call super. They add no behaviour beyond loading the banner.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden. The null check only guards
        // against a lifecycle call that arrives before that assignment.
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
     * Called once from onCreate and again after every closed interstitial, each time with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
