/*
 * Runs a 60-second rest countdown before the next exercise screen, showing the upcoming exercise's
 * title, looping GIF and a shrinking progress bar. Pausing works through the shared isPaused and
 * isCanceled flags: each tick checks them and cancels its own timer, leaving the last running
 * value in timeRemaining, and the continue button builds a fresh timer from that value. When a
 * timer finishes it plays a whistle and speaks the exercise name (each if enabled in the default
 * preferences), then opens MainActivity11 and closes the task's earlier activities; the arrows
 * jump straight to MainActivity10 or MainActivity11. onStop pauses a countdown that is still
 * running and onStart resumes it with a simulated continue click. A bottom banner loads unless the
 * stored monthly subscription flag is set, and its lifecycle follows the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" key that gates the whistle and the "voz" key
     * that gates speech, each treated as true when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it is also the base of the progress divisor, so it must stay
     * nonzero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that halts or leaves the countdown; running timers see it on their next
     * tick and cancel themselves, so a pause takes effect within one interval rather than
     * instantly.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned; unlike a plain pause, onStop never arranges a resume for
     * it, and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it stays 0 until the first such tick and is
     * the start value of each resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the private (mode 0) file holding the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so the left and right arrows announce the same
        // words.
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        // Asset name and video id are passed to the detail screen by the info button; the GIF is
        // also played below.
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        //Recibo titulo
        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the view takes raw bytes; if opening or
            // reading fails the exception is swallowed and the screen runs with no animation.
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ondulado = (ImageView) findViewById(R.id.ejer11);
        ondulado.setImageResource(R.drawable.ic_ejercicios);
        ondulado.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout bInfo = (LinearLayout) findViewById(R.id.info);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false and
                // the countdown is still paused after returning from the detail screen.
                isPaused = true;

                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*<----------------------------------Banners------------------------------------->>*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //If user not subscribed, show banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides the outcome: when it is false the banner loads
            // whatever the other two flags hold, and when it is true the banner is hidden.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        /*<----------------------------------Banners------------------------------------->>*/

        //Texto preparate
        final TextView txtPreparate = (TextView) findViewById(R.id.textPausa);
        txtPreparate.setText(R.string.preparate);

        // Cargar los datos de configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest time in seconds, parsed from a string; 60 gives millisInFuture 60000 below.
        String tiempo = "60";
        duration = Integer.parseInt(tiempo);

        /**<----------------------------------Count down------------------------------------->**/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotar barra
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int before widening to long, which is ample for 60.
        long millisInFuture = duration * 1000;
        // Ticks arrive ten times a second but the label only changes once per second, because it
        // shows truncated whole seconds.
        final long countDownInterval = 100; //Limitar frecuencia de actualizacion del contador

        //Abrir informacion de proxima actividad
        ImageView infoRutinas = (ImageView) findViewById(R.id.buttonInfoClases);
        infoRutinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before the info dialog is created, and nothing here
                // resumes it when that dialog closes, so continue must be pressed.
                new DialogInfoClase9Entreno4(Pause_11.this);
            }
        });

        //Pausar contador si se abre info
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are read on each tick instead of canceling at the click, so the first
                // tick after a pause stops this timer and leaves timeRemaining at its last running
                // value.
                if(isPaused || isCanceled){
                    //Cancela el timer actual
                    cancel();
                }
                else{
                    // Integer division truncates: 59950 ms shows 59, and anything under 1000 ms
                    // shows 0 before finishing.
                    String formatRemaining =  String.valueOf(millisUntilFinished/1000);//Segundos restantes
                    textView.setText(formatRemaining);

                    // Scales remaining time to hundredths of the full rest: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progreso = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progreso);

                    //Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    // Announces the upcoming exercise as the screen changes.
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);//Actividad a abrir
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Because the earlier activities are closed, pressing back on the next screen
                // cannot return to this rest screen.
                finishAffinity();//cierra todas las actividades anteriores
            }
        }.start();

        /**<----------------------------------Botones------------------------------------->**/

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dialogo
                new DialogCerrarRutina(Pause_11.this);

                // The pause is set after the dialog is created; dismissing the dialog does not
                // resume the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is paused before the share chooser opens and stays paused on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView bContinuar = (ImageView) findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                // Clearing both flags is what lets the new timer's ticks run; the old timer is
                // canceled first so two timers never drive the display at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before canceling; if no running tick has happened yet this is 0.
                long resumeTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but counting from the remaining
                // time, while duration still sets the progress scale, so resuming at 30000 ms
                // continues at 50, not 100.
                countDownTimer = new CountDownTimer(resumeTime, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            //Cancela el timer actual
                            cancel();
                        }
                        else{
                            String formatRemaining =  String.valueOf(millisUntilFinished/1000);//Segundos restantes
                            textView.setText(formatRemaining);

                            int progreso = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progreso);

                            //Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();//cierra todas las actividades anteriores
                    }
                }.start();
            }
        });


        ImageView bPausa = (ImageView) findViewById(R.id.pausa);
        bPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the running timer stops on its next tick and the shown
                // seconds stay frozen.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView bLeft = (ImageView) findViewById(R.id.left);
        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled too makes the countdown's next tick cancel it, and keeps
                // onStop from marking it for resuming while this screen closes.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so the earlier activities in the task remain.
                finish();
            }
        });

        ImageView bRight = (ImageView) findViewById(R.id.right);
        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Same target as the timer's finish, but without the whistle and closing only this
                // activity.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from another screen restarts the animation; a countdown paused by onStop
        // resumes, but one the user paused stays paused until continue is pressed.
        gifImageView.startAnimation();
        // performClick runs the continue listener in full, including its spoken prompt when voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; resumeOnStart records that so onStart can
        // restart it from timeRemaining.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels now rather than relying on the next tick's flag check.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving; the countdown is paused and dismissing
        // the dialog does not resume it.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**<----------------------------------Cuadro dialogo 1------------------------------------->**/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog on construction, and the caller keeps no reference; the
         * close and continue buttons only dismiss it, leaving the activity's pause flags as they
         * were.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable set, tapping outside or pressing back also dismisses it, with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // isCanceled is set before finish so the following onStop does not mark the
                    // countdown for resuming.
                    isCanceled = true;

                    //Cerrar actividad
                    finish();

                    //Abrir actividad principal
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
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

    /**<----------------------------------Banners------------------------------------->>*/
    private void setUpBottomBanner(){
        // Registers a test device id on the request; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        // The banner is resumed, paused and destroyed along with the activity; the null checks
        // cover a layout where findViewById found no banner.
        super.onResume();
        if(mBottomBanner != null){

            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){

            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){

            mBottomBanner.destroy();
        }
    }
}
