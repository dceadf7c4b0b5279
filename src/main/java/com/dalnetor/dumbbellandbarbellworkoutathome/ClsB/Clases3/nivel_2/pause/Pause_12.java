/*
 * Runs a ten-second countdown screen that plays an exercise GIF from assets and, when time runs
 * out, can whistle and speak the exercise name before opening MainActivity12. Only one countdown
 * object is kept in countDownTimer. Pausing works by setting isPaused or isCanceled, which the
 * next tick reads and then cancels the timer. The play button builds a fresh timer from
 * timeRemaining, the value saved by the last tick that ran unpaused. onStop and onStart use the
 * same path to halt and resume the countdown when the screen is hidden and shown again.
 * Subscription flags in the MyPrfDB preferences decide whether the bottom banner and the exit
 * interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is used both to build the first timer's length and as the
     * divisor base for the progress value.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Read by every onTick. Once true, the next tick cancels the running timer, so setting it is
     * how every button and dialog here stops the countdown.
     */
    private boolean isPaused = false; // Variable para indicar el estado de pausa

    /**
     * Set when leaving the screen (left, right, or exit), so that any tick still pending cancels
     * itself and onStop does not arrange a resume.
     */
    private boolean isCanceled = false; // Variable para indicar si el contador se ha cancelado

    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Milliseconds left at the last tick that ran while unpaused. The play button restarts from
     * this value. Before any such tick it is still 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes only in
     * that case and not after a user pause.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is MODE_PRIVATE. The subscription flags live in this named file, separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item name that was never stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ItemName, false);
    }
    public void  saveSubscribeItemValueToPref(String ItemName,boolean ItemValue) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(ItemName,ItemValue);
        // commit writes synchronously and returns a success flag, which is ignored here.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m3_24);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // *** Ejercícios ***
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF file into memory because the view takes raw bytes. If the asset
            // cannot be opened, the exception is swallowed and the view stays empty while the
            // countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView musculos = findViewById(R.id.image);
        musculos.setImageResource(R.drawable.clases_b_03);//Imagen según clase

        //Mostrar Info
        String titulo0 = ejercicioName;
        String desc = ejercicioDesc;
        String gif0 = ejercicioGif;
        String video0 = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused first. Because of that, onStop will not set
        // resumeOnStart, and the countdown stays stopped after returning until the play button is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener gif
                gifImageView.stopAnimation();

                //actualizar código de pausa
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);

            }
        });

        //admob
        //Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here. When it is true, the banner is hidden,
        // and the nested biyearly and yearly checks only set the same GONE state again. When it is
        // false, an ad request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // *** Contador ***

        //Texto Pausa
        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 10, so millisInFuture below is 10000 ms with a tick every 100 ms.
        duration = Integer.parseInt("10"); // Duración en segundos del descanso, predeterminado a 10 segundos

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000L;
        long intervalMillis = 100L;

        //Botón info clases
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detener gif
                gifImageView.stopAnimation();

                //actualizar código de pausa
                isPaused = true;

                //Llamado de función

                new DialogInfoSuperSet(Pause_12.this);
            }
        });

        // Each tick either updates the display or, if a pause or cancel flag is set, stops this
        // timer. The cancelling tick does not update timeRemaining, so the saved value is from the
        // tick before.
        countDownTimer = new CountDownTimer(millisInFuture, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction. For example, 4500 ms left shows "4".
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // With duration 10, the divisor is 100. So 10000 ms gives 100, 5000 ms gives
                    // 50, and the value reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Se guarda el tiempo restante al pausar el contador
                } else {
                    cancel(); // Se cancela el contador al pausarlo o cancelarlo
                }
            }


            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so a fresh install whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with the others below it in the
                // task that share its affinity, so back from the workout screen does not return
                // here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Closing the dialog without leaving keeps isPaused
        // true, so the countdown resumes only through the play button.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);

                //detener gif
                gifImageView.stopAnimation();

                //actualizar código de pausa
                isPaused = true;
            }
        });

        //Botón Share
        ImageView btnShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown the same way, so it does not run out while the chooser is
        // open.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener gif
                gifImageView.stopAnimation();

                //actualizar código de pausa
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //Botón Play
        ImageView btnContinuar = findViewById(R.id.continuar);
        // Resumes by clearing both flags and replacing the timer, rather than restarting the old
        // one. onStart also triggers this handler by a simulated click, including its spoken cue.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                //restaurar gif
                gifImageView.startAnimation();

                //actualizar código de pausa
                isPaused = false;
                isCanceled = false; // Reinicia la variable isCanceled al valor predeterminado

                long remainingTime = timeRemaining; // Obtener el tiempo restante al pausar el contador

                // Cancels any previous timer before replacing it, so two timers never tick against
                // the shared fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new length is the saved remaining time, but progress still divides by
                // duration * 10. So the bar continues from where it stopped; for example, 6300 ms
                // left gives 63.
                countDownTimer = new CountDownTimer(remainingTime, intervalMillis) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante al pausar el contador
                        } else {
                            cancel(); // Cancelar el contador al hacer clic en el botón pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish plays the whistle and speaks the exercise name as "pito" and
                        // "voz" say, like the first timer's finish.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };

                countDownTimer.start(); // Iniciar el contador con el tiempo restante al pausar
            }
        });

        //Botón pause
        ImageView pause = findViewById(R.id.pausa);
        // Only raises the flag. The actual cancel happens on the next tick, within about 100 ms.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener gif
                gifImageView.stopAnimation();

                //actualizar código de pausa
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Botón Left
        ImageView left = findViewById(R.id.left);
        // Goes back to the previous exercise, MainActivity11, and speaks its name, which is
        // ejercicio0Name rather than the exercise shown here. Both flags are set so that onStop
        // leaves the countdown stopped.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el contador actual
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }


                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this screen is closed, unlike when the
                // countdown ends.
                finish();
            }
        });

        //Botón Right
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity12. It has the same
        // effect as onFinish, but with no whistle and without clearing the rest of the task.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a loaded ad is ready
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load, made at creation so that the exit dialog can show an ad later.
        requestNewInterstitial();
    };

    /**
     * The GIF restarts on every start. The countdown restarts only if onStop interrupted it, which
     * then goes through the play button's handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is halted and marked for resume. A countdown already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It pauses the countdown and asks through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_12.this);

        //detener gif
        gifImageView.stopAnimation();

        //actualizar código de pausa
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Each instance exists
     * only to set up its dialog and listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons. All of these leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the routine for Clase3ActivityNivel_2. It shows the interstitial only when
            // the monthly flag is false; the nested checks for the other plans do nothing.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent myIntent = new Intent(getApplicationContext(), Clase3ActivityNivel_2.class);
                    startActivity(myIntent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes onStop skip the resume logic while this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Every request built here adds DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest1);
    }

    //Bottom Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so banner load and close events trigger no action.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }
        });

    }

    //On resume
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a call before the banner field is assigned in onCreate. The same
        // holds in onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //On Pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //On Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
