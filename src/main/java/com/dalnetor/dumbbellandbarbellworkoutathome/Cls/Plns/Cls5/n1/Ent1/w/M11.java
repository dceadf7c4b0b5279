/*
 * Runs one timed exercise screen: it loads a GIF from assets, counts down 35 seconds on a text
 * view and a reversed progress bar, then plays a whistle, speaks the next exercise name and
 * switches to P12. The pause, continue, previous, next, close, info and share controls coordinate
 * through two shared flags, isPaused and isCanceled. Each timer tick checks these flags and
 * cancels its own timer if either is set, rather than updating the views. Continuing builds a
 * fresh timer from timeRemaining, the last value a tick recorded. onStop pauses a running
 * countdown and sets resumeOnStart so that onStart can replay the continue click. The bottom
 * banner is loaded, and the interstitial shown on exit, only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file (mode 0) that holds the subscription booleans, separate from the
     * default preferences in sharedPref that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both for the timer length and for scaling the progress
     * value.
     */
    private int duration;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Setting either flag does not stop a timer directly; the timer's next onTick, within about
     * 100 ms, sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written by each running tick, so it keeps the value from the last tick
     * before a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes automatically just in
     * that case.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String item_id) {
        // Returns false when the key was never stored, so a missing subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item_id,false);
    }
    public void saveSubscribeItemValueToPref(String item_id, boolean value){
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(item_id,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //pantalla siempre vertical
        setContentView(R.layout.activity_clase_ejercicio);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Stops the GIF and marks the exercise paused while the info dialog is open; the user
            // must press continue to restart the timer.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel1Entreno1((M11.this));
        }
        });
        //nombre ejercicio
        ejercicioName=getResources().getString(R.string.z33);
        ejercicioDesc=getResources().getString(R.string.Desc_z33);
        ejercicioGif="z33.gif";
        ejercicioVideo="R4repvKqAmw";
        ejercicioNext=getResources().getString(R.string.z55);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed, the GIF view stays empty
        // and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8); //icono del equipamiento
        //zum del gif del ejercicio
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent myIntent = new Intent(M11.this, DetailActCls.class);        //siguiente pantalla
            myIntent.putExtra("titulo", title);
            myIntent.putExtra("desc", desc);
            myIntent.putExtra("gif", gif);
            myIntent.putExtra("video", video);
            startActivity(myIntent);
        }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);    //para poder poner parametros de pito y voz
        // 35 seconds, which becomes 35000 ms for the first timer.
        duration= Integer.parseInt("35"); //tiempo del ejercicio
        //anuncio para la parte inferior de la pantalla
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true, and setUpBottomBanner runs only when
        // it is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){          //si tiene suscripcion,no sale la barra
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }}}else{
            setUpBottomBanner();
        }
        //boton de continuar el ejercicio
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.startAnimation();       //inicia el gift y el tiempo nuevamente
            isPaused = false;
            isCanceled = false;

            // Resuming always starts a new timer from the last recorded remaining time, after
            // cancelling the paused timer. timeRemaining stays 0 until the first tick of a timer
            // has run.
            long millisInFuture = timeRemaining;
            // Cancels the paused timer first so that two timers never tick against the same views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates the seconds, e.g. 34950 ms shows 34.
                        textView.setText(String.valueOf(millisUntilFinished / 1000)); //segundos restantes
                        // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                        // gives 50 and the value falls toward 0.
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
            // The "voz" switch defaults to true when it is unset, so speech is on unless the user
            // turned it off.
            if (sharedPref.getBoolean("voz", true)) {
                String name = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(name); //inicia la voz de continue
            }
        }
        });
        //boton de pausa del ejercicio
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.stopAnimation();    //detiene el gif y el tiempo
            if (sharedPref.getBoolean("voz", true)) {
                String name = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(name); //inicia la voz de pausa
            }
            // Only the flag is set here, so the timer keeps timeRemaining from its last tick and
            // cancels itself on the next one.
            isPaused = true;
        }
        });
        //boton anterior pausado
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Both flags are set so any running tick cancels its timer before this screen is
            // replaced by P11 with no transition animation.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String textpausa = getResources().getString(R.string.pausa);
                String name = ejercicioName;
                ttsManager.initQueue(textpausa + name);
            }
            // finish removes this screen from the back stack, so going back does not return to a
            // stale countdown.
            Intent mainIntent = new Intent(M11.this, P11.class);
            M11.this.startActivity(mainIntent);
            M11.this.overridePendingTransition(0, 0);
            finish();
        }
        });
        //boton de siguiente pausado
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Same as the previous button, but it speaks the next exercise's name and moves on to
            // P12.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {  //activa la voz de pausa+nombre del ejercicio
                String textpausa = getResources().getString(R.string.pausa);
                String name = ejercicioNext;
                ttsManager.initQueue(textpausa + name);
            }
            Intent mainIntent = new Intent(M11.this, P12.class);
            M11.this.startActivity(mainIntent);
            M11.this.overridePendingTransition(0, 0);
            finish();
        }
        });
        //cierra el ejercicio mediante el boton de x e invoca a la clase privada dialogcerrarrutina,sale botones
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            //ejecuta la clase privada
            new M11.DialogCerrarRutina((M11.this));
            gifImageView.stopAnimation();
            isPaused = true;
        }
        });
        //share the app's store link in text form
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Opens a chooser so the user can send the store link as plain text through any app
            // that accepts it.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);           // invierte la direccion donde gira la barra
        textView = (TextView) findViewById(R.id.timer);
        // The speech engine is created here before any click can reach the listeners above, which
        // all use ttsManager.
        ttsManager = new TTSManager();   //inicia la voz
        ttsManager.init(this);           //inicia la clase voz
        // First timer, started right away with a 100 ms tick; it shares onCountdownFinish with the
        // timers that continue creates.
        long millisInFuture = duration*1000;
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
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
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads a new interstitial after each one is closed, so a fresh ad is ready for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, which clears both flags and starts a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked to resume; a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick, since ticks may not be
            // handled while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {                     //cierra el ejercicio
        new M11.DialogCerrarRutina((M11.this));     //ejecuta la clase privada
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows its dialog entirely in the constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {      //configuracion del cuadro de dialogo
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog, leaving isPaused true so the countdown stays
            // stopped.
            dialog.setCancelable(true);                 //cierra cuando se da clic fuera del cuadrito de dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//permite q los bordes del png se vean
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                // Closes this task's activities and then opens the C5N1E1 screen.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), C5N1E1.class));
                // The interstitial is shown only when the monthly flag is false; when it is true,
                // the nested checks do nothing.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){          //si tiene suscripcion,no va a poner el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        }}}else {mInterstitialAd.show();}  //sale el anuncio
                // Set so that any timer that is still alive cancels itself on its next tick.
                isCanceled = true;
            }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
            });
            dialog.show();
        }
    }
    /**
     * Called from whichever timer reaches zero; it clears the bar, optionally whistles and speaks,
     * then moves on to P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" switch defaults to true, so the whistle plays unless the user turned it off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); //suena el pito al finalizar ejercicio
        }
        if (sharedPref.getBoolean("voz", true)) {
            String actual = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(actual + siguiente);
        }
        startActivity(new Intent(M11.this, P12.class));
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // Built with the test device added, then loaded into the bottom banner; the listener
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);                 //carga el anuncio de la parte inferior
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's own pause and resume in step with the activity lifecycle.
        if (mBottomBanner != null) {                    //depende de la funcion del activity de la rutina de abajo
            mBottomBanner.resume();                     //continua con el anuncio segun la anterior
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {                    //depende de la funcion del activity de la rutina de abajo
            mBottomBanner.pause();                      //pausa el anuncio hasta el onresume
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the screen is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Loads an interstitial request using the same test-device setting as the banner; it is
        // called once in onCreate and again after each ad is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
