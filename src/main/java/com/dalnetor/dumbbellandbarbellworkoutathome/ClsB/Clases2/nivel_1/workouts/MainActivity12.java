/*
 * Runs one timed exercise screen of a level-one routine: it shows the exercise title, a GIF loaded
 * from the app's assets, and a 35-second countdown drawn as whole seconds and a rotated progress
 * bar. The isPaused and isCanceled flags are shared by every button handler, lifecycle method and
 * timer. A handler only raises a flag, and the running timer cancels itself on its next 100 ms
 * tick, keeping the last remaining time in timeRemaining so the resume control can start a new
 * timer from there. When the countdown ends, or the user skips forward or back, the screen may
 * speak, opens a pause screen and finishes itself. A bottom banner ad loads unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * The countdown text and the bar are both assigned before the first timer starts, since every
     * tick writes to them.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the countdown while the screen stays open, and isCanceled marks that the
     * screen is being left. Either one makes the next tick cancel its timer.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;

    /**
     * Set once in onCreate. The name and the next name are spoken, and the first four values are
     * passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    //Tiempo ejercicio
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and becomes the
     * length of each timer the resume control creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it. A countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" and "pito" switches, both read with a default of true.
     */
    private SharedPreferences sharedPref;

    // Banner
    private AdView mBottomBanner;
    /**
     * Sent with each ad request as a test device id.
     */
    public static final String DEVICE_ID  = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * A separate preference file holding the subscription flags, read and written through the
     * helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * Returns false for an item that was never stored, so a device with no saved subscription sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously and returns only after the write finishes.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and start a fresh 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";
        ejercicioNext = getResources().getString(R.string.barra_m2_1);

        //IMAGEN FONDO
        android.widget.ImageView imgview = findViewById(R.id.image);
        imgview.setImageResource(R.drawable.clases_b_02);
        //TITULO EJERCICIO
        android.widget.TextView mTextField = findViewById(R.id.titulo);
        mTextField.setText(ejercicioName);
        //GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without the
        // animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;
        //ICONO EJECICIO
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. onStop then sees isPaused and does not
        // set resumeOnStart, so on return the GIF restarts but the timer waits for the resume
        // control.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 35 seconds. The tick arithmetic divides by duration * 10, which is
        // 350 here.
        duration = Integer.parseInt("35");
        //INFO
        android.widget.ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and builds DialogInfoWeider for this activity. Nothing here resumes
        // the timer.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialogInfo = new DialogInfoWeider(MainActivity12.this);
            }
        });

        // Configurar el Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this branch. When it is false, the banner loads whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // contributor is already subs, stop the ads

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // contributor is already subs, stop the ads

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // contributor is already subs, stop the ads

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        // Resume control. onStart also clicks it programmatically after an automatic pause in
        // onStop.
        android.widget.ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This starts a fresh timer from the last remaining time, after cancelling the
                // previous one. Resuming can lose up to one 100 ms tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: after a pause with timeRemaining at 20000, the new timer runs 20 s, and
                // its first tick shows about 20 and a bar value near 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer built at the end of onCreate.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume only when "voz" is true or was never stored.
                if(sharedPref.getBoolean("voz",true)) {
                    String rs = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rs);
                }
            }
        });
        //PAUSA
        android.widget.ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF at once but only raises the flag for the timer. The timer stops on its
        // next tick and keeps timeRemaining, so resuming continues from there.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String rs = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rs);
                }
                isPaused = true;
            }
        });
        //IZQUIERDA
        android.widget.ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so the running timer's next tick cancels
                // it while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String rs = getResources().getString(R.string.pausa);
                    rs = rs + ejercicioName;
                    ttsManager.initQueue(rs);
                }
                // Goes back to Pause_12. The right control and a normal finish both go to
                // Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animation values make the screen switch instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //DERECHA
        android.widget.ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rs = getResources().getString(R.string.pausa);
                    // Speaks the pause prefix followed by the next exercise, the same text
                    // onCountdownFinish speaks.
                    rs = rs + ejercicioNext;
                    ttsManager.initQueue(rs);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //CERRAR
        android.widget.ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close asks for confirmation through DialogCerrarRutina and pauses the countdown
                // meanwhile, as onBackPressed also does.
                DialogCerrarRutina DgCerrar = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //share
        android.widget.ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser, after pausing the
                // countdown.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Inicializamos la barra de progreso y el textView
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling value shrinks the bar from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are registered, which is before any click can run. It is
        // also created before the timer below, whose finish may speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long durationMs = duration * 1000; // convert hasta milis
        // Each tick shows whole seconds by integer division, so 17500 shows 17, and sets the bar
        // to millisUntilFinished / 350, so 35000 gives 100 and 17500 gives 50. If a flag is
        // raised, the tick cancels the timer instead and leaves timeRemaining at its last value.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
    protected void onStart()
    {
        super.onStart();
        //GIFF
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler to build a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resume. It is cancelled at once here rather than
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //GIFF
        gifImageView.stopAnimation();
    }
    //RETROCEDER
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the close confirmation and pauses the countdown.
        DialogCerrarRutina DgCerrar = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create the object.
         * Its buttons read and set the outer activity's flags.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog, as the close and continue buttons do.
            // None of these restarts the countdown, which waits for the resume control.
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This stops the countdown on its next tick before leaving for the level
                    // screen. This activity is then finished.
                    isCanceled = true;
                    // Uses the application context to open the level screen. The dialog is
                    // dismissed before finish so it does not outlive the activity.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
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
    /**
     * Called from a timer's onFinish. It empties the bar, whistles if "pito" is true or unset, and
     * speaks the next exercise if "voz" is true or unset. It then replaces this screen with
     * Pause_13 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String rs = getResources().getString(R.string.pausa);
            rs = rs + ejercicioNext;
            ttsManager.initQueue(rs);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }
    private void setUpBottomBanner() {
        // The stored test device id is attached to the request before it is built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to wait for the ad to load :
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
        // The banner receives the activity's resume, pause and destroy calls even when it is
        // hidden for subscribers, since the only check is for null.
        super.onResume();
        // Call the 'resume' method on the ad view :
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Pausing the ad here runs alongside onStop's own timer handling, which stays independent
        // of the banner.
        super.onPause();
        // Call the 'pause' method on the ad view :
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Call the 'destroy' method on the ad view :
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
