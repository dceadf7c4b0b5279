/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and animated
 * GIF, counts down 35 seconds with a progress bar and spoken cues, then opens the following pause
 * screen. Pausing works through shared fields: each control that interrupts sets isPaused (and
 * isCanceled when leaving), the running timer cancels itself on its next tick, and the continue
 * button builds a new timer from timeRemaining. onStop and onStart pause and resume automatically
 * through resumeOnStart. The banner ad loads, and the interstitial is shown on exit, only when the
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags, opened with mode 0 (private) by both
     * preference helpers.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set to true by every control that interrupts the exercise; both timers read it on each tick
     * and cancel themselves when it is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart can resume by itself; a pause the
     * user chose stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise length in seconds; also used to scale the remaining milliseconds into progress.
     */
    private int duration;

//    Define el método onCreate de la clase, que se llama cuando se crea la actividad.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        Establece la orientación de la pantalla en retrato.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//        Establece el diseño de la actividad en activity_clase_ejercicio_superset.xml.
        setContentView(R.layout.activity_clase_ejercicio_superset);

//        Establece los valores del ejercicio actual.
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        // Asset file name, read in full below and passed to the detail screen.
        ejercicioGif = "man_m2_9.gif";
        // Passed to the detail screen under the "video" extra.
        ejercicioVideo = "ZtcHYLIKiho";
        // Spoken after the pause cue when the timer ends or the right arrow is pressed.
        ejercicioNext = getResources().getString(R.string.man_m2_9);

//        Establece la imagen de fondo y el título de la actividad.
        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_02);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//        Carga el gif del ejercicio actual en el gifImageView.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playback; on IOException the GIF view stays
        // empty and the screen carries on.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops on its next tick and onStop
        // does not schedule a resume; returning needs the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused=true;
            Intent intent;
                intent = new Intent(MainActivity7.this,DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView bInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused=true;

        // The timer is paused before the superset info is shown.
        new DialogInfoSuperSet(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // only hide it again), otherwise the banner request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{setUpBottomBanner(); }


        ImageView cont = (ImageView)findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            // Resumes from timeRemaining. The old timer is cancelled first so that two timers
            // never update the views together; for example, a pause at 20400 ms starts a new 20400
            // ms timer.
            public void onClick(View v) {
        gifImageView.startAnimation();
        isPaused=false;
        isCanceled=false;
        long timeLeft=timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long timeUntilFinished) {
                // The pause and exit buttons never stop the timer directly; it cancels itself on
                // its next tick, within 100 ms, and timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 20400 ms shows "20".
                    textView.setText(String.valueOf(timeUntilFinished / 1000));
                    // duration*10 is 350, so 35000 ms gives 100 and 17500 ms gives 50; progress
                    // falls from 100 to 0 over the run.
                    int progress = (int) (timeUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Voice cues are on unless "voz" has been stored as false.
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.sn_weiter);
            ttsManager.initQueue(str);
        }
    }});

        ImageView p = (ImageView)findViewById(R.id.pausa);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // The timer object is kept; it cancels itself on the next tick, and continue later
        // replaces it.
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
            String p = getResources().getString(R.string.sn_pause);
            ttsManager.initQueue(p);
        }
        isPaused=true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // isCanceled is set along with isPaused, so onStop does not schedule a resume as this
            // screen closes. The app speaks the pause cue plus the current exercise name, then
            // goes back to Pause_7.
            isPaused=true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String str = getResources().getString(R.string.pausa);
                String siguiente = ejercicioName;
                ttsManager.initQueue(str + siguiente);
            }
            Intent intent = new Intent(MainActivity7.this, Pause_7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Same as the left arrow, but it moves forward to Pause_8 and speaks ejercicioNext.
            isPaused=true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String str = getResources().getString(R.string.pausa);
                String siguiente = ejercicioNext;
                ttsManager.initQueue(str + siguiente);
            }
            Intent intent = new Intent(MainActivity7.this, Pause_8.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        ImageView bClose = (ImageView)findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opens the exit confirmation and pauses the exercise; the dialog's own buttons decide
            // whether the screen is left.
            DialogCerrarRutina d=  new DialogCerrarRutina(MainActivity7.this);
            gifImageView.stopAnimation();
            isPaused=true;
            }
        });

        ImageView bShare = (ImageView)findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Pauses, then offers a plain-text store link through the system share chooser.
        gifImageView.stopAnimation();
        isPaused=true;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
        startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar empties from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created here, after the listeners that use it are set, but before any click can run,
        // because clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

//        Crea un nuevo temporizador con la duración establecida y actualiza la vista de progreso y el temporizador mientras se ejecuta. Cuando finaliza el temporizador, se llama al método onCountdownFinish().
        long timeLeft=duration * 1000;
        // The first run covers the full 35000 ms with a tick every 100 ms, sharing the pause rules
        // and finish path of the timer built by the continue button.
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long timeUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeUntilFinished / 1000));
                    int progress = (int) (timeUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //        Interstitial Ad__________
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(!mInterstitialAd.isLoaded()){}
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){requestNewInterstitial(); }
        });

        requestNewInterstitial();
    }


//    Define el método onStart de la clase, que se llama cuando la actividad se inicia y se está mostrando al usuario.
    @Override
    protected void onStart() {
        super.onStart();
            // The GIF restarts every time the screen becomes visible, including after a pause the
            // user chose.
            gifImageView.startAnimation();
        // Auto-resume reuses the continue button's code by simulating a click on it, so it starts
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

//    Define el método onStop de la clase, que se llama cuando la actividad no está visible para el usuario y se detiene su ejecución.
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the timer is running, and cancels it directly instead of waiting for a
        // tick, so no ticks are lost while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
            gifImageView.stopAnimation();
    }


//    Define el método onBackPressed de la clase, que se llama cuando el usuario presiona el botón de retroceso del dispositivo.
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation and pauses.
        DialogCerrarRutina d=  new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

//    Define el método onCountdownFinish de la clase, que se llama cuando finaliza el temporizador de la actividad.
    private void onCountdownFinish() {
        // The whistle plays unless "pito" is stored as false. Then comes the voice cue, the move
        // to Pause_8 without animation, and this screen closes.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(str+siguiente);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The listener callbacks are empty; they only replace any earlier listener.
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

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so these checks only guard lifecycle calls made
        // before that.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance sets up and shows the exit confirmation; callers keep no use of the
     * object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or by touching outside only closes the dialog, and the exercise
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button bCancel = (Button)dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing both just dismiss the dialog; neither restarts the timer.
            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();

                }});

            bCancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();

                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

//        Abre la lista de rutinas del entrenamiento
                    startActivity(new Intent(getApplicationContext(),Clase12ActivityEntreno2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{         mInterstitialAd.show(); }
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }});

            dialog.show();
        }}
    }
