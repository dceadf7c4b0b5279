/*
 * Runs one timed giant-set exercise screen: it plays the exercise animation from assets, counts
 * down 35 seconds with a text timer and progress bar, then moves on to a pause screen. A single
 * CountDownTimer drives the countdown. The isPaused and isCanceled flags are shared by every
 * button handler and lifecycle callback, and the next onTick cancels the timer when either is set.
 * timeRemaining keeps the last remaining milliseconds so the continue button can build a new timer
 * from there. Spoken cues and the whistle depend on the "voz" and "pito" default preferences, and
 * the bottom banner is shown only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * State lives only in fields and nothing is read from savedInstanceState, so a recreated activity
 * restarts the countdown from the full duration.
 */
public class MainActivity19 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, share, close and back actions; the running timer reads it on its
     * next tick and cancels itself, so stopping can take up to one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, exit), so a tick that arrives before
     * finish() neither updates the views nor overwrites timeRemaining.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was really running, so onStart resumes a countdown the
     * system interrupted but leaves one the user paused still paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //PARA debug
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Returns a handler to get values from shared preference in the android device. Context.MODE_PRIVATE is the default operating mode where the created
     * file can only be accessed by the calling application
     * @return Shared Preference Object
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns a editor to store values from shared preference in the android device. Context.MODE_PRIVATE is the default operating mode where the created
     * file can only be accessed by the calling application
     * @return Shared Preference Editor Object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns the value from the shared preference stored in the android device for the for the passed key
     * @param key refers to key whose value is to be returned
     * @return value corresponding to the key from shared preferene
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * Stores key, value pair in the android device using editor object of the Shared Preference
     * @param key refers to key whose value is to be saved
     * @param value refers to value of the key which is to be saved in shared preference
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key,value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotating the device does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        /*Valores que se envian a la actividad DetailActCls.class
        Atencion este string esta en el string.xml de los idiomas*/
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m2_14);
        // The same file name is loaded from assets below and passed to DetailActCls, so it must
        // match a file in assets.
        ejercicioGif="barra_m2_14.gif";
        ejercicioVideo="UGyjDScpfEQ";

        ejercicioNext = getResources().getString(R.string.man_m2_8);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // El gif se carga desde "assets"
        try {
            // Reads the whole asset into memory; if it can't be opened, the exception is swallowed
            // and the view is left without an animation.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer18 = (ImageView) findViewById(R.id.ejer19);
        ejer18.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        // Pauses and opens the detail screen. onStop then sees isPaused already set and does not
        // flag a resume, so the countdown stays paused on return until the user presses continue.
        informacion.setOnClickListener(new View.OnClickListener() {
        @Override
         public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
            intent.putExtra("titulo", titulo2);
            intent.putExtra("desc", desc2);
            intent.putExtra("gif", gif2);
            intent.putExtra("video", video2);
            startActivity(intent);
        }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds: 35 gives a 35000 ms countdown and the divisor 350 used for
        // the progress percentage.
        duration = Integer.parseInt("35");



        //Info Ejercicio
        ImageView buttonInfoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        // Same pause-then-show pattern as the info row, using DialogInfoGiantSet, whose
        // constructor is the only call made here.
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
       @Override
           public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;

            DialogInfoGiantSet cdd = new DialogInfoGiantSet(MainActivity19.this);
       }});

        // AD ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags in MyPrfDB hides the banner; missing keys read
        // as false, so without stored flags the ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }  else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining. The old timer is cancelled first so two timers don't both
        // update the views, and both flags are cleared before the new timer starts so its first
        // tick isn't cancelled.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer built in onCreate.
                        if(!isPaused && ! isCanceled) {
                            // Display the remaining seconds in the text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Format the progress as percentage and update progress bar
                            int percentage = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is assigned at the end of onCreate, before any click can be
                // delivered, so it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only pauses: the timer sees isPaused on its next tick and cancels itself, leaving
        // timeRemaining for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Jumps to Pause_19, speaking the pausa string followed by this exercise's name. Both
        // flags are set first so no further tick touches the views before finish().
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    mensaje = mensaje + ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Jumps to Pause_20, the same screen the countdown reaches when it ends, speaking the
        // pausa string followed by the next exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    mensaje = mensaje + ejercicioNext;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }

        });

        //Cerrar o Parar el ejercicio
        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Pauses and asks whether to leave; if the dialog is dismissed, the countdown stays
        // stopped until the user presses continue.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity19.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }});

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses and sends the store page address as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }});

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication widened to long: 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long interval=100;
        countDownTimer = new CountDownTimer(millisInFuture, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The percentage is millisUntilFinished / (duration * 10): with 35 s, 35000/350 =
                // 100 at the start and 17500/350 = 50 halfway, and integer division reaches 0 in
                // the last 350 ms. The text shows whole seconds rounded down, so 34999 ms shows
                // 34.
                if(!isPaused && ! isCanceled) {
                    // Display the remaining seconds in the text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Format the progress as percentage and update progress bar
                    int percentage = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started directly, so the countdown begins as soon as the screen is created.
        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Only after onStop interrupted a running countdown. performClick reuses the continue
        // handler, which also restarts the gif and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left alone, so returning from the detail or
        // share screens keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back never leaves directly; it pauses and shows the same exit dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It clears the bar, plays the whistle and speaks the
     * next exercise when enabled, then opens Pause_20 with no transition animation and finishes
     * this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            mensaje = mensaje + ejercicioNext;
            ttsManager.initQueue(mensaje);
        }
        Intent intent = new Intent(this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * The constructor builds and shows the dialog, so callers only create an instance. Close and
     * continue just dismiss it, leaving the countdown paused; exit marks it cancelled, opens
     * Clase2ActivityNivel_3 and finishes this activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    Intent intent = new Intent (getApplicationContext(), Clase2ActivityNivel_3.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it; both listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner follows the activity lifecycle. For subscribers only its visibility changes, so
     * it is still resumed, paused and destroyed here.
     */
    @Override
    public void onResume(){
        super.onResume();
        if ( mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }



}
