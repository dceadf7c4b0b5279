/*
 * Runs one timed exercise of 35 seconds in a workout sequence: it shows the exercise's name and
 * looping gif, counts down with a number and a progress bar, and then moves on to P8. The
 * countdown is driven by isPaused, isCanceled and timeRemaining, which are shared by the timer
 * callbacks, the click listener, the lifecycle methods and the close dialog. Pausing only sets a
 * flag that the next tick acts on. Resuming always builds a fresh timer from timeRemaining. Speech
 * and a whistle are gated by default preferences, while subscription flags in a separate
 * preference file decide whether banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, and then reused for every spoken cue: the pause,
     * continue, previous, next and finish announcements.
     */
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the running timer at its next tick and is cleared only by the continue
     * branch. isCanceled marks that the activity is leaving the exercise, either by the left or
     * right buttons or by the exit button of the close dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private long timeRemaining = 0; // tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes automatically
     * only in that case and never after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled once in onCreate. The name and description are used for the title, the detail screen
     * and speech. The gif is an asset file name, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * File of subscription flags, opened with mode 0 (private). It is kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so an unknown subscription counts as not subscribed and the
     * ads are kept.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Total length in seconds. The tick callbacks also use it as the divisor base for the progress
     * bar.
     */
    private int duration;
    private SharedPreferences sharedPref; // Asegúrate de inicializar sharedPref en el onCreate() de tu actividad

    /**
     * The order matters here: the views and preferences must exist before the countdown starts,
     * because the first tick writes to textView and progressBar right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Pauses both the gif and the countdown before the info dialog opens, so the time spent
        // reading is not counted.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(M7.this);
            }
        });

        // Fixed data for this exercise; the gif name must match a file in the assets folder.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejercicioNext = getResources().getString(R.string.z74);

        // Hides the step indicators ejer11 to ejer15 for this workout; only ejer7 is given an icon
        // below.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // The asset is read fully into memory and handed to the view as bytes. If it can't be
        // opened, the IOException is swallowed and the view gets no bytes.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are taken so the anonymous click listener can capture them and pass them as
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // Opens DetailActCls with the extras titulo, desc, gif and video. isPaused is set first,
        // so onStop won't schedule an automatic resume on return.
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Holds the pito (whistle) and voz (speech) switches. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // Inicializa sharedPref

        // Parsed once: 35 becomes 35000 ms for the first timer.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        // Only the monthly flag actually decides the outcome: when it is true the banner is
        // hidden, and when it is false a banner ad is loaded. The nested checks only hide it
        // again.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // All six controls share the single onClickListener, which dispatches on the view id.
        this.findViewById(R.id.continuar).setOnClickListener(onClickListener);

        this.findViewById(R.id.pausa).setOnClickListener(onClickListener);
        this.findViewById(R.id.left).setOnClickListener(onClickListener);
        this.findViewById(R.id.right).setOnClickListener(onClickListener);
        this.findViewById(R.id.buttonClose).setOnClickListener(onClickListener);
        this.findViewById(R.id.buttonShare).setOnClickListener(onClickListener);

        progressBar = findViewById(R.id.progressBar);
        // After a 180° rotation, a shrinking progress value reads as the bar emptying from the
        // other side.
        progressBar.setRotation(180); // Rota la barra de progreso 180 grados
        textView = findViewById(R.id.timer);

        // Inicializar y configurar el motor de TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer arithmetic: 35 * 1000 = 35000 ms, which is well within int range.
        long durationMillis = duration * 1000; // convertir duración a milisegundos

        // The tick interval is 100 ms, so the label and bar update ten times a second and a pause
        // is honoured within one tick.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and cancels itself, which means a pause takes effect
                // within one 100 ms tick. timeRemaining keeps the value from the last tick that ran
                // before the stop.
                if (isPaused || isCanceled) {
                    cancel(); // Detener el temporizador si está en pausa o cancelado
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent remaining: millisUntilFinished / (35 * 10). For example 35000 / 350
                    // = 100 at the start, 17500 / 350 = 50 at halfway and 349 / 350 = 0 at the
                    // end. The label truncates, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                }
            }

            public void onFinish() {
                onCountdownFinish(); // Llamamos a un método para manejar la finalización de la cuenta regresiva
            }
        }.start();


        // The ad listener is attached before the first load, so each closed interstitial
        // immediately triggers loading the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString((R.string.interstitial_ad_unit_id)));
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
        // Restarts the gif. A countdown paused by onStop resumes; one the user paused stays paused
        // until continue is pressed.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is still running is stopped here and flagged for onStart. A paused or
     * cancelled one is left alone, so it stays as it is when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly. It opens the exit
     * confirmation and freezes the countdown instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer runs out. It resets the bar, gives the optional whistle and spoken cue,
     * and then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Condición para reproducir o no el sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speaks the pausa string joined directly to the next exercise's name, with no separator
        // added.
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio = getResources().getString(R.string.pausa);
            String finalText = ejercicio + ejercicioNext;
            ttsManager.initQueue(finalText);
        }

        // A zero-duration transition and finish() keep the back stack from growing by one screen
        // per exercise.
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    // Definir el OnClickListener
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener is shared by continue, pause, previous, next, close and share. Every
            // branch except continue sets isPaused, which stops the timer.
            switch (view.getId()) {

                // Resuming always discards the old timer and starts a new one from the last stored
                // timeRemaining. onStart also reaches this branch through performClick, so an
                // automatic resume speaks the continue cue as well.
                case R.id.continuar:
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // timeRemaining is the value from the last tick that ran. If no tick has
                    // stored a value yet, it is still 0 and the new timer starts from 0.
                    long millisUntilFinish = timeRemaining; // obtener el tiempo restante
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisUntilFinish, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel(); // Detener el temporizador si está en pausa o cancelado
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                            }
                        }

                        public void onFinish() {
                            onCountdownFinish(); // Llamamos a un método para manejar la finalización de la cuenta regresiva
                        }
                    }.start(); // Reanudar el temporizador desde el último tiempo detenido

                    // Agregar código de TTS
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(ejercicio);
                    }
                    break;

                case R.id.pausa:
                    gifImageView.stopAnimation();

                    // Agregar código de TTS
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(ejercicio);
                    }

                    // Only the flag is set here. The timer cancels itself at its next tick, at
                    // most about 100 ms later, and timeRemaining then keeps the last value shown.
                    isPaused = true; // Pausar temporizador
                    break;

                // Moves back to P7 and announces the current exercise's name. Both flags are set
                // so the old timer stops at its next tick.
                case R.id.left:

                    isPaused = true;
                    isCanceled = true; // Marcar un nuevo estado para indicar que la cuenta regresiva se ha cancelado

                    // Agregar código de TTS
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = getResources().getString(R.string.pausa);
                        String ejercicioNombre = ejercicioName;
                        String finalText = ejercicio + ejercicioNombre;
                        ttsManager.initQueue(finalText);
                    }

                    Intent intent = new Intent(M7.this, P7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // Esto evitará la animación de transición
                    finish();
                    break;

                // Moves ahead to P8 early, the same destination that onCountdownFinish reaches
                // when the time runs out.
                case R.id.right:

                    isPaused = true;
                    isCanceled = true; // Marcar un nuevo estado para indicar que la cuenta regresiva se ha cancelado

                    // Agregar código de TTS
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = getResources().getString(R.string.pausa);
                        String ejercicioNombre = ejercicioNext;
                        String finalText = ejercicio + ejercicioNombre;
                        ttsManager.initQueue(finalText);
                    }

                    Intent intentNext = new Intent(M7.this, P8.class);
                    startActivity(intentNext);
                    overridePendingTransition(0, 0); // Esto evitará la animación de transición
                    finish();
                    break;

                // Same effect as the back key: the countdown is frozen while the exit dialog is
                // open.
                case R.id.buttonClose:
                    new DialogCerrarRutina(M7.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                    break;

                // Pausing before the chooser opens means onStop sees isPaused and does not resume
                // automatically; the user must press continue.
                case R.id.buttonShare:
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));

                    break;

                default:
                    break;
            }
        }
    };


    //Se crea el banner
    private void setUpBottomBanner() {
        // The test device id is added to every banner request. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Bottom Ad Loaded
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the activity's lifecycle to the banner. The null checks cover the case where these
     * run before onCreate has assigned it.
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

    /**
     * Called once from onCreate and again from onAdClosed, so a fresh interstitial is loading
     * after each one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the exit confirmation at once; the object itself is not kept.
     * Callers have already set isPaused, so the countdown stays frozen while it is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // It can also be dismissed with the back key or by touching outside it. Like the close
            // and continue buttons, this only hides the dialog and leaves the countdown paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Exiting opens the workout's overview screen first, then shows the
                    // interstitial unless the monthly flag is set. The nested biyearly and yearly
                    // checks have no effect.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marking the countdown canceled keeps its timer from running out in the
                    // background and starting P8; this activity is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog. It doesn't restart the timer, so the user still has
            // to press the main continue button.
            dialogButtonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
