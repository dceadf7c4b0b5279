/*
 * Runs one timed exercise screen. It shows a looping animation from assets, a 20‑second countdown
 * in text and a progress bar, optional spoken cues and a whistle, and a bottom banner plus
 * interstitial ads when the monthly subscription flag is unset. All controls share the isPaused,
 * isCanceled and timeRemaining fields: pausing or leaving only sets the flags, the running timer
 * cancels itself on its next tick, and resuming starts a new timer from the last saved remaining
 * time. The next button opens P15 and ends this screen. Closing or going back asks for
 * confirmation in a dialog, which can return to Clase6Nivel1Entreno3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Exercise length in seconds, set to 20 in onCreate; it sets both the timer length and the
     * progress scale.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Preferences file that holds the subscription flags; the voice and whistle switches are read
     * from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Checked on every timer tick; any control that stops the exercise sets this so the current
     * timer cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; resume restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced with a new instance on each resume, so this always refers to the latest timer.
     */
    private CountDownTimer countDownTimer;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String x) {
        // A flag that was never saved reads as false, so a user with no stored purchase is treated
        // as not subscribed.
        return getPreferenceObject().getBoolean(x, false);
    }

    public void saveSubscribeItemValueToPref(String x, boolean value) {
        // commit() writes synchronously, so a following read sees the new value at once.
        getPreferenceEditObject().putBoolean(x, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//PANTALLA VERTICAL, NO SE PUEDE GIRAR LA PANTALLA
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; the timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(M15.this);
            }
        });

        /*INICIO DE INFORMACION DE ESTE EJERCICIO*/
        //INICIO TAREAS DE ESTE EJERCICIO
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        //FIN TAREAS DE ESTE EJERCICIO
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies are needed so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Reassigns the same default preferences that onCreate already loads; the detail
                // screen is opened with the exercise data as extras.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent in = new Intent(M15.this, DetailActCls.class);
                in.putExtra("titulo", titu);//para pasar variables a otro activity
                in.putExtra("desc", desc);//para pasar variables a otro activity
                in.putExtra("gif", gifName);//para pasar variables a otro activity
                in.putExtra("video", videoId);//para pasar variables a otro activity
                startActivity(in);
            }
        });


        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);
        
        /*FIN DE INFORMACION DE ESTE EJERCICIO*/

        //TIEMPO DE ENTRENO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text to 20, which becomes 20000 ms further down.
        duration = (Integer.parseInt("20"));

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //si el usuario ya es premium nunca mas se cargara ningun anuncio
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // Boton de continuar (REANUDAR)
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume clears both flags before the new timer's first tick, or that tick would
                // cancel it at once.
                gifImageView.startAnimation();// Reanudar la animación del gif
                isPaused = false;
                isCanceled = false;
                // PROGRESS BAR y TEXTO de cuenta regresiva
                long timeRemainingCopy = timeRemaining;
                // Stops any earlier timer so two timers never write to the bar and the text
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate. If 7400 ms were saved, the text
                // shows 7 and the bar 7400 / 200 = 37 at the start.
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 20 the divisor is 200, so 20000 ms gives 100 and 10000
                            // ms gives 50; the bar drains toward 0 as time runs out.
                            int progresst = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progresst);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            // Pausing can only take effect on a tick, so the timer runs up to
                            // about 100 ms past the pause before it stops itself.
                            cancel(); // Cancelar el contador si está pausado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //AQUI SUENA VOZ AL REANUDAR
                if (sharedPref.getBoolean("voz", true)) {
                    String mWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mWeiter);
                }
            }
        });
        // Boton de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();// Pausar la animación del gif
                //AQUI SUENA VOZ CUANDO SE PAUSA EL EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String mPausen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mPausen);
                }
                // The flag is set after the voice cue is queued; the running timer sees it and
                // cancels on its next tick.
                isPaused = true;
            }
        });
        // Boton de siguiente ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still pending cancels the timer before this
                // screen finishes.
                isPaused = true;
                isCanceled = true;
                //AQUI SUENA VOZ CUANDO SE PAUSA EL EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }
                // Moves on to P15 with no transition animation, then finishes this screen so going
                // back does not return here.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Boton de ejercicio anterior (oculto)
        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen has no previous exercise, so that button is hidden.
        right.setVisibility(View.GONE);

        // boton de cerrar la activacion actual y regresar al activity o layout seleccionado
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the confirmation dialog and pauses the exercise. If the user stays,
                // nothing clears isPaused until the resume button is pressed.
                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Boton de compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //INICIO DEL CODIGO DE TIEMPO
        //PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180° rotation mirrors the bar, so it empties from the opposite side.
        progressBar.setRotation(180);
        //TEXTO QUE MUESTRA LA CUENTA REGRESIVA
        textView = (TextView) findViewById(R.id.timer);

        //HABILITAR VOZ
        ttsManager = new TTSManager();
        // Created here but first used only from click handlers and the finish callback, all of
        // which run after onCreate returns.
        ttsManager.init(this);
        //AQUI COMIENZA EL TIEMPO DE CUENTA REGRESIVA QUE MOSTRARA TAMANIO DE BARRA Y NUMEROSY COMO TERMINA
        //cambiar el tiempo que dura el entrenamiento
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by truncating, so 19950 ms displays 19.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progresst = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progresst);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el contador si está pausado
                }
            }

            // Runs only if the timer reaches zero without being cancelled by pause, close or next.
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //AQUI TERMINA EL TIEMPO DE CUENTA REGRESIVA QUE MOSTRARA TAMANIO DE BARRA Y NUMEROSY COMO TERMINA

        //inicio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //anuncio
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //recargar el anuncio
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation after the screen returns to the foreground; the paused timer
        // and flags are left as they are.
        gifImageView.startAnimation(); // Iniciar la animación del gif
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Detener la animación del gif
    }
    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the exercise.
        new M15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // boton de cerrar la activacion actual y regresar al activity o layout seleccionado, dialog de aviso
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog and keeps the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar  = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Closes every activity in this task, then starts the routine overview screen
                    // as a new entry.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                    //app completamente libre de publicidad

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise cancelled so any tick that still arrives stops the timer.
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
    private void onCountdownFinish() {
        // Sets the bar to empty and the text to the end label, because the last tick may fire up
        // to 100 ms before zero.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle, like the voice, stays on unless its preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mEnde = getResources().getString(R.string.end);
            ttsManager.initQueue(mEnde);
        }
    }

    //BANNER
    private void setUpBottomBanner() {
        // Every banner request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is only resumed or paused if it was looked up, which happens in onCreate
        // before any ad is loaded.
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
        // Stops the latest timer so its callbacks do not touch this screen's views after it is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Loads the next interstitial ad with the same test-device setting; it is called once from
     * onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
