/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, a GIF read
 * from assets and a 45-second countdown, displayed both as whole seconds and on a progress bar.
 * The buttons and both timer bodies share the isPaused and isCanceled flags. A timer is not
 * stopped by a button directly; it cancels itself on its next tick once either flag is set.
 * timeRemaining keeps the last ticked value so the continue button can build a new timer from it.
 * When a countdown ends the screen moves to P8, the arrows jump to P7 or P8, and stored
 * subscription flags decide whether the banner and the exit interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in instance fields set in onCreate, so every listener installed there reads and
 * writes the same flags and timer.
 */
public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate, after the button listeners are installed. The tick bodies
     * that write to these two views only run after that assignment.
     */
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Created and initialised in onCreate just before the first countdown starts. The voice
     * branches of the listeners call initQueue on it, so they depend on onCreate having reached
     * that point.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pausa string when this screen moves forward to P8, either from the right
     * arrow or when the countdown finishes.
     */
    String ejercicioNext;


    /**
     * Default preferences holding the "voz" and "pito" switches. Both are read with true as the
     * default, so voice and whistle stay on until false is stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 45. It gives the first timer its 45000 ms and is the
     * divisor base of the progress formula.
     */
    private int duration;

    /**
     * Checked by the timers on each tick. It is set by onStop and by the pause, info, share,
     * close, back and arrow actions, and it is cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and the dialog's exit button, and cleared by the continue button.
     * When it is true, onStop skips its resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was processed, starting at 0. The continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds the timer started most recently. The continue button cancels it before replacing it,
     * and onStop cancels it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by the next onStart, which
     * replays the continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Preference file opened with mode 0 that holds the subscription flags, kept apart from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    /**
     * Opens a new editor on each call, so each save below is its own commit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag by key. A key that was never saved reads as false, which sends the
     * ad branches below down the path that shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String nameOfItem) {
        return getPreferenceObject().getBoolean(nameOfItem, false);
    }
    public void saveSubscribeItemValueToPref(String nameOfItem, boolean value) {
        getPreferenceEditObject().putBoolean(nameOfItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //----------------------------------------- DIALOG INFO CLASES INICIO
        ImageView imageViewInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and sets isPaused before DialogInfoClases5Nivel3Entreno11 is created, so
        // the running timer cancels on its next tick. Resuming needs the continue button.
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno11 dialogInfoClases = new DialogInfoClases5Nivel3Entreno11(M7.this);


            }
        });
        //DIALOG INFO CLASES FIN -----------------------------------------

        //----------------------------------------- BASE DATOS INICIO ----------------------------------------
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // The GIF name is an asset path opened below. The video string is only passed on under the
        // "video" extra.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView cls = (ImageView) findViewById(R.id.image);
        cls.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be opened or read, the IOException is swallowed and the screen runs with no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies so the anonymous info listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView icon = (ImageView) findViewById(R.id.ejer7);
        icon.setImageResource(R.drawable.ic_tool_8);

        //BASE DATOS FIN---------------------------------------- --------------------------------------

        //INFO EJERCICIO INICIO-----------------------------------------
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the GIF and the countdown like the other actions, and
        // sends four extras under the keys titulo, desc, gif and video.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();//GIF STOP
                isPaused = true;//ONTIMER STOP

                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);//nombre ejercicio
                intent.putExtra("desc", desc);//descripcion ejer
                intent.putExtra("gif", gif2);//gif ejer
                intent.putExtra("video", video);//video ejer
                startActivity(intent);

            }
        });
        // INFO EJERCICIO FIN-----------------------------------------

        //------------------------------------------------- VARIABLES INICIO ----------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        //VARIABLES FIN-----------------------------------------

        //------------------------------------------------- ADMOB INICIO ----------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold, and the inner checks only set the same GONE state. Only when the monthly flag is
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }


        //----------------------------------------- BOTON CONTINUAR INICIO-----------------------------------------
        ImageView imageViewAcciones = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining. The flags are cleared first, then the old timer is cancelled
        // before being replaced, and a new one counting down from timeRemaining in 100 ms steps is
        // started.
        imageViewAcciones.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                 isCanceled = false;
                // Crear un nuevo contador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; only the starting
                // length differs.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si se ha pausado o cancelado el contador
                        if (isPaused || isCanceled) {
                            // A tick that sees either flag cancels its own timer and updates no
                            // view. A pause therefore takes effect within about one 100 ms
                            // interval.
                            this.cancel();
                        } else {
                            // Actualizar el contador y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0 through 100. With duration 45 the
                            // divisor is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante en la variable timeRemaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Iniciar el nuevo contador
                countDownTimer.start();

                // Aplicar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String orden = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(orden);
                }
            }
        });
        // BOTON CONTINUAR FIN-----------------------------------------



        //----------------------------------------- BOTON PAUSA INICIO-----------------------------------------
        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        // Pause does not cancel the timer itself; it only sets isPaused. timeRemaining keeps the
        // value from the last tick for the next continue.
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Aplicar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String orden = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(orden);
                }
                // Pausar el contador
                isPaused = true;


            }
        });
        // BOTON PAUSA FIN-----------------------------------------

        //----------------------------------------------BOTONES LEFT INICIO-------------------------------------
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        // Sets both flags so the running timer cancels on its next tick and onStop won't schedule
        // a resume. It then starts P7 with no transition animation and finishes this screen.
        imageViewLeft.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                // Aplicar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String orden = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;

                    // The phrase is the pausa string followed directly by this exercise's name,
                    // with no separator added here.
                    ttsManager.initQueue(orden+nombre);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // BOTONES LEFT FIN-----------------------------------------
        //----------------------------------------------BOTONES RIGHT INICIO-------------------------------------
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        // Mirrors the left arrow but goes to P8 and speaks the next exercise's name.
        imageViewRight.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                // Aplicar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String orden = getResources().getString(R.string.pausa);

                    String nambre2 = ejercicioNext;
                    ttsManager.initQueue(orden+nambre2);
                }


                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // BOTONES RIGHT FIN-----------------------------------------

        //----------------------------------------- DIALOG CERRAR A LOS DATOS INICIO-----------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // DialogCerrarRutina builds and shows its dialog inside its constructor. This listener
        // then freezes the GIF and pauses the countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        // DIALOG CERRAR A LOS DATOS FIN-----------------------------------------

        //----------------------------------------- LINK INICIO ----------------------------------------
        // Compartir aplicación
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before handing off to a system chooser with a plain-text share intent.
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Compartir aplicación fin

        //---------------------------------------- BARRA TIEMPO INICIO -------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //APLICAR VOZ
        ttsManager = new TTSManager();
        // The listeners fire only after onCreate returns, so setting up the manager here is early
        // enough for their voice branches.
        ttsManager.init(this);

        //BARRA TEMPORARIO
        //Countdown timer
        //Init Counter
        int mTime = duration * 1000;
        // 45 * 1000 gives 45000 ms for the first countdown, ticking every 100 ms and started at
        // once.
        countDownTimer = new CountDownTimer(mTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si se ha pausado o cancelado el contador
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Actualizar el contador y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante en la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //BARRA TEMPORARIO FIN ----------------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // The close listener loads a fresh ad each time one is dismissed, so a new one can be
        // ready for a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the exit button is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate. resumeOnStart
        // is false then, so the click is replayed only after an onStop that interrupted a running
        // countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue button reuses its logic: the flags are cleared, a new timer
            // starts from timeRemaining, and the continue cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. One the user already paused or
        // cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not call the superclass, so it never leaves directly. It opens the exit dialog
        // and pauses, and leaving goes through the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches its end. It clears the bar, plays the whistle and the
     * spoken cue according to the switches, then starts P8 with no animation and finishes this
     * activity.
     */
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso
        progressBar.setProgress(0);

        // Like "voz", the "pito" switch counts as on when it has never been stored.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        // Aplicar voz
        if (sharedPref.getBoolean("voz", true)) {
            String orden = getResources().getString(R.string.pausa);
            String nombre2 = ejercicioNext;
            ttsManager.initQueue(orden+nombre2);

        }

        //INTENT - Siguiente ejercicio
        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly flag is false. The listener set after loadAd has empty bodies,
     * so loading triggers nothing else here.
     */
    private void setUpBottomBanner() {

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

    /**
     * Builds and shows the exit dialog entirely in its constructor. As an inner class, its buttons
     * reach this activity's flags, interstitial and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window background, so only the custom layout shows.
            // Because the dialog is cancelable, back dismisses it and leaves the countdown paused.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            /*
             * Variables------------------------------------------------------------------
             */
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            /*
             * BUTTON Cerrar-----------------------------------------------------------------
             */
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                // Only dismisses the dialog; the countdown stays paused until the screen's
                // continue button is pressed.
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            /*
             * BUTTON Salir-----------------------------------------------------------------
             */
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Starts C5N3E11 first. The interstitial is shown only when the monthly flag
                    // is false.
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // Stops this screen's countdown at its next tick; then the dialog is dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            /*
             * BUTTON Continuar-----------------------------------------------------------------
             */
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Dismisses only, like the close icon, so the timer stays paused.
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The banner view is looked up even for subscribers, so it is resumed, paused and
        // destroyed whether or not an ad was requested.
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
    /**
     * Builds a request with the same test device as the banner. It is called once from onCreate
     * and again each time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
