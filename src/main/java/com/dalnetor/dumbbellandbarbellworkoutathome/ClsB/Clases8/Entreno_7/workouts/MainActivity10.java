/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF loaded
 * from assets and a 35-second countdown with a shrinking progress bar, then opens the Pause_11
 * screen when time runs out. The flags isPaused and isCanceled are shared by every button handler,
 * both timer instances and the lifecycle callbacks. Handlers set these flags, and the next timer
 * tick cancels itself when either is true, with timeRemaining keeping the last remaining time. The
 * continue button builds a fresh timer from that remaining time, and onStop/onStart reuse this
 * path to resume after the screen comes back to the foreground. Spoken cues and a whistle depend
 * on the "voz" and "pito" preferences, and the ad banner depends on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Whole seconds; set once in onCreate and also used as the divisor base when computing the
     * progress value.
     */
    private int duration; //duracion en segundos
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the private preference file holding subscription flags; it is separate from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // Returns false when the key was never stored, so an unknown subscription state counts as
        // not subscribed and ads are shown.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    private AdView mBottomBanner; //anuncio

    /**
     * isPaused stops the running timer at its next tick and is cleared again by the continue
     * button; isCanceled is set when leaving the screen so no later tick updates the views.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only timers that the
     * system interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Datos ejercicio
        ejercicioName= this.getResources().getString(R.string.man_m2_4);
        ejercicioDesc= this.getResources().getString(R.string.Desc_man_m2_4);
        // Asset file name read below with IOUtils; this name, the video id and the texts are
        // passed unchanged to the detail screen.
        ejercicioGif= "man_m2_4.gif";
        ejercicioVideo= "7dN7GGlBHP4";
        ejercicioNext= this.getResources().getString(R.string.man_m2_4);

        //Imagenes portada
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //titulo
        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        //ejercicio repes
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole asset is loaded into memory before the view animates it; if opening or
            // reading fails, the exception is swallowed, the view stays empty and the countdown
            // still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif si no se puede leer el archivo
        }

        //Detalles repes
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer10);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoRutina = findViewById(R.id.info);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false and
                // the countdown remains stopped after returning from the detail screen; the user
                // resumes it with the continue button.
                isPaused=true;
                Intent n = new Intent(MainActivity10.this, DetailActCls.class);
                n.putExtra("titulo", titu);
                n.putExtra("desc", des);
                n.putExtra("gif", gifFile);
                n.putExtra("video", videoId);
                startActivity(n);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which becomes a 35000 ms starting time further down.
        duration = Integer.parseInt("35");

        ImageView infoRepes = findViewById(R.id.buttonInfoClases);
        infoRepes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Constructing the dialog shows it; the countdown pauses and does not restart when
                // the dialog closes.
                new DialogInfoGiantSet(MainActivity10.this);
            }
        });

        //anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold, and an ad is requested only when it is false; the nested checks only set
        // GONE again.
        boolean isSubscribedMonthly=getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribedMonthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiyearly= getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedYearly= getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribedYearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // The timer restarts from the saved value, not the full duration: paused with
                // 12400 ms left, the new timer starts at 12400 and the label shows 12.
                long tiempoRestante=timeRemaining;
                // The old timer is cancelled first so that two timers never tick against the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to a value from 0 to 100: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50, and 349
                            // truncates to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }else{
                            // A paused or canceled timer stops itself here without saving this
                            // tick's value, so timeRemaining keeps the previous tick's value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by the time this runs.
                    ttsManager.initQueue(sound);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
                // Only the flag changes here; the timer cancels itself on its next tick.
                isPaused=true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Both flags are set before leaving so that the next tick of the old timer cancels
                // it instead of updating views.
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the "pausa" string followed by the exercise name; the voice setting
                    // counts as on when it was never stored.
                    String sound = MainActivity10.this.getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(sound);
                }
                Intent Next = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(Next);
                // Passing zero for both animations makes the switch to the pause screen instant,
                // and finish removes this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicioNext, which onCreate loads from the same string resource
                    // as the title.
                    String sound = MainActivity10.this.getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(sound);
                }
                Intent Next = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(Next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirm-exit dialog and pauses; choosing to stay leaves the countdown
                // paused until the continue button is pressed.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a fixed text message through the system chooser while the countdown stays
                // paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Encontrar vistas
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as the progress value drops it drains toward
        // the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //sonido
        ttsManager = new TTSManager();
        // Created before the first timer starts, because onCountdownFinish and the button handlers
        // speak through it.
        ttsManager.init(this);

        //contador
        long startTimeMillis = (long) duration * 1000;
        // Same tick logic as the continue button's timer; if one changes, the other must be
        // changed to match.
        countDownTimer = new CountDownTimer(startTimeMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resume logic lives in one place; it
            // restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a paused or canceled one is left as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Dialog personalizado
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the stay button, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so any remaining tick stops, then opens the
                    // workout's overview screen and closes this one.
                    isCanceled=true;
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                    dialog.dismiss();
                    finish();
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

    private void onCountdownFinish() {
        // Clears the bar explicitly, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // Whistle and voice both count as on when their preferences were never written.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String sound = MainActivity10.this.getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(sound);
        }
        // Same target as the right arrow, so finishing the countdown and skipping ahead both lead
        // to the same screen.
        Intent next = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    //anuncios

    private void setUpBottomBanner(){
        // Built with the test device id above; the listener callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and is released
        // along with the screen, including when it is hidden for subscribers.
        super.onResume();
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
