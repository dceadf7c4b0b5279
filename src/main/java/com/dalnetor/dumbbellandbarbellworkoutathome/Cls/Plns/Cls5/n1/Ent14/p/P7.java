/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF from
 * assets, counts down 40 seconds with a progress bar, then opens M7. Timer state is shared through
 * isPaused, isCanceled and timeRemaining. Every pause path sets a flag, the running timer's onTick
 * sees it and cancels itself, and the continue button starts a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause a running countdown while the screen is hidden and
 * resume it afterwards. Spoken cues and the whistle follow the "voz" and "pito" default
 * preferences, while a separate preference file holds subscription flags that decide whether the
 * bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    private TextView textView;
    private int duration;
    /**
     * isPaused and isCanceled are read on every timer tick; once either is true the current timer
     * cancels itself. Only the continue button clears them again.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * Milliseconds left when the last uninterrupted tick ran. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    // This method used get value of subscribe items from  local preference file
    // if it has true then don't show any remove_ads (banners)
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that
        // hold the "voz" and "pito" settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored subscription flag counts as not
        // subscribed and sees the banner.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns its result, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait; the layout is used only in that orientation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //cancelar temporizador
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops on its next tick, and the dialog
                // built on the next line takes this activity as its context.
                isPaused=true;
                //mostrar mensaje alertdialog
                DialogInfoClases5Nivel1Entreno14 MyAlerDialog = new DialogInfoClases5Nivel1Entreno14(P7.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView tvTitulo = (TextView)findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is caught and ignored. The GIF view stays
        // empty and the rest of the screen still loads.
        try {
            InputStream inputStream =  getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView icono = (ImageView)findViewById(R.id.ejer7);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // These are final local copies so the anonymous listener below can capture them.
        // DetailActCls receives them under the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = (LinearLayout)findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the detail screen opens. The user resumes it with
                // the continue button after returning.
                isPaused=true;

                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent); //iniciar ventana
            }
        });

        // show ads unless the monthly subscription is active
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad. The biyearly
        // and yearly checks run only inside this branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        String preparate = getResources().getString(R.string.preparate);
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(preparate);
        // The default preferences hold the "voz" (speech) and "pito" (whistle) switches; both read
        // as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration string is "40". It is not below 10, so no leading zero is added and
        // duration becomes 40 seconds.
        String DuracionClase = Integer.parseInt("40")<10? "0"+"40":"40";
        duration = Integer.parseInt(DuracionClase);
        //Timer
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A 180° rotation flips the bar, so it empties from the opposite side as the remaining
        // time falls.
        progressBar.setRotation(180);//invertir sentido progreso
        textView = (TextView)findViewById(R.id.timer);
        // init must run before any initQueue call below, because every spoken cue goes through
        // this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer runs for 40 × 1000 = 40000 ms and ticks every 100 ms. The values it shows are
        // derived from the remaining milliseconds l.
        countDownTimer = new CountDownTimer(duration*1000,100) {

            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    // Pausing works by cancelling from inside the tick. A flag set between ticks
                    // therefore stops the countdown at the next tick, without updating the text,
                    // progress or timeRemaining.
                    cancel();

                } else {
                    textView.setText(String.valueOf(l/1000));
                    // Progress is remaining time as a percentage of duration. With duration 40, l
                    // = 40000 gives 40000/400 = 100, and l = 20000 gives 50.
                    int prgrs = (int) (l/(duration*10));
                    progressBar.setProgress(prgrs);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are both enabled unless the user has
                // turned them off.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz",true)){
                String nombreEjercicio=ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);}
                progressBar.setProgress(0);
                Intent intent = new Intent (P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M7 does not return through the earlier steps.
                finishAffinity();
            }
        }.start();

        //boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The constructor builds and shows the dialog itself. The timer stays paused
                    // until the continue button is pressed, even if the dialog is only dismissed.
                    DialogCerrarRutina MyAlerDialog = new DialogCerrarRutina();
                    gifImageView.stopAnimation();
                    isPaused=true;
                    //cancelar temporizador
                }
            });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // A plain-text send intent shown through a chooser. The countdown is paused first
                // because the share target takes the foreground.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sharePath = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharePath);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});


            //boton continuar
            ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "continue" phrase is spoken when voice is on. This also happens when
                    // onStart triggers this click automatically.
                    if (sharedPref.getBoolean("voz",true)){
                        String weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(weiter);}
                    gifImageView.startAnimation();
                    isPaused=false;
                    isCanceled=false;
                    long tiempoRestante= timeRemaining;
                    // The old timer is cancelled, and resuming means starting a new one from the
                    // last recorded remaining time. Both flags are reset first, otherwise the new
                    // timer would cancel on its first tick.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer starts from the saved remainder but still divides by the full
                    // duration for progress. A resume at 20000 ms therefore continues the bar at
                    // 50 rather than restarting at 100.
                    countDownTimer = new CountDownTimer(tiempoRestante,100) {
                        @Override
                        public void onTick(long l) {
                            if (isPaused || isCanceled) {
                                cancel();

                            } else {
                                textView.setText(String.valueOf(l/1000));
                                int prgrs = (int) (l/(duration*10));
                                progressBar.setProgress(prgrs);
                                timeRemaining = l;
                            }
                        }
                        @Override
                        public void onFinish() {
                            // This finish path does the same as the first timer's: whistle, spoken
                            // name, reset bar, open M7 and close the task's activities.
                            if (sharedPref.getBoolean("pito",true)){
                                SoundPool.playWhistle(getApplicationContext());}
                            if (sharedPref.getBoolean("voz", true)) {
                                String nombreEjercicio=ejercicioName;
                                ttsManager.initQueue(nombreEjercicio);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent (P7.this, M7.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });


                //boton pausa
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer stops on its next tick. timeRemaining keeps the last value recorded,
                // so continue resumes from there.
                isPaused=true;

                if (sharedPref.getBoolean("voz",true)){
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);}
            }});

        //boton izquierda
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer. Because isCanceled is set, onStop
                // will not arm resumeOnStart either.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)){
                    // Going back announces ejercicio0Name (string z11), the name used for the step
                    // shown by M6.
                    String nombreEjercicio=ejercicio0Name;
                ttsManager.initQueue(nombreEjercicio);}
                Intent intent = new Intent (P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish path, finish() closes only this activity, leaving the
                // rest of the task in place.
                finish();
            }
        });
                //boton derecha
            ImageView buttonright = (ImageView)findViewById(R.id.right);
                buttonright.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping forward stops the timer the same way and opens M7 at once,
                        // without the whistle.
                        isPaused=true;
                        isCanceled=true;
                        if (sharedPref.getBoolean("voz",true)){
                        String nombreEjercicio=ejercicioName;
                        ttsManager.initQueue(nombreEjercicio);}
                        Intent intent = new Intent (P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });



    }
    //metodo start gif play
    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start. The countdown resumes only if onStop recorded that it
        // was running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so the flags are cleared and a new
            // timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    //metodo stop gif pause
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen was hidden gets resumeOnStart. One
        // paused by the user stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //clase cerrar rutina
    private class DialogCerrarRutina{
        /**
         * The dialog is built and shown entirely in the constructor, so creating an instance is
         * enough to display it. It is cancelable by back or an outside touch.
         */
        private DialogCerrarRutina(){
            final Dialog dialog = new Dialog(P7.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer stopped and stops onStop from arming an automatic
                    // resume before C5N1E14 opens.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E14.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown does not restart until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //metodo finalizar rutina
    @Override
    public void onBackPressed(){
        // super.onBackPressed() is not called, so back never closes the screen directly. It pauses
        // the countdown and asks through the dialog instead.
        DialogCerrarRutina MyAlerDialog = new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused=true;
        //realizar accion si toca atras
    }

    //show bottom banner ads
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded into the
        // banner.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);

        // Both callbacks only delegate to AdListener and add no behaviour of their own.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    @Override
    public void onResume () {
        super.onResume();
        // The null check guards the banner call. The banner is assigned in onCreate whether or not
        // it is hidden.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause () {
        super.onPause();
        // The banner is paused along with the activity and resumed in onResume.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        // destroy releases the banner when the activity is destroyed. It runs after
        // super.onDestroy().
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
