/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets, a seconds readout and a progress bar driven by a 20-second countdown, then
 * moves on to the next screen when time runs out. Pause, continue, info, detail, share, close and
 * back all work through two shared flags, isPaused and isCanceled, which every timer tick checks
 * before updating the UI. Continuing starts a fresh timer from timeRemaining. The previous and
 * next buttons jump to P3 and P4, and spoken cues and a whistle play only when the default
 * preferences "voz" and "pito" allow them. Subscription flags stored in PREF_FILE decide whether
 * the banner loads and whether an interstitial ad shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    //monetizar
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences (PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences (PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsID){
        return getPreferenceObject().getBoolean(subsID, false);
    }
    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String subsID, boolean value){
        getPreferenceEditObject().putBoolean(subsID, value).commit();
    }

    String ejercicioName; //TITULO EJERCICIO
    String ejercicioDesc; //DESCRIPCION DEL EJERCICIO
    String ejercicioGif; //GIF DEL EJERCICIO
    private GifImageView gifImageView;
    String ejercicioVideo; //VIDEO DEL EJERCICIO

    String ejercicioNext; //SIGUIENTE EJERCICIO

    /**
     * Length of the exercise in seconds; the timer multiplies it by 1000 for milliseconds and the
     * progress formula divides by duration * 10.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. Continuing restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart resumes that
     * countdown and not one the user paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd; //ANUNCIO INTERSTICIAL

    private ProgressBar progressBar;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; the running timer cancels itself on
                // its next tick because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(M3.this);
            }
        });




        //TODO CAMBIAR NOMBRE DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        //TODO INSERTAR IMAGEN CARPETA DRAWABLE
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //TODO CAMBIAR GIF EN ASSET
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
        // cannot be read, the exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }


        //ABRIR ACTIVIDAD DETALLE EJERCICIO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        //TODO DIBUJAR TIPO DE TIEMPO
        ImageView dibujo = (ImageView) findViewById(R.id.ejer3);

        dibujo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise under the extra keys "titulo", "desc", "gif"
                // and "video"; the timer stays paused while it is open.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });


        // The default preferences hold the "voz" (voice) and "pito" (whistle) settings, which are
        // separate from the subscription file PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);

        //TODO DEFINE CUANTOS SEGUNDOS DURA EL EJERCICIO
        duration = Integer.parseInt("20");

        //MONETIZAR
        //PUBLICIDAD BANNER DABAJO
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. Only when all three are false
        // does setUpBottomBanner load an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }




        //PEACIONAR BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before the new timer starts, so its first tick is not
                // cancelled right away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from timeRemaining, the last value a tick stored. The
                // old timer is cancelled and not reused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer (timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives a percentage of the full duration: with duration 20, 20000 ms
                            // gives 20000 / 200 = 100 and 10000 ms gives 50.
                            int progress = (int) (((millisUntilFinished) / (duration * 10)));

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

                // Voice cues default to on when "voz" was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(enunciado);
                }
            }
        });


        //PRECIONAR BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The timer keeps running until its next tick, at most
                // 100 ms later, sees isPaused and cancels, leaving timeRemaining at the last shown
                // value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(enunciado);
                }
                isPaused = true;
            }
        });


        //PRECIONAR BOTON EJERCICIO ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer before the screen
                // finishes. The spoken cue names the current exercise, then P3 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(enunciado + next);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition (0, 0);
                finish();
            }
        });

        //PRECIONAR BOTON EJERCICIO SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the previous button, but announces ejercicioNext and opens P4, the
                // same target as when the countdown ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(enunciado + next);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        //PRECIONAR BOTON CERRAR TERMINAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing stops the countdown while
                // the user decides.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //PRECIONAR BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system share chooser; the exercise
                // stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The click listeners above use ttsManager only when tapped, which happens after this
        // assignment runs.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // progressBar and textView are assigned above because onTick writes to them from the first
        // tick.
        countDownTimer = new CountDownTimer (duration*1000, 100) {

            public void onTick(long millisUntilFinished) {

                //CUANDO ESTA PAUSADO O CANCELADO NO CORRE NADA
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19999 ms shows 19 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (((millisUntilFinished) / (duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer stops itself from inside a tick once either flag is set. Its state
                    // is then kept only in timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        //MONETIZAR INTERSTICIAL AL FINAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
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
    protected void onStart(){
        super.onStart();
        // GIF animation follows the screen's visibility. A timer paused by onStop resumes here; one
        // the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click, so a later onStart does not resume a
        // second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is paused here. A countdown the user already paused or
        // cancelled leaves resumeOnStart false, so it stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the close dialog and pauses the
        // exercise, and only its exit button finishes the activity.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }

    /**
     * Called by both timers when they reach zero. It resets the bar and plays the whistle when
     * "pito" is on (default true). It then announces the next exercise when "voz" is on and
     * replaces this screen with P4, as the next button does.
     */
    private void onCountdownFinish () {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String enunciado = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(enunciado + next);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition (0, 0);
        finish();
    }



    /**
     * The ad request includes DEVICE_ID as a test device. The listener callbacks are empty, so
     * loading succeeds or fails with no effect on the screen.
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

        //MONETIZAR
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        //MONETIZAR
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        //MONETIZAR
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    //ANUNCIO INTERSTICIAL FINAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once; callers keep no reference to it. It can
         * be dismissed by tapping outside, by the close icon or by the continue button, and none
         * of these restart the countdown.
         */
        private DialogCerrarRutina () {
            final Dialog dialog = new Dialog(M3.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //PRECIONAR BOTON CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //PRECIONAR BOTON SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine's overview screen, Clase6Nivel3Entreno10, and then
                    // ends this exercise screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class);
                    startActivity(intent);

                    //MONETIZAR
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else{
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                        }else{
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }else{
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the countdown as cancelled so that any tick before finish() cancels
                    // the timer instead of updating the UI.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            //PRECIONAR BOTON CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



}
