/*
 * Shows a 60-second "get ready" countdown for one exercise, with its animated GIF, its title, an
 * optional ad banner and controls to pause, resume, skip or quit. onCreate loads the exercise
 * strings and the GIF asset, hides or loads the banner from saved subscription flags, and starts a
 * timer whose ticks update the text and progress bar. The click handlers, the timers and
 * onStop/onStart share the isPaused, isCanceled, timeRemaining and resumeOnStart fields. A timer
 * halts itself on its next tick once either flag is set, and resuming builds a new timer from
 * timeRemaining. When the countdown ends, the screen opens MainActivity24.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state lives in fields rather than locals because anonymous listeners, two
 * generations of timers and the lifecycle callbacks all read and write it.
 */
public class Pause_24 extends AppCompatActivity {

    //************** START Purchase Subscribe **************//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the subscription flags are read from the PREF_FILE
        // store, not from the default preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing subscription record counts as not
     * subscribed and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //************** END Purchase Subscribe **************//

    //------ START ADS ASMobile --------//
    private AdView mBottomBanner;

    //--- START Test Devices --//
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //--- END Test Devices ----//

    private SharedPreferences sharedPref;
    /**
     * Set once in onCreate; ejercicio0Name and ejercicioName are both read from the same string
     * resource.
     */
    String ejercicioGif, ejercicioName, ejercicioVideo, ejercicioDesc, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is halted by pause, info, close, share, back or onStop; every tick
     * checks it and stops the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so no tick continues and onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * The millisecond value of the last tick that ran, which is the point the continuar handler
     * restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.barra_m3_22);
        ejercicioName=getResources().getString(R.string.barra_m3_22);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m3_22);
        ejercicioGif="barra_m3_22.gif";
        ejercicioVideo="KAyAw02knWM";
        // The final copies are captured by the info listener and sent as extras to DetailActCls.
        final String titu =ejercicioName;
        final String des= ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;


        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        //-------- START GIF --------
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // load GIF bytes into the view
            byte[] byteArray = IOUtils.toByteArray(ims);
            // If the asset fails to open or read, the empty catch skips these lines, so the view
            // shows nothing and the countdown still runs.
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {}
        //-------- END GIF --------

        ImageView circulo=(ImageView) findViewById(R.id.ejer24);
        circulo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its shape.
        circulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image=(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //------------- SHOW INFO EJERCICIO ---------//
        LinearLayout info =(LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first; onStop then finds isPaused already true, so the
        // countdown does not resume on return until continuar is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent siguiente = new Intent(Pause_24.this, DetailActCls.class);
                siguiente.putExtra("titulo", titu);
                siguiente.putExtra("desc", des);
                siguiente.putExtra("gif", g);
                siguiente.putExtra("video",v);
                startActivity(siguiente);
            }
        });

        //-------------- ADS ----------//

        //------- START ADS ASMobile ---------//

        //Find the BottomBanner in the layout file which is set with the adUnit property
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Check Pin Subscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Any one of the three subscription flags hides the banner without requesting an ad.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);


        //----------- CONTADORES --------//
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it is also the divisor base in the progress formula.
        this.duration = Integer.parseInt("60");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it drains from the opposite side as
        // progress falls.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        //------------ TTS ---------------//
        // TTSManager initialization
        ttsManager = new TTSManager();
        // TTS is started here so it is ready for spoken cues at pause, resume, skip and finish.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms of countdown.
        long timeLength = duration * 1000;

        //------------- SHOW INFO EJERCICIO ---------//
        ImageView info2 =(ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses the same way as the info panel; nothing in the dialog restarts the timer.
                new DialogInfoClase9Entreno13(Pause_24.this);
            }
        });

        //----------- COUNTDOWN TIMER ---------//
        countDownTimer = new CountDownTimer(timeLength, 100) { // adjust the milli seconds here
            // Called about every 100 ms, the interval passed above, so the bar moves ten times a
            // second.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59 and the last partial second
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 = 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0;
                    // the bar runs from 100 down to 0 over the full countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once either flag is set, the first tick afterwards stops this timer, and
                    // timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }

            public void onFinish() {

                //-------añadir sonido fin ----------//
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" preference defaults to true, so the whistle plays unless it has
                    // been turned off.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //------------ TTS ------------//
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2=ejercicioName;
                    // Announces the next exercise's name as the countdown hands over to it.
                    ttsManager.initQueue(ejercicioName2);
                }

                progressBar.setProgress(0);

                //------- SIGUIENTE ------//
                Intent siguiente = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so going
                // back from MainActivity24 cannot return to this pause screen; the left and right
                // buttons call only finish().
                finishAffinity();
            }
        }.start();

        //------------ CONTADORES --------------//

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        //click Close
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows it, so the reference is not used
                // again.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //click compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the app that receives the plain-text share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //------------- BOTONES ----------//

        //boton continuar
        ImageView buttonMain = (ImageView) findViewById(R.id.continuar);
        buttonMain.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                //------------ TTS ---------------//
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiterVoz=getResources().getString(R.string.sn_weiter);
                    // Speaks the resume phrase before the countdown restarts.
                    ttsManager.initQueue(textWeiterVoz);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;


                // Captures the saved time before the new timer's ticks start overwriting
                // timeRemaining.
                long timeRemaining2=timeRemaining;
                // Resuming cancels the paused timer and starts a new one from the saved time rather
                // than restarting the old one.
                if (countDownTimer != null) {
                    // Stopping the old timer ensures two timers never run at once, writing
                    // timeRemaining and each opening MainActivity24 at the end.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) { // adjust the milli seconds here
                    public void onTick(long millisUntilFinished2) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished2 / 1000);
                            // duration is unchanged, so the bar resumes where it stopped; for
                            // example, 30000 ms left still gives 50.
                            int progress = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished2;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        //------------ TTS ------------//
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName2=ejercicioName;
                            // Same finishing steps as the first timer: whistle, spoken name, empty
                            // bar, then MainActivity24.
                            ttsManager.initQueue(ejercicioName2);
                        }

                        progressBar.setProgress(0);

                        //------- SIGUIENTE ------//
                        Intent siguiente = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //boton pausar

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is all that pausing does; the running timer stops at its next
                // tick within about 100 ms.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String PausaVoz=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PausaVoz);
                }

            }
        });


        //boton anterior

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Both flags are set so the timer stops and onStop does not arm an automatic
                // resume while the previous exercise opens.
                isCanceled=true;

                //------------ TTS ---------------//
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, which holds the same string resource as
                    // ejercicioName.
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent siguiente = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // Only this activity closes, so the rest of the back stack stays in place.
                finish();
            }
        });

        //boton siguiente

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Skipping stops this countdown the same way as the left button, then opens
                // MainActivity24 at once.
                isCanceled=true;

                //------------ TTS ---------------//
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2=ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }

                Intent siguiente = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first launch too, where resumeOnStart is still false, so only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an automatic resume also speaks the resume phrase
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is remembered; one the user had already paused stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Stops the timer at once instead of waiting for a tick that may not arrive while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen; it pauses and asks for confirmation in the dialog.
        DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //------------ START CUADRO DE DIALOGO CERRAR RUTINA ------------------//

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog closes on back or an outside tap, leaving the countdown paused.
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
                    // Setting isCanceled before finish() stops onStop from arming a resume, and
                    // any remaining tick stops the timer.
                    isCanceled = true;
                    finish();

                    // Quitting returns to the Clase12ActivityEntreno6 screen.
                    Intent siguiente = new Intent(getApplicationContext(), Clase12ActivityEntreno6.class);
                    startActivity(siguiente);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog; the countdown starts again only through
                    // the continuar button.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    //------------ END CUADRO DE DIALOGO ------------------//


    //------------- START ASMobile ---------------------------//
    private void setUpBottomBanner() {

        // Add Test Devices
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //------------- END ASMobile ---------------------------//


    // ---- START Activity.onResume/onPause/onDestroy of AdView --- //
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            // The lifecycle calls are forwarded to the AdView so it can pause, resume and release
            // its resources with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
        {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    // ---- END Activity.onResume/onPause/onDestroy of AdView ---//
}
