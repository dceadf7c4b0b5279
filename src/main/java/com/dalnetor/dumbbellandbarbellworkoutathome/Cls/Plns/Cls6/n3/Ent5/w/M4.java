/*
 * Runs one timed exercise step of a workout. It shows the exercise title and GIF, counts down 45
 * seconds on a text label and a reversed progress bar, and then opens P5. A CountDownTimer ticking
 * every 100 ms stores its progress in timeRemaining. isPaused and isCanceled are flags shared by
 * the buttons, dialogs and lifecycle callbacks; the timer checks them on each tick and cancels
 * itself once either is true. Resuming builds a fresh timer from timeRemaining, and onStop/onStart
 * use resumeOnStart to do this after the screen is hidden. Spoken cues and a whistle are gated by
 * default preferences, while subscription flags in PREF_FILE decide whether a bottom banner ad
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Length of the step in seconds. It sets the first timer's total (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created only near the end of onCreate. The click handlers that speak run later, by which
     * point it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action. A running timer notices it on its next tick and cancels
     * itself; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is left (previous, next, exit). A tick that sees it cancels the timer even
     * if isPaused were cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so that onStart restarts it once; a pause
     * made by the user is left alone.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioNext;
    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Registered as the test device in every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref =getPreferenceObject();
        return pref.getBoolean(key,false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the screen to portrait, which also avoids the activity being recreated by rotation
        // mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses the step. The timer cancels on its next tick and
        // resumes only through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(M4.this);
            }
        });

        //Transmitir Texto
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        //Imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the whole GIF asset into memory and hands it to the view. A read failure is caught
        // and leaves the view without bytes.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Transmitir Información Ejercicio
        final String titleCopy = ejercicioName;
        final String descCopy = ejercicioDesc;
        final String gifCopy = ejercicioGif;
        final String videoCopy = ejercicioVideo;

        //Imagen de información
        ImageView infoEjercicio = findViewById(R.id.ejer4);
        infoEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio2 = findViewById(R.id.info);
        // Pauses the step before opening DetailActCls with the title, description, GIF name and
        // video id as string extras.
        infoEjercicio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);

                intent.putExtra("titulo", titleCopy);
                intent.putExtra("desc", descCopy);
                intent.putExtra("gif", gifCopy);
                intent.putExtra("video", videoCopy);

                startActivity(intent);
            }
        });

        //Anuncios
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 s gives a first timer of 45000 ms and a progress divisor of 450.
        duration = Integer.parseInt("45");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whenever the monthly flag is true, the banner is hidden and no ad request is made; the
        // nested checks only hide it again. With the monthly flag false, the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the step: it restarts the GIF, clears both flags and replaces the current timer
        // with one that runs for the saved timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, so this value is the one from the last
                // unpaused tick.
                long remaining = timeRemaining;
                // A new timer starts from the saved remaining time after the earlier one is
                // cancelled. Its tick logic must stay identical to the first timer below.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls linearly to 0 as the countdown runs. For example,
                            // 45000 / 450 = 100 at the start and 22500 / 450 = 50 halfway.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when "voz" is on; an absent key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak2);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pauses without cancelling the timer object here. The next tick sees isPaused and cancels
        // it, and timeRemaining keeps the last shown value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        //Anterior
        ImageView left = findViewById(R.id.left);
        // Marks the step as cancelled so that no further tick runs, announces the current
        // exercise, then replaces this screen with P4 without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak12 = getResources().getString(R.string.pausa);
                    final String toSpeak1 = ejercicioName;
                    ttsManager.initQueue(toSpeak12 + toSpeak1);
                }

                Intent intent= new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView right = findViewById(R.id.right);
        // Same as the previous-step handler, but it announces the next exercise and opens P5.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak12 = getResources().getString(R.string.pausa);
                    final String toSpeak1 = ejercicioNext;
                    ttsManager.initQueue(toSpeak12 + toSpeak1);
                }

                Intent intent= new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Staying in the dialog leaves the step paused
        // until the continue button is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        final ImageView compartir = findViewById(R.id.buttonShare);
        // Pauses the step, then offers the store link as plain text through the system share
        // chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Barra Progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value shrink the bar from the
        // opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // TTS must exist before the first timer, because onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);
        // 45 * 1000 = 45000 ms, which fits easily in an int before widening to long.
        long totalMillis = this.duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same guard as in the continue button's timer. Any change to the tick logic must
                // be made in both places.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancelling from inside onTick also prevents onFinish, so a paused step never
                    // advances to the next screen on its own.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    //Gif Pausa Cuando Cerramos La App
    @Override
    protected void onStart() {
        // onStart also runs right after onCreate. resumeOnStart is false then, so only the GIF
        // starts.
        super.onStart();
        // The GIF animation follows screen visibility; a countdown paused by onStop resumes here,
        // one the user paused keeps its pause flags.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for automatic resume. A
        // step the user already paused or left is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //No puede volver atrás si no indicas que salir
    @Override
    public void onBackPressed () {
        // Back does not leave the screen. It opens the exit confirmation and pauses, just as the
        // close button does.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless dialog with a transparent window background. The close and
         * continue buttons only dismiss it, leaving the step paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or Back dismisses the dialog too, with the same paused result as the
            // close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Cancels the step, finishes every activity in this task's affinity, then opens
            // Clase6Nivel3Entreno5.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    //Salir
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish, that is, when a countdown reaches zero without being
     * cancelled by a paused or cancelled tick.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken "next" cue are switched separately by "pito" and "voz". Both
        // count as on when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String toSpeak1 = getResources().getString(R.string.pausa);
            final String toSpeak2 = ejercicioNext;
            ttsManager.initQueue(toSpeak1 + toSpeak2);
        }

        // Advancing on completion goes to the same screen as the next button, with no transition
        // animation.
        startActivity(new Intent(M4.this, P5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Anuncios
    private void setUpBottomBanner(){
        // Each request lists DEVICE_ID as a test device. The attached listener does nothing on
        // load or close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    // To resume ads when an activity resumes
    public void onResume() {
        super.onResume();
        // The banner reference is set in onCreate even when subscribed; the null checks cover a
        // failed lookup.
        if (mBottomBanner  != null) {
            mBottomBanner .resume();
        }
    }

    @Override
    // To Pause ads when activity Pause
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner .pause();
        }
    }

    @Override
    // To Destroy ads when activity Destroy
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner  != null) {
            mBottomBanner .destroy();
        }
    }
}
