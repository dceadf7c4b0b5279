/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds on a text view and progress bar, and moves on to P5 when the
 * count ends. The countdown stops only through two shared flags, isPaused and isCanceled. All
 * buttons and the lifecycle methods set these flags; a running timer cancels itself on its next
 * tick when either one is set, and Continue builds a new timer from timeRemaining. Voice prompts
 * through TTSManager and a whistle depend on the default-preference keys "voz" and "pito", both
 * true by default. A bottom ad banner loads only when none of three subscription ids is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by Pause, by Info, Share and Close, by Back and by onStop; cleared only by Continue.
     */
    private boolean isPaused = false;
    /**
     * Set by Previous, Next and the exit dialog so that a running timer cancels on its next tick
     * before this screen is left.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; Continue restarts the
     * countdown from this value, so a resume can repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop stopped a running countdown, so that onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds (35); it also scales the progress value in both onTick bodies.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file, separate from the default preferences in sharedPref, that stores
     * subscription flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences that hold the "voz" (voice) and "pito" (whistle) switches.
     */
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never stored reads as false, which keeps the banner shown.
     */
    public boolean getSubscribeItemValueFromPref(String productId)
    {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //** INFO CLASES **//
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets the pause flag, so the countdown cancels on its next tick;
        // Continue is needed afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno22 dialog = new DialogInfoClases6Nivel1Entreno22(M4.this);
            }
        });

        // Exercise data used below: the title, the description and video id passed to the detail
        // screen, the GIF file in assets, and the next exercise's name for the voice prompt.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_06);

        // 1 SET TEXT//
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // 2 SET GIF//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be opened, no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the info listener captures and sends as extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // 3 SET ESTATICOS//
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4); ejer4.setImageResource(R.drawable.ic_tool_8);

        // 4 ONCLICK INFO //
        LinearLayout info = findViewById(R.id.info); info.setOnClickListener(new View.OnClickListener() {
            // Pauses this screen and opens DetailActCls with the keys "titulo", "desc", "gif" and
            // "video".
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M4.this.startActivity(intent);
            }
        });

        //******* Preferencias *******//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //******* Tiempo ********//
        duration = Integer.parseInt("35");

        //** check banner subscription **//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if the monthly, biyearly or yearly id is true, checked in that
        // order; only when all three are false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }



        //******* Botón Continuar *********//
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clears both flags before the new timer starts; otherwise its first tick would
                // see them and cancel it at once.
                gifImageView.startAnimation();
                // Cambiar el estado del temporizador a falso y continuar
                isPaused = false;
                isCanceled = false;
                // Reanudar el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A cancelled timer is not reused, so a fresh one counts down timeRemaining at 100
                // ms ticks; any old timer is cancelled first so that two never run together.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a percentage of the full duration: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and 349 ms gives 0.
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
                // ttsManager is created near the end of onCreate; clicks come only after that, so
                // it is set here.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        //******* Button Pausar *******//
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF, speaks the pause prompt and sets the flag; the running timer cancels
        // itself on its next tick, and timeRemaining keeps the value from the last tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //  Cambiar el estado del temporizador a verdadero y pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //******* Button Previous *******//
        ImageView bprev = (ImageView) findViewById(R.id.left);
        bprev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before this screen finishes, so the old timer stops at its
                // next tick and cannot call onCountdownFinish.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name; Next and the
                    // timer's finish speak ejercicioNext instead.
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent;
                intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Zero animations make the change to the next screen instant; finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //******* Button Next *******//
        ImageView bsig = (ImageView) findViewById(R.id.right);
        bsig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent;
                intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //******* Button Cerrar *******//

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the helper shows the exit dialog; the object is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        //******* Button Share*******//

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page address as plain text through a chooser, after
                // pausing the countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // REPRODUCCION DEL TEMPORIZADOR AL INICIAR EL ACTIVITY
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which reverses the direction in which the bar appears to empty.
        progressBar.setRotation(180);
        // progressBar and textView must be assigned before the first timer starts, because every
        // tick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set but before any of them can fire.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //******* Temporizador *******//
        long tiempo = duration * 1000;
        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags: a tick that sees either flag set cancels
                // this timer for good, and Continue must start a new one.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

    }
    //** OnStart Onstop **//
    @Override
    protected void onStart() {
        // The GIF restarts on every start. A countdown that onStop interrupted resumes through a
        // simulated Continue click, which also speaks the continue prompt if voice is on.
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
        // Only a countdown that is still running is marked to resume; one that the user paused
        // stays paused after the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //**** Boton salir del la Actividad ****//
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows a dialog that cancels on touches outside it. Its close and
     * continue buttons only dismiss it, so the countdown stays paused until Continue is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                    // finishAffinity() closes this activity and those below it in the same task;
                    // then Clase6Nivel3Entreno22 is started as a fresh screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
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
     * Called from either timer's onFinish. The whistle and the voice prompt each follow their own
     * preference, and then P5 replaces this screen without an animation.
     */
    private void onCountdownFinish() {
        // Resets the bar, because the last tick may have left a small value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when no subscription flag is true; mBottomBanner must already be bound by
     * findViewById.
     */
    private void setUpBottomBanner() {
        //** AD REQUEST **//
        AdRequest adREquest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adREquest);
        // The listener adds nothing beyond the default AdListener behaviour.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    @Override
    public void onResume(){
        // Forwards each lifecycle step to the AdView: resume here, pause in onPause and destroy in
        // onDestroy.
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
