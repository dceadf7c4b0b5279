/*
 * Runs a 70-second "get ready" countdown screen before the next exercise of a level-3 routine,
 * showing that exercise's title and looping GIF, and ending by opening MainActivity16. The
 * countdown, the GIF and every button share two flags, isPaused and isCanceled: any action that
 * sets either one makes the next timer tick cancel itself. The remaining time is stored on each
 * tick so the continue button (and onStart after a stop) can build a fresh timer from where the
 * old one stopped. A bottom ad banner is loaded unless the monthly subscription flag is stored as
 * true in the private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    //anuncios
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device, so ads served to that device are test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; only used to scale the progress bar, while the timer itself is
     * built from its own millisecond value.
     */
    private int duration;
    /**
     * Set by every control that halts the countdown; the running timer's onTick sees it and
     * cancels, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen (skip buttons or exit dialog) so a timer still ticking stops
     * for good instead of firing onFinish and opening the next screen.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left at the last visible tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;//asignar tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it once the
     * screen is visible again.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to the previous exercise; the other four describe
     * the exercise this pause leads into.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";//cls

    //region  Suscriccion validacion
    private SharedPreferences getPreferenceObject() {//cls
        // Mode 0 is the private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }//cls
    private SharedPreferences.Editor getPreferenceEditObject() {//cls
        SharedPreferences.Editor editor=getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }//cls
    //endregion

    @Override
    public void onBackPressed() {
        //cerrar rutina
        new DialogCerrarRutina(Pause_16.this);
        //parar el gif
        gifImageView.stopAnimation();
        // Halts the countdown while the exit dialog is open; closing the dialog without leaving
        // keeps the countdown paused until continue is pressed.
        isPaused=true;
    }


    //region metodo de la suscriccion
    public boolean getSubscribeItemValueFromPref(String key)//cls
    {//cls
        // An absent key reads as false, so a user with no stored subscription sees ads.
        return getPreferenceObject().getBoolean(key,false);
    }//cls
    public void saveSubscribeItemValueToPref(String key,boolean value)//cls
    {//cls
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }//cls
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //diseno
        ejercicio0Name = getResources().getString(R.string.barra_m1_7);
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        // Asset file name read below and also passed to the detail screen as the "gif" extra.
        ejercicioGif ="barra_m1_2.gif";
        // Sent unchanged to the detail screen as the "video" extra.
        ejercicioVideo="Pq9ggVDsro4";

        //titulo
        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //region  gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view simply stays
        // without an animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //endregion

        //region  imagenes, colores y texto
        ImageView ejer = findViewById(R.id.ejer16);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo ), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        // Final copies are needed because the anonymous click listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //endregion

        //region  info ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar el gif
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the countdown from finishing and
                // jumping ahead while the user reads.
                isPaused=true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des );
                intent.putExtra("gif", g );
                intent.putExtra("video", v );
                startActivity(intent);
            }
        });
        //endregion

        //region  ads bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility: when true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; when false the ad is requested.
        boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);//cls
        if (isMonthly){//cls
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearly= getSubscribeItemValueFromPref(SubsActivity.biyearlyId);//cls
            if (isBiYearly){//cls
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearly= getSubscribeItemValueFromPref(SubsActivity.yearlyId);//cls
                if (isYearly){//cls
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        //endregion

        // descripcion pausa
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed here rather than read from preferences; parsed to 70 seconds.
        String duracion = "70";
        duration = Integer.parseInt(duracion);

        //progreso granafica
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);

        // Same 70 seconds as duration, in milliseconds, for the first timer.
        long duration0 = ((70)*1000);

        //region pop up infogiantset
        ImageView more_info = findViewById(R.id.buttonInfoClases);
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar el gif
                gifImageView.stopAnimation();
                isPaused=true;

                // The dialog shows itself from its constructor, so the instance is not used
                // further.
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_16.this);//mostrar cuadroDialogo de descrippcion
            }
        });
        //endregion

        //region  tiempo
        countDownTimer = new CountDownTimer(duration0, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how pause and leave take effect, so they act
                // at most 100 ms after the flag is set.
                if (isPaused || isCanceled){
                    //detiene el conteo
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 to get a 0–100 value: 70 000 ms / 700 = 100 at the
                    // start, 35 000 / 700 = 50 halfway, and anything under 700 ms shows 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so the value kept is the last one the user
                    // saw.
                    timeRemaining=millisUntilFinished;
                }
            }
            public void onFinish() {

                // Both "pito" (whistle) and "voz" (voice) default to true when the user never set
                // them.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName ;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);//pasar al siguiente activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the routine screens below it in the task,
                // so back does not return into the routine after MainActivity16 opens.
                finishAffinity();//cierra los activity de la rutina
            }
        }.start();
        //endregion

        //region sobre el mensaje : boton cerrar entrenamiento
        ImageView btn_c = findViewById(R.id.buttonClose);
        btn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cerrar rutina
                new DialogCerrarRutina(Pause_16.this);
                //parar el gif
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        //endregion

        //region boton compartir entrenamiento
        ImageView btn_s = findViewById(R.id.buttonShare);
        btn_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //parar el gif
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" +
                        "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app for a plain-text link to the app's
                // store page.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //endregion

        //region boton continuar
        ImageView btn_continue = findViewById(R.id.continuar);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // audio
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voice preference is on, announcing that the routine
                    // continues.
                    String descanso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descanso);
                }

                //continuar el gif
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused=false;
                isCanceled=false;

                long timeRemaining1 = timeRemaining; // Obtener el tiempo restante que se almacenó previamente

                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from updating the same label
                    // and bar.
                    countDownTimer.cancel();
                }
                // The new timer starts from the stored remaining time, not from 70 seconds, so the
                // progress keeps using the same 700 divisor; e.g. 20 000 ms left resumes the bar
                // at 28.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {//asignar el nuevo duration
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //detiene el conteo
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;

                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName ;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);//pasar al siguiente activity
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same ending as the first timer: closes the routine stack and moves on to
                        // MainActivity16.
                        finishAffinity();
                    }
                }.start();//inicia

            }
        });
        //endregion

        //region boton pausa
        ImageView btn_pause = findViewById(R.id.pausa);
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //parar el gif
                gifImageView.stopAnimation();
                // Unlike the leave buttons, only isPaused is set, so continue can resume from
                // timeRemaining.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }

            }
        });
        //endregion

        //region botones de aviance y retroceso
        ImageView pasar = findViewById(R.id.left);
        pasar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick so it cannot also
                // launch MainActivity16 after this screen has moved back.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name ;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, so screens below this one in the task stay.
                finish();
            }
        });

        ImageView minus = findViewById(R.id.right);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                // Skipping forward cancels the countdown for the same reason, then opens the
                // exercise that would have followed anyway.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName ;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

    }

    //region procesos mantener el gif sin ningun detalle
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which clears the flags, speaks the continue
            // cue if voice is on, and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //endregion

    //region clase para el boton de cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Shown over this activity; it is cancelable, so back or an outside tap dismisses it
            // like the close buttons, leaving the countdown paused.
            final Dialog cerrarDialog = new Dialog(context);
            cerrarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrarDialog.setCancelable(true);
            cerrarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView dialogClose = cerrarDialog.findViewById(R.id.buttonCerrar);
            final Button dialogSalir = cerrarDialog.findViewById(R.id.buttonSalir);
            final Button dialogContinuar = cerrarDialog.findViewById(R.id.buttonContinuar);

            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarDialog.dismiss();
                }
            });

            dialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flagging cancel first keeps the timer from opening the next exercise after
                    // this screen has finished.
                    isCanceled=true;
                    Pause_16.this.finish();
                    // Returns to the level-3 class screen rather than to whatever sat below this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));

                }
            });

            dialogContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarDialog.dismiss();
                }
            });

            cerrarDialog.show();
        }
    }
    //endregion clase para el boton de cerrar rutina

    //region anuncios
    private void setUpBottomBanner() {
        // Called only when the user is not a monthly subscriber.
        AdRequest request_bottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request_bottom);

        // Both callbacks are empty, so the banner behaves the same whether or not an ad loads.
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
        // The null checks cover the case where the banner view is not found in the layout; the
        // AdView is paused, resumed and destroyed along with the activity.
        if (mBottomBanner!=null) mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) mBottomBanner.destroy();
    }
    //endregion
}
