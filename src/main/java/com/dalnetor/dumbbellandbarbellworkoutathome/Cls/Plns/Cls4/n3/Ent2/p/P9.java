/*
 * Runs one timed exercise screen: onCreate shows this exercise's name and its GIF from assets,
 * hides the ad banner when the monthly subscription flag is set, and starts a 40-second countdown
 * that updates a text label and a progress bar every 100 ms. Pause, info, detail, share, close and
 * back all set isPaused, and the running timer then cancels itself on its next tick. The continue
 * button builds a new timer from timeRemaining. When a countdown ends it whistles and passes the
 * exercise name to TTSManager as the settings allow, then opens M9 and calls finishAffinity, while
 * the arrows open M8 or M9 directly. onStop and onStart carry a running countdown across the
 * screen being hidden and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All listeners and both timers share the flag and time fields below, so each change to isPaused
 * or isCanceled affects whichever timer is currently running.
 */
public class P9 extends AppCompatActivity {

    /**
     * Names the private preferences file that holds subscription flags as booleans keyed by
     * product id; this class reads and writes it only through the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner ad is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //SUBS
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, and the file is opened through the application context, so every
        // caller using this name reaches the same store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call creates a new editor, so each save goes through its own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An id that was never saved reads as false, so a fresh install counts as not subscribed and
     * loads the banner.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String name, boolean flag) {
        getPreferenceEditObject().putBoolean(name, flag).commit();
    }//Fin SUBS

    //ANUNCIO
    private AdView mBottomBanner;
    //Fin ANUNCIO

    //SETTINGS
    private  SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate, and every spoken cue in this screen goes through
     * initQueue on this one instance.
     */
    private TTSManager ttsManager = null;
    //Fin SETTINGS

    //Temporizador
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Every action that should stop the countdown sets this flag. The timer does not stop at once
     * but cancels itself at its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or ending the routine; like isPaused, it makes the
     * running timer cancel itself, and it also stops onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran unpaused. Continue restarts from
     * this value, which is how a pause keeps its place.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * This is true only when onStop interrupted a running countdown; onStart clears it and resumes
     * by clicking the continue button.
     */
    private boolean resumeOnStart = false;
    //Fin Temporizador

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * The animation is stopped whenever the timer is paused and is restarted by continue and by
     * onStart.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the rotation recreate, which would run onCreate again and
        // start a new countdown from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stays stopped after the info dialog is shown, until continue is
                // pressed.
                isPaused = true;

