/*
 * Runs the ten-second rest screen shown before the next exercise of a superset: it shows that
 * exercise's title and animated GIF, counts down on a text view and a progress bar, and when the
 * count ends it whistles, speaks the exercise name and opens MainActivity20. The countdown, the
 * pause, continue, share, info and close buttons, and the lifecycle callbacks all share isPaused,
 * isCanceled, timeRemaining and resumeOnStart. A countdown stops when a tick sees either flag set.
 * Continuing builds a fresh timer from the last remaining time. The left and right arrows leave
 * early for the previous or next exercise screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown. Ticks check it, so the timer stops on
     * its next tick, up to 100 ms later, not at the moment of the click.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that is being left for good (arrow or exit). Besides stopping ticks, it
     * keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button restarts from this
     * value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so the next onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file (mode 0) that holds the subscription flags, separate
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A subscription id that was never stored reads as false, so the bottom banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem){
        return getPreferenceObject().getBoolean(subscribeItem,false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean setValue ){
        getPreferenceEditObject().putBoolean(subscribeItemId, setValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Variables ejercicios
        ejercicio0Name = this.getResources().getString(R.string.man_m7_10);
        ejercicioName = this.getResources().getString(R.string.man_m7_20);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m7_20);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "man_m7_20.gif";
        ejercicioVideo = "lFpFnrBpZWw";

        //Titulo nombre ejercicio
        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        //Abrir Gif correspondiente
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored and the GIF view just stays empty; nothing else
        // depends on it loading.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {
            /* Intencionalmente en blanco */
        }

        //Pintar el icono correspondiente de superset
        ImageView img10 = (ImageView)findViewById(R.id.ejer20);
        img10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red colour, marking this
        // slot of the superset.
        img10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Pintar la imagen de fondo
        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_04);

        //Abrir activity detalle ejercicios
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detalle = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. onStop then sees isPaused already set
        // and does not schedule a resume, so the user must press continue on return.
        detalle.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent i = new Intent(Pause_20.this, DetailActCls.class);
                        i.putExtra("titulo", titulo);
                        i.putExtra("desc", desc);
                        i.putExtra("gif", gif);
                        i.putExtra("video", video);
                        startActivity(i);
                    }
                }
        );

        //Mostrar o no mostrar banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: if it is true the banner is hidden (the nested
        // checks set the same GONE), otherwise an ad is requested whatever the other two flags
        // hold.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Pausa
        String pre_1 = getResources().getString(R.string.preparate);
        TextView texto2 = findViewById(R.id.textPausa);
        texto2.setText(pre_1);

        //COUNTDOWN
        // Read preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Read duration and convert to integer
        duration = Integer.parseInt("10");

        // Reference progressBar widget
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Rotar el cronometro
        progressBar.setRotation(180);

        // Reference textView widget
        textView = (TextView) findViewById(R.id.timer);

        //Inicializar sonido
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert duration to milliseconds
        long millisInFuture = duration * 1000;

        //Boton seguir leyendo
        ImageView moreinfobutton = (ImageView)findViewById(R.id.buttonInfoClases);
        moreinfobutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The info dialog pauses the countdown; it only resumes through the
                        // continue button.
                        new DialogInfoSuperSet(Pause_20.this);
                    }
                }
        );

        //Hacer la cuenta y funcion salir
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows 9 and the last partial second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0–100: with duration 10 the divisor is 100, so
                    // 10000 ms gives 100, 5000 ms gives 50, 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks so continue resumes from exactly where the
                    // display stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Play a sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                String ejercicio1 = ejercicioName;
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio1);
                }

                // Reset progress
                progressBar.setProgress(0);

                // Go to the exercise
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the screens below it in the
                // task, so back from the exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //Boton cerrar
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens first, then the countdown is flagged paused; dismissing
                        // the dialog does not restart it.
                        new DialogCerrarRutina(Pause_20.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        //Boton compartir
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Sends the app's store link as plain text through the system chooser; the
                        // countdown is paused meanwhile.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );

        //Boton continuar
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Announces the resume when voice is enabled, before the timer restarts.
                        if(sharedPref.getBoolean("voz", true)) {
                            String seguir = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(seguir);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Resumes from the last recorded tick. Before any tick has run this is 0,
                        // so the new timer starts with nothing left.
                        long millisInFuture = timeRemaining;

                        //Hacer la cuenta y funcion salir
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first countdown, so pausing and
                        // continuing can repeat any number of times.
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

                            // Like the first countdown, this one follows the "pito" and "voz"
                            // settings when it runs out.
                            @Override
                            public void onFinish() {
                                //HablarEjercicioSiguiente
                                String ejercicio1 = ejercicioName;
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if(sharedPref.getBoolean("voz", true)) {
                                    ttsManager.initQueue(ejercicio1);
                                }

                                // Reset progress
                                progressBar.setProgress(0);

                                // Go to the exercise
                                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                }
        );

        //Boton pausa
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        // Pause stops the GIF and flags the timer; the running timer cancels itself on its next
        // tick.
        buttonPausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if(sharedPref.getBoolean("voz", true)) {
                            String pausa = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pausa);
                        }
                    }
                }
        );

        //Configurar los botones atras y adelante
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set so the current timer stops and onStop does not plan a
                        // resume for this screen.
                        isPaused = true;
                        isCanceled = true;

                        //LeerNombre
                        if(sharedPref.getBoolean("voz", true)) {
                            // Speaks the earlier exercise's name, matching the MainActivity19
                            // screen opened next.
                            String ejercicio1 = ejercicio0Name;
                            ttsManager.initQueue(ejercicio1);
                        }

                        Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Unlike the natural end of the countdown, only this activity is finished,
                        // not the rest of the task.
                        finish();
                    }
                }
        );

        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skipping ahead cancels the rest: the next exercise opens at once and the
                        // whistle is not played.
                        isPaused = true;
                        isCanceled = true;

                        //LeerNombre
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejercicio0 = ejercicioName;
                            ttsManager.initQueue(ejercicio0);
                        }

                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which also speaks the resume cue when voice is
            // on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was running is auto-resumed; one already paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Parar movimiento
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, with a transparent
     * background and no title. Only the exit button changes state. The close and continue buttons
     * just dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown canceled before finishing keeps any later tick from
                    // updating views and keeps onStop from scheduling a resume.
                    isCanceled = true;
                    finish();
                    // Returns to the Clase10ActivityEntreno15 screen as a new activity instead of
                    // going back through the stack.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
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

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)     // test only in device
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing here.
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
     * Forwards resume to the banner. The null check covers a lifecycle call before the banner has
     * been looked up.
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

        // Pauses the banner in step with the activity so it is not active in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed; it is not used afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
