/*
 * Shows one timed exercise in a workout: it plays the exercise GIF from assets, counts down
 * `duration` seconds with a timer text and a progress bar, and then moves on to P5. The buttons
 * pause, resume, skip back to P4, skip ahead to P5, share the app, or open a close-routine dialog.
 * The fields `isPaused` and `isCanceled` are shared by every click handler, the lifecycle
 * callbacks and the timers: a running timer checks them on each tick and cancels itself when
 * either is set. Resuming builds a new timer from `timeRemaining`, the last tick's value. Spoken
 * cues and the whistle depend on the default-preference keys "voz" and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.DialogInfoClases5Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; it is separate from
     * the default preferences used for the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Pause flag read by every timer tick; once it is set, the next tick (within 100 ms) cancels
     * that timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that a still-running timer cancels itself on its next
     * tick rather than reaching onFinish and opening P5.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a countdown the
     * user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    ////------------getSubscribeItemValueFromPref(ID DEL NORMALYZEID)-------
    public boolean getSubscribeItemValueFromPref(String normalizeId){
        // A key that was never saved reads as false, so the user is treated as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(normalizeId, false);
    }

    ////------------saveSubscribeItemValueToPref(ID DEL NORMALYZEID, BOOLEAN)--------
    public void saveSubscribeItemValueToPref(String key, boolean isSubscribed) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // Bloquea en modo vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here only raises the flag; the countdown stops at its next tick and
                // stays stopped until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(M4.this);
            }
        });

        ejercicioName = "" + getResources().getString(R.string.z01);
        ejercicioDesc = "" + getResources().getString(R.string.Desc_z01);
        // File name looked up in the app's assets folder, not in the drawable resources.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = "" + getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        String imageName = "" + ejercicioGif;
        try {
            // Reads the whole asset into memory because GifImageView plays from a byte array; if
            // the file is missing, the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(imageName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the info click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the extras "titulo", "desc", "gif" and "video", and
                // pauses the countdown first.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        ImageView ejer9 = findViewById(R.id.ejer9);
        // This screen has no use for the slots ejer9 to ejer15, so they are removed from the
        // layout.
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String a = "25";
        // Countdown length in seconds; every timer and progress computation below depends on it.
        duration = Integer.parseInt(a);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether ads show depends on the monthly key alone: if it is true the banner is hidden
        // (the inner checks only hide it again), and if it is false an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // IF current user is subscribed. Donot show ads.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // IF current user is subscribed. Donot show ads.
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // IF current user is subscribed. Donot show ads.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador con el tiempo restante
                long millisInFuture = timeRemaining;
                // Cancels any timer still alive before replacing it, so two timers cannot tick
                // together and each call onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved remainder, ticking every 100 ms, with the same tick
                // and finish logic as the first timer built in onCreate.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor is duration*10 = 250 ms for a 25 s countdown, so 25000
                            // ms maps to 100 and 12500 ms to 50: the bar holds a 100 to 0
                            // percentage.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz",true)) {
                    String text = "" + getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this listener only runs on a
                    // click, after onCreate has finished.
                    ttsManager.initQueue(text  );
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String text = "" + getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled directly; its next tick sees the flag, cancels it,
                // and leaves timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer cancels itself instead of
                // finishing and starting P5.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String siguiente_ejercicio = "" + getResources().getString(R.string.pausa);
                    String ejercicioName = "" + M4.this.ejercicioName;
                    ttsManager.initQueue(siguiente_ejercicio + ejercicioName);
                }

                Intent mainIntent = new Intent(M4.this, P4.class);
                M4.this.startActivity(mainIntent);
                // Disables the transition animation, so moving between exercise screens appears
                // instant.
                overridePendingTransition(0,0);
                M4.this.finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String siguiente_ejercicio = "" + getResources().getString(R.string.pausa);
                    String ejercicioNext = "" + M4.this.ejercicioNext;
                    ttsManager.initQueue(siguiente_ejercicio + ejercicioNext);
                }
                // Skipping ahead goes to the same screen that the countdown opens when it ends
                // naturally.
                Intent mainIntent = new Intent(M4.this, P5.class);
                M4.this.startActivity(mainIntent);
                overridePendingTransition(0,0);
                M4.this.finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog pauses the countdown; dismissing it does not resume it, so
                // the user has to tap continue.
                new DialogCerrarRutina(M4.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wraps the send intent in a chooser so that the user picks the sharing app each
                // time.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the percentage
        // falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is in seconds and the timer takes milliseconds: 25 * 1000 = 25000.
        long tiempo = duration * 1000;
        // The first countdown starts only after progressBar, textView and ttsManager are assigned,
        // because onTick and onFinish use them.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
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
        gifImageView.startAnimation();
        // The flag is cleared before the click, so each resume after onStop runs only once;
        // performClick reuses the continue logic, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the running state only if the countdown was active; setting isPaused and
        // cancelling the timer directly stops ticks while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //---------------mostrar el dialogo de cerrar rutina si aprietas boton atras del movil------------------------
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation through the
        // same dialog as the close button.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Manejar el evento cuando el temporizador ha terminado
    private void onCountdownFinish() {
        // Reiniciar el control de progreso
        progressBar.setProgress(0);

        // Both "pito" and "voz" default to true, so the whistle and the spoken cue play unless
        // turned off in settings.
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String siguiente_ejercicio = "" + getResources().getString(R.string.pausa);
            String ejercicioNext = "" + this.ejercicioNext;
            ttsManager.initQueue(siguiente_ejercicio + ejercicioNext);
        }

        // Ir a la actividad P5
        Intent mainIntent = new Intent(M4.this, P5.class);
        M4.this.startActivity(mainIntent);
        overridePendingTransition(0,0);
        M4.this.finish();
    }

    private void setUpBottomBanner() {

        final AdRequest.Builder builder = new AdRequest.Builder();
        // Ads requested from the device with this ID are served as test ads.
        builder.addTestDevice(DEVICE_ID);
        final AdRequest request = builder.build();

        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd and its callbacks do nothing, so a failed load
        // simply leaves the banner empty.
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
        // The null check guards the lifecycle forwarding in case the banner view was not found in
        // the layout.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView stops its background work while the activity is not in the
        // foreground.
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources once the activity is gone.
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed; the instance is not
     * kept, and the dialog lives until dismissed or until the activity finishes.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap, with the same
            // effect as the close icon: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled, then finishAffinity closes this activity and
                    // the ones below it in the task before C5N1E8 is started as the new screen.
                    isCanceled = true;
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C5N1E8.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog; isPaused stays true, so the countdown
                    // resumes only through the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
