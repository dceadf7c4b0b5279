/*
 * Runs a one-minute rest countdown before an exercise, showing the exercise's name, looping GIF
 * and a shrinking progress bar, then opens MainActivity18. A CountDownTimer ticks every 100 ms,
 * writing the seconds left, the progress and timeRemaining. Pause, close, share, info and details
 * only set isPaused or isCanceled, and a running timer cancels itself on its next tick once either
 * is set. Resuming builds a new timer from timeRemaining, and onStop/onStart reuse that path
 * through resumeOnStart. The arrows jump to MainActivity17 or MainActivity18, and a bottom banner
 * ad is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by every control that leaves or covers the countdown; a running timer checks it on each
     * tick and cancels itself, so the countdown stops within about one 100 ms tick rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned, set by the arrow buttons and the exit dialog; cleared
     * again only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart can resume it without undoing a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Display data for the exercise; ejercicio0Name is the name spoken by the left arrow and
     * ejercicioName the one spoken on finish or the right arrow, both read from the same string
     * resource here.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Name of the preferences file holding one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // Returns false for any id that was never saved.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously; its boolean result is not used.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //INCLUSION DE DATOS A MOSTRAR
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";


        final TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the assets folder into memory; if opening or reading fails
            // the catch leaves the view without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView boton = findViewById(R.id.ejer18);
        boton.setImageResource(R.drawable.ic_ejercicios);
        boton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imImageView = findViewById(R.id.image);
        imImageView.setImageResource(R.drawable.clases_b_14);

        final String desc_ej = ejercicioName;
        final String desc_coment = ejercicioDesc;
        final String gif = ejercicioGif;
        final String codigo_video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown; it stays paused after returning until
        // the continue button is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_18.this, DetailActCls.class);
                i.putExtra("titulo", desc_ej);
                i.putExtra("desc", desc_coment);
                i.putExtra("gif", gif);
                i.putExtra("video", codigo_video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden (the nested checks set the
        // same GONE again), otherwise an ad is requested whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // A different store from PREF_FILE: voice and whistle settings live in the default
        // preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_18.this);

        //DURACIÓN DE PAUSA ENTRE EJERCICIOS
        String durCount = "60";
        // Besides the timer length, duration is the divisor used to turn remaining milliseconds
        // into progress.
        duration = Integer.parseInt(durCount);


        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it empties in the opposite direction from its
        // unrotated layout.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // DURACIÓN DEL TEMPORIZADOR
        long milleseconde = duration * 1000;

        ImageView boton6 = findViewById(R.id.buttonInfoClases);
        boton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_18.this);
            }
        });

        // Ticks every 100 ms; the text shows whole seconds left, rounded down.
        countDownTimer = new CountDownTimer(milleseconde, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    //Remaining seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress as a percentage of the full pause: 60000 ms / (60 * 10) = 100 at
                    // the start, 30000 / 600 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // configurar el tiempo restante

                } else {
                    // Stops this timer; timeRemaining keeps the value from the last unpaused tick,
                    // which is where the continue button restarts.
                    cancel(); // cancelar el temporizador
                }

            }

            @Override
            public void onFinish() {

                // Whistle and spoken name tell the user the next exercise is starting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String desc_ej = ejercicioName;
                    ttsManager.initQueue(desc_ej);
                }

                progressBar.setProgress(0);
                Intent newActivity = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so the
                // back stack does not return to earlier screens of the sequence.
                finishAffinity();

            }

        }.start();

        ImageView buttoncerrar = findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it and leave isPaused true,
                // so the countdown stays stopped until the continue button on this screen is
                // pressed.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView btnshare = findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, which does not resume by itself when the chooser
                // closes.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue is queued before the timer restarts, so it also plays when
                // onStart resumes the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String desc_cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(desc_cont);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it again.
                isCanceled = false;
                // Copied into a local so the new timer starts from the value as it is now; the
                // field itself keeps changing on each tick.
                long timeRemaining = Pause_18.this.timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any timer that has not yet seen the flags, so two timers never run
                    // at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but the progress divisor still
                // uses the full duration, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            //Remaining seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: resuming with 20000 ms left gives 20000 / 600 = 33.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_18.this.timeRemaining = millisUntilFinished; // configurar el tiempo restante

                        } else {
                            cancel(); // cancelar el temporizador
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String desc_ej = ejercicioName;
                            ttsManager.initQueue(desc_ej);
                        }


                        progressBar.setProgress(0);
                        Intent newActivity = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        ImageView boton3 = findViewById(R.id.pausa);
        boton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String desc_pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(desc_pau);
                }
            }
        });


        ImageView botonL = findViewById(R.id.left);
        botonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled keeps the abandoned countdown from running on, even though this
                // activity is finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String desc_ej = ejercicio0Name;
                    ttsManager.initQueue(desc_ej);
                }

                Intent newActivity = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity, so the activities below stay in the back
                // stack.
                finish();
            }
        });


        ImageView botonR = findViewById(R.id.right);
        botonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String desc_ej = ejercicioName;
                    ttsManager.initQueue(desc_ej);
                }

                Intent newActivity = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen is shown again. A countdown paused by onStop resumes;
        // one the user paused stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer restarts from
            // timeRemaining and the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume; one already
        // paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no further tick may arrive to see isPaused once the screen
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a modal exit prompt the moment it is constructed, so no reference to it
     * needs to be kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only dismisses the dialog, as the close and
            // continue buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the countdown for good before leaving for the workout's class
                    // screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        AdRequest adRequestAdMob = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestAdMob);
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
        super.onResume();
        // Resume, pause and destroy are forwarded so the banner follows this activity's lifecycle;
        // the null check guards a layout without the banner view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }
}
