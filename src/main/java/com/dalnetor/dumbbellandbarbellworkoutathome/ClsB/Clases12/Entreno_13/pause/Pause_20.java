/*
 * Runs a timed rest screen before an exercise. It shows the exercise title, a GIF read from
 * assets, and a 60-second countdown with a progress bar, then opens MainActivity20 when time runs
 * out. All timing goes through one CountDownTimer field and the shared isPaused, isCanceled and
 * timeRemaining fields. The pause, info, share and close actions set isPaused and stop the GIF,
 * and the continue button replaces the timer with a new one started from timeRemaining. onStop and
 * onStart reuse the continue button to suspend and resume a running timer, while the left, right
 * and exit actions set isCanceled and leave the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Shows whole seconds left and is rewritten on each running tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Default preferences, read only for the "pito" whistle and "voz" voice switches, both treated
     * as on when never set. This is a separate store from PREF_FILE.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Timer length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    /**
     * Set by every action that interrupts the timer and checked on each tick, so a running timer
     * stops itself instead of being cancelled at the click.
     */
    private boolean isPaused =false;
    /**
     * Marks a timer that must stay stopped because the screen is being left. Only the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, and the point the continue button restarts
     * from. It starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes what the lifecycle paused
     * but never a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Private preferences file holding the subscription booleans, keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is opened through the application context, so it
     * holds no reference to this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so the user counts as unsubscribed until true is
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean iapKey){
        getPreferenceEditObject().putBoolean(key, iapKey).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would rerun onCreate
        // and start a fresh full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The left button announces this name; here it comes from the same string resource as the
        // current exercise.
        ejercicio0Name = getResources().getString(R.string.barra_m8_5);

        ejercicioName = getResources().getString(R.string.barra_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_5);

        //Gif animado -  Nombre de Imagen
        ejercicioGif = "barra_m8_5.gif";

        ejercicioVideo = "1mcKbZd7SlA";

        //Titulo del Ejercicio
        TextView invisibleTextViewTitulo =findViewById(R.id.titulo);
        invisibleTextViewTitulo.setText(ejercicioName);

        //GifImageView
        gifImageView  =findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into a byte array because the GIF view takes bytes. On a
            // read error the view stays blank and the rest of the screen still loads.
            final InputStream inputStream =getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //poner trabajo ejer20
        ImageView ejer20Pause = findViewById(R.id.ejer20);
        ejer20Pause.setImageResource(R.drawable.ic_ejercicios);
        // Poner mi color
        int myColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN paints the red colour only over the icon's opaque pixels, so the icon keeps its
        // shape.
        ejer20Pause.setColorFilter(myColor, PorterDuff.Mode.SRC_IN);

        //Poner imagen rutina
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies that the info listener below captures for its intent extras.
        final String titulo =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout Informacion =findViewById(R.id.info);
        Informacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true when this activity stops, onStop does not mark
                // the timer for auto-resume, so on return the user must tap continue.
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Hide the Bottom Banner for subscribers, otherwise load it
        mBottomBanner =findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again. When it is false an ad is requested whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else setUpBottomBanner();

        TextView textPausa =findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref =PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60 seconds, which gives 60 * 1000 = 60000 ms for the timer below.
        duration = Integer.parseInt("60");


        progressBar =findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView =findViewById(R.id.timer);

        // Initialised before any timer exists, since the finish callbacks and buttons speak
        // through it.
        ttsManager =new TTSManager();
        ttsManager.init(this);

        //tiempo de clase

        long milliseconds = duration *1000;

        ImageView informacionClases =findViewById(R.id.buttonInfoClases);
        informacionClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_20.this);
            }
        });

        // Ticks every 100 ms. Progress is millisUntilFinished / (duration * 10); with 60 s, 45000
        // ms left gives 45000 / 600 = 75, so the bar runs from 100 down to 0 like a percentage.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, navigation and exit just set these flags, and the running timer cancels
                // itself on its next tick, at most 100 ms later. The last running value stays in
                // timeRemaining.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each play only when their switch is on,
                // defaulting to on.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back from the next screen does not return here.
                Intent intentMia = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intentMia);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView pcerrar =findViewById(R.id.buttonClose);
        pcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers only exit or dismiss. Dismissing leaves isPaused set, so the
                // timer stays stopped until continue is tapped.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView pshare =findViewById(R.id.buttonShare);
        pshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, so the countdown does not expire while the chooser is
                // open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar: reanudar el temporizador con el tiempo restante
        ImageView pcontinuar =findViewById(R.id.continuar);
        pcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String sw = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sw);
                }
                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's ticks update the views. Any old timer
                // is cancelled first, so two timers never write the same views.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last running tick, not the full duration; if no tick has
                // recorded yet, this is 0.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intentMia = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intentMia);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pPausa =findViewById(R.id.pausa);
        pPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer sees it on its next tick and
                // cancels itself, leaving timeRemaining as the resume point.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        //Moverse entre los ejercicios
        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer and keeps onStop, which runs as this
                // screen leaves, from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intentMia = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intentMia);
                overridePendingTransition(0, 0);

                // finish() removes this screen, so back from MainActivity19 does not land on it.
                finish();
            }
        });

        //Moverse entre los ejercicios
        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Right jumps straight to MainActivity20, the same screen the timer opens on
                // finishing, without waiting for the countdown.
                Intent intentMia = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intentMia);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, which also speaks its prompt when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is suspended; one paused by the user or cancelled by navigation is
        // left as it is. Cancelling directly stops it at once rather than on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //cancelar temporizador cuando retroceda
    @Override
    public void onBackPressed() {
        // Back never leaves directly. Like the close button, it pauses and opens the close dialog.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Each request built here registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Lifecycle Methods for banner
    public void onResume() {
        super.onResume();
        // The null checks guard a layout without the banner. Otherwise the ad view is resumed,
        // paused and destroyed along with the activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Builds and shows the dialog entirely in its constructor, and callers discard the instance.
     * As an inner class, its buttons act on this activity's isCanceled flag and finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close and continue
            // buttons do, leaving the timer paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button   buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button   buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer stopped and stops onStop from scheduling a
                    // resume. The screen then finishes and Clase12ActivityEntreno13 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));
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
}
