/*
 * Runs a 60-second rest countdown between two workout steps, then opens the next step. The
 * countdown shows seconds left, fills a progress bar and looping GIF, and can announce events by
 * whistle and speech. One shared pair of flags drives the timer. isPaused and isCanceled make any
 * running timer cancel itself on its next tick, and timeRemaining keeps the last ticked value. The
 * continue button, also triggered from onStart, rebuilds a timer from that value. The lifecycle
 * methods pause the countdown on stop, restart it on start, and forward pause, resume and destroy
 * to the ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private AdView mBottomBanner;

    //user purchased com.dalnetor.dumbbellandbarbellworkoutathome.Subscribe item or not
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private (mode 0) preference file, separate from the
        // default preferences used for the sound settings.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // A flag that was never saved reads as false, so an item that was never bought counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    private GifImageView gifImageView;

    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private int duration;

    /**
     * Once isPaused is set, the next tick of any running timer cancels that timer; setting it
     * again when it is already true has no further effect.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by navigation; like isPaused, it stops ticks, but it also
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * The last tick's millisUntilFinished, kept so a resumed timer starts where the cancelled one
     * stopped; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    public static final String PREF_FILE= "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //anterior ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);

        //ejercicio
        ejercicioGif = "barra_m1_4.gif";
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioVideo = "8MSIKTs9b24";


        TextView tituloEjercicioXml = findViewById(R.id.titulo);
        tituloEjercicioXml.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //load gif
        try {
            // If the asset cannot be read, the IOException is swallowed; the screen works without
            // an animation and later start/stop calls still run on the empty view.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(com.dalnetor.dumbbellandbarbellworkoutathome.R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red color resource.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),com.dalnetor.dumbbellandbarbellworkoutathome.R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageBack = findViewById(R.id.image);
        imageBack.setImageResource(R.drawable.clases_b_09);

        ///////datos transferidos a Detail Activity
        // intermedio
        final String tituloEjercicio = ejercicioName;
        final String descEjercicio = ejercicioDesc;
        final String gifEjercicio = ejercicioGif;
        final String videoEjercicio = ejercicioVideo;

        LinearLayout btn_info =  findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen; because isPaused is already true
        // when onStop runs, no automatic resume is scheduled, and the user must press continue on
        // return.
        btn_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", tituloEjercicio);
                intent.putExtra("desc", descEjercicio);

                intent.putExtra("gif", gifEjercicio);
                intent.putExtra("video", videoEjercicio);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Checking if user purchases com.dalnetor.dumbbellandbarbellworkoutathome.Subscribe item, if not then banner will be visible
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textItemPausa = findViewById(R.id.textPausa);
        textItemPausa.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") settings are read from default preferences and both
        // default to on when unset.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60"); // duración  Rutina
        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // inicialización TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Para la colocación del cronómetro

        long millis = duration * 1000;

        ImageView infoClases = findViewById( R.id.buttonInfoClases );
        infoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog is opened first and the countdown is paused right after it; both run
                // on the UI thread, so no tick falls in between.
                new DialogInfoClase9Entreno5(Pause_3.this);

            }
        } );

        // Timer
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0..100: with duration 60 the divisor is 600, so 60000
                    // ms gives 100, 30000 gives 50 and 599 gives 0.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
                else this.cancel();
            }
            @Override
            public void onFinish() {

                // Unless the user turned sounds off, both the whistle and the spoken name of this
                // step run before the next screen opens.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext()); }

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioAnterior = ejercicioName;
                    ttsManager.initQueue(ejercicioAnterior); }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // does not return to this rest screen; the arrow buttons use plain finish instead.
                finishAffinity();

            }
        }.start();



        // Cerrar Rutina
        ImageView imageCerrar = findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog does not resume the countdown; it stays paused until
                // continue is pressed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });



        // Compartir
        ImageView imageshared = findViewById(R.id.buttonShare);
        imageshared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        // botón Seguir sin pausa
        ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pressing continue always speaks the "continue" phrase when voice is on,
                // including when onStart triggers it through performClick.
                if(sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();

                isPaused=false;
                isCanceled=false;
                // Resumes from the last tick's value rather than the full duration, so a pause
                // costs no rest time.
                long millis = timeRemaining;
                // A fresh timer is built on each resume, after the live one is cancelled, so only
                // one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0..100 mapping as the first timer, still based on the full
                            // duration, so a resumed bar picks up at its previous level.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                        else this.cancel();

                    }
                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if(sharedPref.getBoolean("voz",true)) {
                            String ejercicioAnterior = ejercicioName;

                            ttsManager.initQueue(ejercicioAnterior);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        // Same finish path as the first timer: whistle, spoken name, a reset bar,
                        // the next screen and finishAffinity.
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Botón Pausa
        ImageView imagePause = findViewById(R.id.pausa);
        imagePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer sees it within 100 ms and cancels
                // itself, keeping timeRemaining for continue.
                isPaused=true;

                if(sharedPref.getBoolean("voz",true)) {
                    String paused = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paused);
                }
            }
        });

        // Atrás
        ImageView image_back = findViewById(R.id.left);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule a resume
                // while the activity is finishing.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)) {
                    // Going back announces the previous step's name, while going forward and the
                    // timer's finish announce this screen's step name.
                    String ejercicioAnterior = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAnterior);
                }

                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // adelante
        ImageView image_forward = findViewById(R.id.right);
        image_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Skipping forward opens the same screen as a finished countdown, but closes only
                // this activity.
                isCanceled=true;

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioAnterior = ejercicioName;
                    ttsManager.initQueue(ejercicioAnterior);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });
    }


    // click Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough to
         * open it; no reference needs to be kept.
         */
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing, so the next tick stops
                    // the timer and onStop does not schedule a resume.
                    isCanceled = true;
                    finish();

                    // startActivity is called after finish(); the finish only takes effect after
                    // this handler returns, so the new screen still opens.
                    startActivity(new Intent(Pause_3.this.getApplicationContext(), Clase12ActivityEntreno13.class));
                }
            });
            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Acciones
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even after the user paused; only the countdown depends
        // on resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining, so
            // leaving and returning resumes the count.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; a user-paused or
        // cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, rather than waiting for the next tick, stops the countdown from
            // finishing and opening the next screen while the app is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();}
    @Override
    public void onBackPressed() {new DialogCerrarRutina(Pause_3.this);gifImageView.stopAnimation();isPaused=true;}


    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * This function is used to setup banner at bottom
     */
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then starts loading it
        // into the bottom banner.
        AdRequest adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBuilder);
        // Both listener callbacks are empty, so load and close events change nothing on screen.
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
        // The null checks guard calls made when the banner view was never found; a hidden
        // subscriber banner is still non-null and still gets resume, pause and destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //pause the ad if window lost its focus
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    //destroy the ad when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
