/*
 * Runs a 90-second countdown screen inside a workout sequence. The screen shows an exercise title,
 * its animated GIF and a draining progress bar, and it opens MainActivity13 when the time runs
 * out. The timer, the button handlers and the lifecycle callbacks work together through the shared
 * fields isPaused, isCanceled, resumeOnStart and timeRemaining. Handlers only set flags, and the
 * running timer reacts on its next tick by cancelling itself. A resume always builds a new timer
 * from the saved remaining time. A bottom ad banner is loaded unless a stored subscription flag is
 * true, and its lifecycle follows the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {


    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences that are later read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);//all the preference will be saved/get from PREF_FILE
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor used in each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that halts the countdown; the running timer sees it only on its next tick
     * and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so the timer stops and onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen, used as the length of the next
     * timer started by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        //ejercicio

        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.barra_m8_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_12);
        // Asset file name; it is read below and also passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "barra_m8_12.gif";
        ejercicioVideo = "vxIsSxTHJj0";

        //titulo del ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //inicializar gif - ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the rest of the screen
        // still sets up normally without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }
        //filter del icono Pause
        ImageView iconPausa = findViewById(R.id.ejer13);
        iconPausa.setImageResource(R.drawable.ic_ejercicios);
        iconPausa.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final  String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout verInfo = findViewById(R.id.info);
        verInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen covers this one, onStop
                // does not set resumeOnStart, so on return the countdown stays halted until
                // continue is pressed.
                isPaused = true;
                //mostrar info
                Intent infoAct = new Intent(Pause_13.this, DetailActCls.class);
                infoAct.putExtra("titulo", titu);
                infoAct.putExtra("desc", des);
                infoAct.putExtra("gif", g);
                infoAct.putExtra("video", v);
                startActivity(infoAct);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the stored monthly flag is true; in every other case
        // setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 90 seconds, which gives millisInFuture = 90 * 1000 = 90000 below.
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees turns the bar around so it visibly empties from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration*1000;
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8 infoClases8 = new DialogInfoClases8(Pause_13.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause works by cancelling this instance from inside its own tick; the text,
                // the bar and timeRemaining keep the last values drawn.
                if(isPaused || isCanceled){
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is duration * 10 = 900, so 90000 ms gives 100, 45000 gives 50
                    // and anything under 900 gives 0; the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished/((Pause_13.this.duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" count as enabled when they were never set in the default
                // preferences.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String textTitulo = ejercicioName;
                    ttsManager.initQueue(textTitulo);
                }
                progressBar.setProgress(0);
                Intent ToCuenta = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(ToCuenta);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity13 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrarClase = findViewById(R.id.buttonClose);
        cerrarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is enough to show it, and the reference is not kept; the
                // countdown stops on the next tick after isPaused is set.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartirClase = findViewById(R.id.buttonShare);
        compartirClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String Body1 = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                //This will be the actual content you wish you share.
                shareIntent.putExtra(Intent.EXTRA_TEXT, Body1);
                //The intent does not have a URI, so declare the "text/plain" MIME type
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuarClase = findViewById(R.id.continuar);
        continuarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)){
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    // With "voz" on, sn_weiter is spoken before the countdown restarts.
                    ttsManager.initQueue(textWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the saved remaining time, because a cancelled timer is
                // not restarted. Like the first timer, this one follows "pito" and "voz" when it
                // finishes.
                if (countDownTimer != null) {
                    // Cancelling the current instance first prevents two timers from ticking at
                    // once when continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish logic as the first one, so a resumed
                // countdown ends and navigates the same way.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Same formula as the first timer: with 30000 ms left the progress is
                            // 30000 / 900 = 33.
                            int progress = (int) (millisUntilFinished/((Pause_13.this.duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String textTitulo = ejercicioName;
                            ttsManager.initQueue(textTitulo);
                        }
                        progressBar.setProgress(0);
                        Intent ToCuenta = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(ToCuenta);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pause only sets the flag and stops the GIF; the timer cancels itself on its next tick
        // and leaves timeRemaining ready for continue.
        ImageView pausaClase = findViewById(R.id.pausa);
        pausaClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        //para regresar al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop will not arrange an automatic
                // resume after this screen is left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    // Announces the name held in ejercicio0Name, paired with MainActivity12, which
                    // is opened next.
                    String textTitulo = ejercicio0Name;
                    ttsManager.initQueue(textTitulo);
                }
                Intent ToCuenta = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(ToCuenta);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes.
                finish();
            }
        });

        //para ir al próximo ejercicio
        ImageView nextEjercicio = findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the left button, but it goes to MainActivity13 and announces
                // ejercicioName, like the timer's own finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String textTitulo = ejercicioName;
                    ttsManager.initQueue(textTitulo);
                }
                Intent ToCuenta = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(ToCuenta);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume also speaks sn_weiter
            // when "voz" is on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running gets marked for resume; one the user paused or
        // left stays as it is. The timer is cancelled directly here rather than waiting for its
        // next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it opens the close dialog
        // and pauses the countdown instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner(){
        // The listener callbacks below are empty, so a loaded or closed ad changes nothing else on
        // the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The null check guards each forwarded lifecycle call to the banner.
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
    /**
     * Builds and shows its dialog from the constructor, so callers only need to instantiate it.
     * The close and continue buttons only dismiss the dialog, so a countdown the caller paused
     * stays halted until the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back also just dismisses it,
            // with the same effect as the close button.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible around
            // the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that the following onStop does not mark
                    // the timer for resume and the running timer cancels itself.
                    isCanceled=true;
                    finish();
                    // Opens Clase8ActivityEntreno5 as the screen shown after the routine is left.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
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
}
