/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's name and
 * animated GIF, links to its description, and opens the MainActivity23 workout screen when the
 * count reaches zero. One CountDownTimer at a time drives the seconds text and the progress bar.
 * The pause, info, share and close actions set isPaused instead of cancelling the timer, and the
 * running timer cancels itself on its next tick; the continue action then builds a fresh timer
 * from timeRemaining. onStop and onStart use the same flags to freeze the countdown while the
 * screen is hidden and restart it through the continue button, while subscription flags in the
 * PREF_FILE preferences decide whether the bottom banner ad is loaded.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Rest length in seconds, fixed at 60 in onCreate. It is also the divisor that scales
     * remaining milliseconds to progress, so a full 60000 ms countdown maps to 100.
     */
    private int duration;
  private GifImageView gifImageView;

    String ejercicioName ,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the countdown; the timer does not stop at once but
     * cancels itself on the next tick that sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous or next exercise, or exit), so a running timer
     * stops and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded while the countdown was running; continue restarts from
     * this value, that is from the last tick before the pause.
     */
    private  long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop froze a running countdown, so onStart resumes it; a countdown the user
     * paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
  String ejercicio0Name;
    /**
     * Name of the preferences file that holds subscription flags, separate from the default shared
     * preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE="MyPrfDB";
    //ADMOB
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //ADMOB
    //IN APP
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key , boolean value){
        // commit writes synchronously and returns only after the value has been stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //IN APP
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //---------------------------------NOMBRE ANTERIOR EJERCICIO ************--------------------------                ------------
        ejercicio0Name=getResources().getString(R.string.barra_m8_2);
        //---------------------------------NOMBRE ANTERIOR EJERCICIO ************--------------------------
        //---------------------------------NOMBRE EJERCICIO ************--------------------------               ------------
        ejercicioName = getResources().getString(R.string.barra_m8_2);
        TextView txt_titulo = (TextView) findViewById(R.id.titulo);
        txt_titulo.setText(ejercicioName);
        //---------------------------------DESCRIPCION EJERCICIO ************--------------------------                ------------
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        // Asset file name, loaded below and also passed as the "gif" extra to DetailActCls.
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";

      gifImageView =  findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into a byte array because GifImageView takes bytes; on IOException
        // the view stays without animation and the screen carries on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        ImageView salto =(ImageView)findViewById(R.id.ejer23);
        salto.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its opaque pixels with colorRojo.
        salto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_09);

        // Final local copies captured by the listeners and timers below; they keep the values from
        // this point even if the fields are reassigned later.
        final String ejercicioFinalName = ejercicioName;
        final String ejercicioFinalDesc = ejercicioDesc;
        final String ejercicioFinalGif = ejercicioGif;
        final String ejercicioFinalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so onStop does not set
        // resumeOnStart and the rest stays paused until continue is pressed on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", ejercicioFinalName);
                i.putExtra("desc", ejercicioFinalDesc);
                i.putExtra("gif", ejercicioFinalGif);
                i.putExtra("video", ejercicioFinalVideo);
                startActivity(i);
            }
        });
        //---------------------------------DESCRIPCION EJERCICIO ************--------------------------                ------------
        //---------------------------------ADMOB ************--------------------------                ------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and loaded otherwise, whatever
        // the biyearly and yearly flags hold.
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

        //---------------------------------ADMOB END ************--------------------------                ------------
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences: "pito" turns the whistle on and "voz" turns speech on, and both
        // default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

      String tiempoPause= "60";

        duration = Integer.parseInt(tiempoPause);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

      // TTS object
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and then widened to long.
        final long millisInFuture = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
              gifImageView.stopAnimation();
                isPaused = true;
              // Constructing the dialog shows it; the countdown is already paused.
              new DialogInfoClase9Entreno5(Pause_23.this);
            }
        });

        // Ticks every 100 ms. At 45300 ms left, the text shows 45 and the progress is 45300 / 600
        // = 75.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is what actually stops a paused or cancelled
                    // countdown; the text and bar keep their last values.
                    this.cancel();
                }
            }

            // Plays the whistle and speaks the next exercise's name, each only if its setting is
            // on, then empties the bar and opens the workout screen.
            public void onFinish() {
                // Whistle sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioFinalName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                Intent i1 = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity23.class);
                startActivity(i1);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from the workout screen does not return to the rest screen.
                finishAffinity();

            }
        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);

        salir.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // The countdown pauses even if the dialog is only dismissed; the user must press
                // continue to resume.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //  SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Capture button clicks
        share.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
              gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the rest from running out while sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //  SHARE END

//-----------------------------CONTINUAR ------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Speaks sn_weiter if voice is on, restarts the GIF and clears both flags before a
                // new timer is built.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
              gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                long remainingMillis = timeRemaining;
                // The old timer is cancelled before being replaced, so two timers never update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // duration is unchanged, so progress stays on the 60-second scale: resuming at
                // 30000 ms gives 30000 / 600 = 50.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same end-of-rest sequence as the first timer.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioFinalName;
                              ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i1 = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity23.class);
                        startActivity(i1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });
//---------------------- END  CONTINUAR -------------------
        //-----------------------------PAUSA  ------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
              gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick and timeRemaining holds the
                // value continue resumes from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }

        });
        //---------------------- END  PAUSA  -------------------

        //--------------EJERCICIO ANTERIOR------------------
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // isCanceled stops the timer and keeps onStop from scheduling a resume. finish,
                // not finishAffinity, closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                Intent i2 = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity22.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //--------------EJERCICIO SIGUIENTE------------------
        continuar = (ImageView) findViewById(R.id.right);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same workout screen that the finished countdown would
                // open.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioFinalName;
                    ttsManager.initQueue(text);

                }
                Intent i3 = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity23.class);
                startActivity(i3);
                overridePendingTransition(0, 0);
                finish();
            }

        });



    }

    @Override
    protected void onStart() {
        super.onStart();
      // The GIF restarts on every onStart, even if the countdown stays paused.
      gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which also speaks sn_weiter when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than on its next tick, because the
            // activity is stopping.
            countDownTimer.cancel();
        }
      gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses the countdown
        // and asks through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-------------SALIR----------------------------------
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; callers do not keep the instance.
         */
        private DialogCerrarRutina(Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A cancelable dialog can be dismissed with back or an outside touch, which leaves the
        // countdown paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Only closes the dialog; the countdown stays paused until continue is pressed.
                dialog.dismiss();

            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // isCanceled keeps onStop from scheduling a resume while this screen finishes and
                // the Clase12ActivityEntreno13 screen opens.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno13.class);                startActivity(intent);

            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Like the close icon, this only dismisses; resuming the timer still needs the
                // continue button.
                dialog.dismiss();

            }
        });

        // Show dialog
        dialog.show();

    }

}

    //--------------SALIR END----------------------------------





    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading the banner.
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
    public  void onResume(){
        super.onResume();
        // The banner is only assigned in onCreate; each lifecycle call is forwarded so the ad
        // pauses, resumes and is released with the activity.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public  void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
    //ADMOB END

}
