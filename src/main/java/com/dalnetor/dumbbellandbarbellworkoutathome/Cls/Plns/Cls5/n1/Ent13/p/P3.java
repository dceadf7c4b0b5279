/*
 * Runs one timed exercise step: it shows an exercise name, a GIF read from the app assets and a
 * 40-second countdown with a progress bar, then moves on to M3. A custom CountDownTimer drives the
 * display. The flags isPaused and isCanceled are shared by every button handler and lifecycle
 * method, and a running timer cancels itself on its next tick once either is set. The Continue
 * button rebuilds the timer from timeRemaining, and onStop/onStart use resumeOnStart to pause on
 * leaving the screen and resume through that same click. A banner ad is loaded only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.DialogInfoClases5Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {


    /**
     * Shows the whole seconds left, which are the milliseconds divided by 1000 and floored, so
     * 39999 ms displays "39".
     */
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. Both timers also use it as the progress divisor, so the bar
     * always stays relative to the full length.
     */
    private int duration;


    /**
     * Spoken by text-to-speech when the user steps back to M2, while ejercicioName is spoken when
     * moving forward to M3.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Only ejer11 to ejer15 are assigned, and onCreate hides them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11,ejer12,ejer13,ejer14,ejer15;


    //Banner
    private AdView mBottomBanner;


    // Initialize TTS
    private TTSManager ttsManager = null;



    /**
     * Registered as a test device in the request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; subscription flags are read from and written to this one named file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so a missing flag counts as not subscribed and the
     * banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    /**
     * Set by every handler that interrupts the exercise; onTick reads it and cancels the running
     * timer on the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (back, next, exit dialog); Continue clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds at the last tick that ran unpaused. Continue restarts from this value, so up to
     * one 100 ms tick interval is counted again after a resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only what the system
     * interrupted, not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);





        // Info Clases
        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stopping the GIF and setting isPaused freezes the exercise while the info dialog is
            // open; the user resumes it with Continue.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel1Entreno13(P3.this);
        }
    });

        ejercicio0Name =getResources().getString(R.string.z15);
        ejercicioName =getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);

        // Asset file name read below into the GIF view; the video string is passed unchanged to
        // DetailActCls.
        ejercicioGif = "z23"+".gif";
        ejercicioVideo ="hovRGLJPQtU";


        // Ocultar
        ejer11 = findViewById(R.id.ejer11);
        // This layout is shared with other steps, so the unused step indicators are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Titulo
        TextView titulo =findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        //imagen ejericio

        gifImageView = findViewById(R.id.gifImageView);


        // The whole GIF is read into memory before setBytes. On IOException the view stays empty,
        // but the countdown below still runs.
        try {
    InputStream inputStream = getAssets().open(ejercicioGif);
    byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
} catch (IOException ex) {
}


        // Ejercicio
        ImageView ejer3= findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        //IMAGEN FONDO
            ImageView t3= findViewById(R.id.image);
            t3.setImageResource(R.drawable.clases_05);

        // DETALLES
        final String titu =  ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout detalles = findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            // The detail screen receives the four extras under the keys titulo, desc, gif and
            // video; this activity stays paused underneath.
            Intent intent = new Intent(P3.this,DetailActCls.class);
            intent.putExtra("titulo",titu);
            intent.putExtra("desc",desc);
            intent.putExtra("gif",gif);
            intent.putExtra("video",video);
            startActivity(intent);
        }
    });



        // Banner
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides the outcome: when it is true the banner is hidden, and
            // when it is false the ad is loaded whatever the other flags hold.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }



    // CountDown //
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        // Leer Pitido si/no
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Especifica la duración aquí(in seconds)
        duration =Integer.parseInt("40");
        textView = findViewById(R.id.timer);
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees, so it draws its shrinking progress from the opposite
        // side.
        progressBar.setRotation(180);

        // TTS is set up before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long duracion = (long) duration * 1000;

        // Ticks every 100 ms, which is finer than the one-second text display, so the progress bar
        // moves smoothly.
        countDownTimer = new CountDownTimer(duracion, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Percentage of the full duration: 40 * 10 = 400, so 40000 ms gives 100 and 20000
                // ms gives 50.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Play sound beep
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            // Lee voz
            if (sharedPref.getBoolean("voz", true)) {
                String s = ejercicioName;
                ttsManager.initQueue(s);
            }
            // resetea countdowntimer
            progressBar.setProgress(0);
            // Pasa al modulo siguiente
            Intent intent = new Intent(P3.this, M3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, so back from M3 does not return here. The back and next buttons use plain
            // finish() instead.
            finishAffinity();
        }
    };
        countDownTimer.start();


        // Boton cerrar
        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the exit dialog also pauses the countdown; closing the dialog does not
            // resume it.
            new DialogCerrarRutina(P3.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });




        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Shares a plain-text link through the system chooser; the countdown stays paused
            // until Continue.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        }
    });





    //Boton Continue
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing both flags before starting the new timer lets its first tick update the
            // screen. If they were cleared later, that tick could see a stale flag and cancel the
            // new timer.
            if (sharedPref.getBoolean("voz", true)) {
                String s = (getResources().getString(R.string.sn_weiter));
                ttsManager.initQueue(s);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Example: paused at 23400 ms, the new timer runs 23400 ms and its first tick shows 23
            // and progress 58.
            final long duracion = timeRemaining;
            // The old timer is cancelled first so that two timers never tick at once and both call
            // onFinish.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(duracion, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by the full duration rather than by duracion keeps the bar
                        // continuing from where it stopped instead of refilling to 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Actualiza timeRemaining
                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {

                    // Lee voz
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String s = (ejercicioName);
                        ttsManager.initQueue(s);
                    }
                    // resetea contador
                    progressBar.setProgress(0);
                    // Pasa al modulo siguiente
                    Intent intent = new Intent(P3.this, M3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };
            countDownTimer.start();
        }
    });

        //Boton Pausa
        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // Only the flag is set here; the timer cancels itself on its next tick, up to 100 ms
            // later.
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String s = (getResources().getString(R.string.sn_pause));
                ttsManager.initQueue(s);
            }
        }
    });





    // Atras (cancela coundowntimer)
        ImageView Atras = findViewById(R.id.left);
        Atras.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isCanceled stops the timer's next tick, so it cannot fire onFinish after this
            // activity has moved to M2.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String s = (ejercicio0Name);
                ttsManager.initQueue(s);
            }
            Intent intent = new Intent(P3.this, M2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });




    //Sgte (cancela contdowntimer)
        ImageView Sgte = findViewById(R.id.right);
        Sgte.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skips the rest of the countdown and goes straight to M3, speaking that exercise's
            // name.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String s = (ejercicioName);
                ttsManager.initQueue(s);
            }
            Intent intent = new Intent(P3.this, M3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });

}






    // Empieza el gif
    @Override
    protected void onStart() {
        super.onStart();
        // The first start only restarts the GIF. After a system stop, the Continue click rebuilds
        // the timer from timeRemaining and also speaks the resume message.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    // Para el gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption, and it is cancelled here so it cannot
        // finish and navigate while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the exercise and asks for confirmation through
        // the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class so its handlers can set isCanceled and finish this activity. The constructor
     * builds and shows the dialog, and no reference to it is kept.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons do, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //Close Button
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Salir
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the paused timer for good before this screen closes and the
                    // workout's C5N1E13 screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E13.class));
                }
            });

            //Continuar
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }


    private void setUpBottomBanner() {

        // The request also registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes and pauses the ad view along with the activity's own onResume and onPause.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

}
