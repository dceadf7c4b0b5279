/*
 * Runs a 60-second countdown for one exercise and then moves on to the next workout screen, while
 * showing the exercise's animated GIF, title and info. A timer ticks every 100 ms to update a
 * seconds label and a progress bar. When it ends it can whistle and speak the exercise name, then
 * opens MainActivity3 and closes the task's activities. Buttons, dialogs and lifecycle callbacks
 * share the isPaused and isCanceled flags: setting either makes the running timer cancel itself on
 * its next tick, and timeRemaining keeps the last tick so the continue button can start a fresh
 * timer from there. A bottom banner ad loads unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single timed exercise step; every listener is wired in onCreate, and the same
 * timer logic is built twice, once for the first start and once on each resume.
 */
public class Pause_3 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; also used as the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager =null;
    private GifImageView gifImageView;
    /**
     * Checked inside onTick, so setting it stops the timer on its next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes onTick cancel, and it also keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that actually ran; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just those sessions and
     * not ones the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Filled in onCreate; ejercicio0Name is spoken by the left button and ejercicioName by the
     * right button and at the end of the countdown.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc , ejercicioGif, ejercicioVideo;
    /**
     * Separate preferences file that holds the subscription booleans, apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB" ;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";//EL ID DEL DISPOSITIVO PARA PROBAR PUBLICIDAD
    private AdView mBottomBanner;//DEFINIR PUB ABAJO

    private SharedPreferences getPreferenceObject() {//OBTENER PREFERENCIA
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {//EDICION PREFERENCIA
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {//OBTENER SUBSCRIPCION
        // A missing key reads as false, so with no stored purchase the ad path is taken.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {//GUARDAR SUBSCRIPSION
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes portrait orientation, so a rotation does not recreate the activity and build a
        // second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = this.getResources().getString(R.string.barra_m3_1);
        ejercicioName = this.getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        //Gif animado
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF bytes are read from the assets folder. If opening fails, the exception is caught
        // and the screen carries on with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imgFont = findViewById(R.id.image);
        imgFont.setImageResource(R.drawable.clases_b_09);
        // FUNCION DE LA INFO DEL EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses the animation and timer before opening the detail screen, passing title,
        // description, GIF file name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentDetailedIngredient = new Intent(Pause_3.this, DetailActCls.class);
                intentDetailedIngredient.putExtra("titulo", titulo);
                intentDetailedIngredient.putExtra("desc", desc);
                intentDetailedIngredient.putExtra("gif", gifName);
                intentDetailedIngredient.putExtra("video", videoId);
                startActivity(intentDetailedIngredient);
            }
        });
        // VERIFICAR PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only monthlyId decides whether the ad shows. The inner biyearly and yearly checks run
        // only when monthly is already true, and they set the same GONE.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {//MOSTRAR PUBLICIDAD
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Tiempo del TIMER
        duration = Integer.parseInt("60");
        //progressBar
        progressBar = findViewById(R.id.progressBar);//ProgressBar
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);//ROTAR 180 GRADOS EL PROGRESSBAR
        textView =  findViewById(R.id.timer);//text time
        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // PARAMETROS DEL TIEMPO
        final long millisecond = duration * 1000;//duration * 1000 multiplicamos por 1000 para milisegundos
        //Cuadro dialogo
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_3.this);//LLAMAR DIALOGO INFO
            }
        });
        // FUNCION DEL TIMER
        countDownTimer = new CountDownTimer(millisecond, 100) {

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how pause, back, close and navigation stop
                // this timer; timeRemaining keeps its last value.
                if(isPaused || isCanceled)
                {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));//Sec
                   // Divides by duration × 10 = 600, so 60000 ms gives 100, 30000 gives 50 and 599
                   // gives 0.
                   int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and voice are each optional; the voice announces the exercise name.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this,MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity3 does not return here.
                finishAffinity();
            }
        }.start();
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; the timer stays stopped until continue is
                // pressed, even if the dialog is dismissed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//COMPATIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Resume button, also clicked programmatically from onStart. It clears both flags and
        // starts a new timer with the same tick and finish logic as the first one.
        ImageView boton = findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs from the last recorded tick. For example, a pause at 42300 ms
                // resumes with 42300 ms and shows "42".
                final long millisecond = timeRemaining;
                // Cancelling the old timer first keeps two timers from updating the UI and calling
                // onFinish at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisecond, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled)
                        {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer: open MainActivity3 with no transition and
                        // clear the task.
                        Intent intent = new Intent(Pause_3.this,MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only stops the GIF and sets the flag; the timer notices on its next tick and keeps
        // timeRemaining for the resume.
        ImageView pausa = findViewById(R.id.pausa);//BOTON PAUSA
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);//BOTON Anterior
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop does not mark
                // the session for resuming.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent2 = new Intent(Pause_3.this,MainActivity2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the end of the countdown, so activities below this one in
                // the task are kept.
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);//BOTON Sigueinte
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent3 = new Intent(Pause_3.this,MainActivity3.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                // Goes straight to MainActivity3 without waiting for the countdown, again with
                // finish rather than finishAffinity.
                finish();
            }
        });
    }

    /**
     * Restarts the GIF whenever the screen comes back, and resumes the timer by clicking continue
     * if onStop paused it.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which also speaks the resume phrase when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, so a session the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so the timer cannot finish
            // and navigate while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen; it shows the same exit dialog as the close button and pauses
     * the session.
     */
    @Override public void onBackPressed() {
        new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Inner class that builds and shows the exit dialog in its constructor; it uses the outer
     * activity's flags and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {//Dialogo para cancelar la rutina
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog, which like the close and continue buttons
            // leaves the session paused.
            dialog.setCancelable(true);
            // A transparent window background lets the rounded look of the custom layout show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View view) {
                    // Marks the session canceled, finishes this screen and opens
                    // Clase13ActivityEntreno20.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the timer stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    // FUNCION PARA PUBLICIDAD
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener is set after loadAd and both callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    // al entrar a la app
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the banner lifecycle calls. The banner is looked up in onCreate
        // even when it is hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // al salir de la app
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view together with the activity; unlike onStop, this does not touch
            // the timer.
            mBottomBanner.pause();
        }
    }
    // al destruir la app
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