                new DialogInfoClases4Nivel3Entreno2(P9.this);
            }
        });

        //Datos
        ejercicio0Name = getResources().getString(R.string.z37);
        // ejercicio0Name is spoken only when moving back to M8. ejercicioName is the title, is
        // spoken when the countdown ends or when moving forward, and goes to the detail screen.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);


        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the view as bytes; if it cannot be
            // opened, the exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ejercicio en Punto
        final ImageView punto9 = findViewById(R.id.ejer9);
        punto9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with the solid red, which
        // marks the ejer9 indicator.
        punto9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de Fondo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //Detalle del Ejercicio
        final String titu9 = ejercicioName;
        // These final copies are taken now, so the detail screen gets these values even if the
        // fields are reassigned later.
        final String des9 = ejercicioDesc;
        final String g9 = ejercicioGif;
        final String v9 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The timer is paused before the detail screen opens, so it does not keep running
                // behind it. The screen receives the extras titulo, desc, gif and video.
                Intent i9 = new Intent(P9.this, DetailActCls.class);
                i9.putExtra("titulo", titu9);
                i9.putExtra("desc", des9);
                i9.putExtra("gif", g9);
                i9.putExtra("video", v9);
                startActivity(i9);
            }
        });

        //COMPLEJIDAD
        final ImageView punto11 = findViewById(R.id.ejer11);
        // GONE removes indicators ejer11 to ejer15 from the layout, so they take no space, not
        // just stop being drawn.
        punto11.setVisibility(View.GONE);

        final ImageView punto12 = findViewById(R.id.ejer12);
        punto12.setVisibility(View.GONE);

        final ImageView punto13 = findViewById(R.id.ejer13);
        punto13.setVisibility(View.GONE);

        final ImageView punto14 = findViewById(R.id.ejer14);
        punto14.setVisibility(View.GONE);

        final ImageView punto15 = findViewById(R.id.ejer15);
        punto15.setVisibility(View.GONE);


        //ANUNCIO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden; otherwise an ad request is built and
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //Fin ANUNCIO

        //Estado
        final TextView pausa = findViewById(R.id.textPausa);
        // The status label starts with the prepare text, and no code in this class changes it
        // afterwards.
        pausa.setText(getString(R.string.preparate));


        //SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default preferences hold the settings read below: pito for the whistle and voz for
        // spoken cues, both treated as on when unset.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //Temporizador
        duration = Integer.parseInt("40");
        // duration is in seconds; it is multiplied by 1000 for the timer span and by 10 for the
        // progress divisor.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it empties toward the other end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The timer ticks every 100 ms. A tick either cancels it, when a flag is set, or shows the
        // whole seconds left and stores the remaining time.
        countDownTimer = new CountDownTimer(duration * 1000, 100){
            @Override
            public void onTick(long millisUntilFinished){
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 gives the percent of the full 40 seconds still left.
                    // With 20000 ms left, 20000 / 400 = 50; with 39950 ms, integer division gives
                    // 99.
                    long progress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and the voice cue follow separate settings. The bar is zeroed because
            // the last tick may have left a small value such as 0 or 1.
            @Override
            public void onFinish(){
                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String data = ejercicioName;
                    ttsManager.initQueue(data);
                }

                progressBar.setProgress(0);

                Intent i9 = new Intent(P9.this, M9.class);
                startActivity(i9);
                overridePendingTransition(0,0);
                // finishAffinity ends this activity and those below it in the task with the same
                // affinity, so back from M9 does not return into them.
                finishAffinity();
            }

        }.start();



        //Cerrar
        final ImageView onback = findViewById(R.id.buttonClose);onback.setOnClickListener(new View.OnClickListener() {
            // Opening the close dialog pauses the timer and the GIF, and dismissing the dialog
            // does not resume them.
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Fin cerrar


        //Compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, since the chooser covers the screen; the store link goes
                // as plain text in EXTRA_TEXT.
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Continuar
        final ImageView continuar = findViewById(R.id.continuar);continuar.setOnClickListener(new View.OnClickListener() {
            // Continue speaks a resume cue, restarts the GIF and clears both flags before the new
            // timer starts, because a tick that saw either flag set would cancel it.
            @Override
            public void onClick(View v) {
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String data = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(data);
                }

                gifImageView.startAnimation();
                isPaused = false; //Volver a mostrar temporizador
                isCanceled = false; //Volver a mostrar temporizador

                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers never tick together and both
                    // write timeRemaining.
                    countDownTimer.cancel();
                }
                // The new span is timeRemaining, but progress still divides by the full duration.
                // After a pause with 23400 ms stored, the bar resumes at 23400 / 400 = 58, not
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100){ //Continuar desde timeRemaining
                    @Override
                    public void onTick(long millisUntilFinished){
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            long progress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // The end of this timer repeats the first timer's onFinish: whistle, name cue,
                    // a zeroed bar, then M9 and finishAffinity.
                    @Override
                    public void onFinish(){
                        //Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String data = ejercicioName;
                            ttsManager.initQueue(data);
                        }
                        progressBar.setProgress(0);

                        Intent i9 = new Intent(P9.this, M9.class);


                        startActivity(i9);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Pausar
        final ImageView boton_pausa = findViewById(R.id.pausa);
        // Pause only sets the flag, stops the GIF and speaks the pause cue. The running timer
        // notices the flag and cancels itself, keeping timeRemaining from the tick before.
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String data = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(data);
                }
            }
        });


        //Circuito
        ImageView izquierda = findViewById(R.id.left);
        // Setting both flags stops this screen's timer first, so it cannot reach onFinish and open
        // M9 after M8 has opened.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //Detener Temporizador
                isCanceled = true; //Detener Temporizador

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String data = ejercicio0Name;
                    ttsManager.initQueue(data);
                }
                //Fin Voz

                Intent i9 = new Intent(P9.this, M8.class);
                startActivity(i9);
                overridePendingTransition(0,0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward opens M9 early, the same screen the countdown opens at its end,
                // but it leaves the rest of the task in place.
                isPaused = true; //Detener Temporizador
                isCanceled = true; //Detener Temporizador

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String data = ejercicioName;
                    ttsManager.initQueue(data);
                }
                //Fin Voz

                Intent i9 = new Intent(P9.this, M9.class);
                startActivity(i9);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //iniciar el GIF
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the GIF starts. After onStop
        // interrupted the timer, the click rebuilds it from timeRemaining and clears the flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown arms the resume; if the user had paused, the screen comes back
        // still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        //Parar el GIF
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen: it opens the close dialog and pauses, the same as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent background. The close icon and the
         * continue button both just dismiss it, leaving the timer paused; the exit button ends the
         * routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back dismiss the dialog, with the same effect as the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button regreso = (Button) dialog.findViewById(R.id.buttonSalir);
            Button entrenar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            regreso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer stopped, then closes this screen and opens C4N3E2.
                    isCanceled = true; //Detener Temporizador

                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N3E2.class));
                }
            });

            entrenar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ANUNCIO
    private void setUpBottomBanner() {
        // The request is built with the test-device id, and both listener callbacks are empty, so
        // ad events change nothing in this screen.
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
        // The banner view is assigned in onCreate whether or not an ad was loaded, so resume,
        // pause and destroy also reach a hidden banner.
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
    //FIN ANUNCIO
}
