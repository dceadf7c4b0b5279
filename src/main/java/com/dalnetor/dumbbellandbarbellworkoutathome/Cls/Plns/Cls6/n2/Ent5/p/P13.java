/*
 * Runs one timed exercise screen: it shows an exercise title and an animated gif read from assets,
 * counts down 60 seconds with a number and a progress bar, then opens M13. Pausing works through
 * two shared flags, isPaused and isCanceled. Each timer tick checks them and, if either is set,
 * cancels its own timer. The remaining milliseconds saved by the last good tick let the continue
 * button start a fresh timer. onStop pauses a running countdown and onStart resumes only that
 * case, while voice and whistle cues follow the "voz" and "pito" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all state for one countdown screen; the flags and timeRemaining below are shared by the
 * timer callbacks, the button handlers and the lifecycle methods, all running on the UI thread.
 */
public class P13 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    TextView titulo, textoPausa;
    ImageView buttonInfoClases, buttonClose, buttonCerrar, buttonShare, pausa, right, continuar, left;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, share, close and back handlers; the running timer reads it on its
     * next tick and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left; like isPaused it stops the timer at its next tick, and the
     * continue handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler starts its new
     * timer from this value, and it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    LinearLayout info;
    ImageView image, ejer13;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    Button buttonSalir, buttonContinuar;

    //CON ESTO SE GUARDAN LOS PREF// INICIO
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the PREF_FILE store in private mode (0) and returns a new editor; nothing is written
     * until the caller commits.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        SharedPreferences.Editor editor=pref.edit();
        return editor;

    }
    private SharedPreferences getPreferenceObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref;
    }
    /**
     * A key that was never stored reads as false, so without saved flags the screen behaves as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        boolean value= getPreferenceObject().getBoolean(item,false);
        return value;
    }
    public  void  saveSubscribeItemValueToPref(String item,boolean value) {
        // commit writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    //FIN


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(P13.this)
                ;
            }

        });


        // Exercise length in seconds; it becomes a 60000 ms countdown below.
        final int duracionEjercicio=60;

        ejercicio0Name = getResources().getString(R.string.z55);  //55
        ejercicioName = getResources().getString(R.string.z49);   //49
        ejercicioDesc = getResources().getString(R.string.Desc_z49); //49
        ejercicioGif = "z49.gif"; //49
        ejercicioVideo = "P7nsub4t6AE"; //49

        // Final copies let the anonymous info listener capture these values.
        final String tituloEjercicio= ejercicioName;
        final String desc=ejercicioDesc;
        final String name_gif=ejercicioGif;
        final String name_video=ejercicioVideo;

        titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif is read into memory; if the asset cannot be opened the IOException is
            // ignored and the view stays empty while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource((R.drawable.ic_ejercicios));;
        ejer13.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        image = (ImageView) findViewById(R.id.image);
        image.setImageResource((R.drawable.clases_06));

        info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen also pauses the countdown, which stays paused until
                // continue is tapped.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo",tituloEjercicio);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",name_gif);
                intent.putExtra("video",name_video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when all three read false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {   mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
        {mBottomBanner.setVisibility(View.GONE);}

        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {mBottomBanner.setVisibility(View.GONE);}
        else{ setUpBottomBanner();}

        textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);


        // "voz" and "pito" come from the default preferences, a different store from PREF_FILE,
        // which holds the subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Round-trips 60 through a String, so duration is simply 60.
        duration = Integer.parseInt(String.valueOf(duracionEjercicio));

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the int product is widened to long after multiplying.
        final long totalTime=duration*1000;

        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 29950 ms left shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0..100: duration * 10 is 600, so 30000 ms left gives
                    // 50 and 60000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside its own tick once a flag is set;
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the setting was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }
                progressBar.setProgress(0);

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M13 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();



        //BOTON CERRAR//
         buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor; the countdown stops at its
                // next tick.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //BOTON SHARE//
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the share chooser closes, until continue is
                // tapped.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String data = ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //BOTON CONTINUAR//
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // When the voice setting is on, resuming is announced with the sn_weiter string.
                if (sharedPref.getBoolean("voz", true)) {
                    String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text); }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                // A new timer is started from the saved remaining time. The earlier one is
                // cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled against the full 60 s, so with 24000 ms
                            // left the bar resumes at 40, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {


                        // Like the first timer, this finish handler announces and whistles as the
                        // "voz" and "pito" settings say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //BOTON PAUSAR//
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, and timeRemaining
                // keeps the value from the tick before.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); }
            }
        });



        //BOTON LEFT//
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well makes the old timer stop at its next tick instead of
                // reaching onFinish after this screen is gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is announced before M12 opens.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text); }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //BOTON RIGTH
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }







    //DIALOGO CERRAR///
    private class DialogCerrarRutina {
        /**
         * Builds and shows the close dialog in one step; callers only construct it and keep no
         * reference.
         */
        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialogCerrarRutina = new Dialog(contexto);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            // A ColorDrawable of color 0 is fully transparent, so only the layout's own background
            // shows.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            // The dialog's views are kept in activity fields, which each new dialog overwrites.
            buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Dismissing leaves isPaused set, so the countdown stays paused until continue
                    // is tapped.
                    dialogCerrarRutina.dismiss();
                 }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // isCanceled stops the timer at its next tick, so it cannot finish and open
                    // M13 after the user has left.
                    isCanceled = true;
                    finish();
                    // Starts Clase6Nivel2Entreno5 from the application context.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                 }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialogCerrarRutina.dismiss();
                 }
            });

            dialogCerrarRutina.show();
        }
    }

@Override
    protected void onStart(){
    super.onStart();
    // The animation is restarted here. A countdown paused by onStop resumes; one the user paused
    // stays paused until the continue button is tapped.
    gifImageView.startAnimation();

    if (resumeOnStart) {
        resumeOnStart = false;
        // Reuses the continue handler, which clears both flags, restarts from timeRemaining and
        // may speak the resume phrase.
        findViewById(R.id.continuar).performClick();
    }
}

    @Override
    protected void onStop(){
    super.onStop();
    // Only a running countdown is interrupted; one the user paused is left paused.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        // Cancels at once instead of waiting for the next tick to see isPaused.
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();

 }

 @Override
 public void onBackPressed () {
    // super is not called, so back never leaves the screen directly; it opens the same close
    // dialog as the close button.
    new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
    }


 //SUBS  CONTROL//
private void setUpBottomBanner() {
    // The id from DEVICE_ID is registered as a test device on the request.
    AdRequest request = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mBottomBanner.loadAd(request);
    // Both listener callbacks are empty, so loading and closing the ad change nothing on this
    // screen.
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // with the screen.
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

}
