/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets and counts down 10 seconds,
 * with timer text, a progress bar and optional whistle and voice cues, then opens M7. The isPaused
 * and isCanceled flags are shared by the buttons, both timers and the lifecycle callbacks. Setting
 * a flag does not stop a timer at once: its next 100 ms tick sees the flag and cancels, and the
 * last remaining time stays in timeRemaining. Continuing builds a new timer from timeRemaining,
 * and onStop and onStart pause and resume through the same flags. A bottom banner ad loads unless
 * a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches; every read
     * treats a missing key as true.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the progress divisor (duration * 10), so the bar
     * is always scaled to the full length.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken when going back to M6; ejercicioName is the title and is spoken on
     * finish or when skipping forward to M7.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences used for the
     * sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown; it stays paused until the continue button
        // is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {


        }

        ImageView numero =(ImageView)findViewById(R.id.ejer7);
        numero.setImageResource(R.drawable.ic_ejercicios);
        numero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image =(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the click listener below pass the exercise data to DetailActCls as
        // extras.
        final String tituloInfo = ejercicioName;
        final String descInfo = ejercicioDesc;
        final String gifInfo = ejercicioGif;
        final String videoinfo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent desc = new Intent(P7.this, DetailActCls.class);

                desc.putExtra("titulo",tituloInfo);
                desc.putExtra("desc",descInfo);
                desc.putExtra("gif",gifInfo);
                desc.putExtra("video",videoinfo);

                startActivity(desc);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false or absent.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

            mBottomBanner.setVisibility(View.GONE);

        }else {//usuario no tiene ninguna suscripcioncomprada

            setUpBottomBanner();

        }

        TextView textPausa =(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so the countdown always lasts 10 seconds.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it visually empties from the opposite end as
        // the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //inicializa el voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10,000 ms total with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state is noticed here on the next tick, and the timer
                // cancels itself, which keeps timeRemaining at its last running value.
                if(!isPaused&&!isCanceled){
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // progreso en porcentaje del tiempo restante
                int i = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(i);
                timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                //ejecuta el sonido del pito
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());}
                //ejecuta el voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                //elimina el progress
                progressBar.setProgress(0);

                //cambia el layout para ejercicio elejido acabado
                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task with the same affinity,
                // so back from M7 does not return to this exercise.
                finishAffinity();

            }
        }.start();

        //cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing here means choosing to continue in the dialog does not restart the
                // countdown; only the continue button does.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sends a fixed plain-text message through the system chooser and pauses the
                // countdown meanwhile.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //cancelar pausa reanudar contador
        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);

        botonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Besides the button itself, onStart triggers this through performClick, so an
                // automatic resume also speaks the resume phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps a second timer from running alongside the
                // new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, but the progress divisor is still the full
                // duration. For example, a pause at 6,300 ms resumes with the bar at 63 and the
                // text at 6.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this whistles only when "pito" is on and
                        // announces the name only when "voz" is on.
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text00 = ejercicioName;
                            ttsManager.initQueue(text00);
                        }

                        //elimina el progress
                        progressBar.setProgress(0);

                        //cambia el layout para comienza el ejercicio
                        Intent intent = new Intent(P7.this, M7.class);
                        P7.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //anterior ejercicio
        ImageView anterior =(ImageView) findViewById(R.id.left);

        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that the timer's next tick cancels it and onStop does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text00 = ejercicio0Name;
                    ttsManager.initQueue(text00);
                }

                Intent intent = new Intent(P7.this, M6.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses finish(), so only this activity is removed
                // from the stack.
                finish();

            }
        });

        //siguiente ejercicio
        ImageView siguiente =(ImageView) findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text00 = ejercicioName;
                    ttsManager.initQueue(text00);
                }

                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * Builds and shows a confirm-exit dialog as soon as it is constructed; it has no other
     * members.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing leaves isPaused true; the user resumes with the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the paused timer's pending tick cancel it and keeps
                    // onStop from arranging a resume.
                    isCanceled = true;
                    P7.this.finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E4.class));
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

    @Override
    protected void onStart() {

        super.onStart();
        // The GIF follows visibility: it starts here and stops in onStop. A countdown that onStop
        // paused resumes here; one the user paused stays paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click so that a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is recorded for resuming; one that was already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so no tick or finish runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        //salir rutina
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {


        // addTestDevice marks requests from the device with this id as test ad requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
        // The banner's resume, pause and destroy calls follow the activity's own lifecycle; the
        // banner is still forwarded these calls when hidden for subscribers.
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
