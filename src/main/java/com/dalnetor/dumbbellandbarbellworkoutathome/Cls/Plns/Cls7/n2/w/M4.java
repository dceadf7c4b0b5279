/*
 * Runs one timed exercise screen. It shows a GIF loaded from the app's assets, counts down 40
 * seconds with a progress bar and a seconds readout, and speaks cues through TTSManager. When the
 * countdown ends it opens P5. Pausing never stops the timer directly: the buttons set the isPaused
 * and isCanceled flags, and the timer's next tick reads them and cancels itself. The continue
 * button then builds a new timer from timeRemaining, which each running tick updates. onStop and
 * onStart use the same flags to pause and resume across the activity becoming hidden and visible
 * again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set to 40 in onCreate; it gives both the starting timer length (duration * 1000 ms) and the
     * divisor that turns the milliseconds left into a progress value.
     */
    private int duration; // duración total en segundos
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick. When it is true the tick cancels its timer instead of updating the
     * view, so pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the back, forward or exit controls, so any tick still pending
     * cancels and does not overwrite the view or timeRemaining.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a running tick, and the length used when
     * continue rebuilds the timer; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case
     * and leaves a countdown the user paused still paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Subscription flags live in this named file, while the voice ("voz") and whistle ("pito")
     * switches are read from the default shared preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed and the ad banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId)
    {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value)
    {
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );//Ponemos la orientación a vertical
        setContentView(R.layout.activity_clase_ejercicio);
        /////////////////////////CONFIGURACIÓN/////////////////////////
        ImageView buton_info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets the pause flag so the countdown halts on its next tick while the
        // info dialog is open; resuming needs the continue button.
        buton_info_clases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel2 dialog = new DialogInfoClases7Nivel2(M4.this);
            }
        });
        ////////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif  = "z44.gif";
        ejercicioVideo= "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);
////////////////////////////////////////////IMAGENES/////////////////////////////////////////////////
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view is left empty and the rest of the screen still
        // sets up.
        try {
            byte [] arreglobyte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(arreglobyte);
            gifImageView.startAnimation();
        } catch (IOException e) {}
////////////////////////////////////////////INFORMACION/////////////////////////////////////////////////
        final String titu    = ejercicioName;
        final String des     = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView material = (ImageView) findViewById(R.id.ejer4);
        material.setImageResource(R.drawable.ic_tool_8);
        LinearLayout button_info = (LinearLayout) findViewById(R.id.info);
        button_info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",   des);
                intent.putExtra("gif",    gifName);
                intent.putExtra("video",  videoId);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40"); //tiempo
        ////////////////////////////////////////////////////////////////////////////////////////////
        ///// Admob ///
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner biyearly and
        // yearly checks only hide it again. If the monthly flag is false, the banner is loaded
        // even when the other two flags are true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
////////////BOTON CONTINUAR//////////CONTINUAR////////////////CONTINUAR///////////////////////////////CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Al iniciar la cuenta regresiva nuevamente
                // Resumes from the value the last running tick stored, so a pause at 23.4 s left
                // restarts a 23400 ms timer, not the full 40 s.
                long durationMillis = timeRemaining;
// Programar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
// Obtener el número actual a mostrar
                            long displayMillis = millisUntilFinished;
// Actualizar el TextView con el número actual
                            textView.setText(String.valueOf(displayMillis / 1000));
// Actualizar el ProgressBar con el progreso actual
                            int progress = (int)((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
// Guardar el tiempo restante para reanudar más adelante desde donde se quedó
                            timeRemaining = millisUntilFinished;
                        } else {
// Cancelar la cuenta regresiva
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
// Ejecutar la tarea al finalizar la cuenta regresiva
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless "voz" was stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
////////////BOTON PAUSA////////////////PAUSA////////////////PAUSA////////////////////////////////////PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });
////////////BOTON ATRAS////////////////ATRAS////////////////////ATRAS////////////////////////////////ATRAS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick that fires before finish()
                // completes cancels the timer instead of updating views.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn_pausa+ejercicioName);
                }
                Intent intent = new Intent(M4.this,P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
////////////BOTON ADELANTAR////////////ADELANTAR////////////ADELANTAR////////////////////////////////////
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // The spoken cue joins the pausa string with the name of the following exercise,
                // not the current one as the back button does.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn_pausa+ejercicioNext);
                }
                Intent intent = new Intent(M4.this,P5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
////////////BOTON CERRAR////////////CERRAR/////////////CERRAR/////////////////////////////////////////CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The DialogCerrarRutina constructor builds and shows the dialog itself, so the
                // reference is not used again. The pause flag stops the countdown behind it.
                final DialogCerrarRutina dialogCRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
////////////BOTON COMPARTIR////////////compartir////////////////COMPARTIR////////////////////////////
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
////////////CONTADOR////////////////CONTADOR///////////////CONTADOR////////////////////////////////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it is drawn as the progress
        // falls from 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, at the end of onCreate. The click listeners above that
        // use it can only run after onCreate returns, so it is already assigned when they do.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);
        // 40 s becomes 40000 ms with ticks every 100 ms; the timer starts as soon as the activity
        // is created, without waiting for a button.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same gating as the timer built by the continue button: a paused or cancelled
                // state makes this tick stop its own timer.
                if (!isPaused && !isCanceled) {
// Obtener el número actual a mostrar
                    long displayMillis = millisUntilFinished;
// Actualizar el TextView con el número actual
                    textView.setText(String.valueOf(displayMillis / 1000));
// Actualizar el ProgressBar con el progreso actual
                    int progress = (int)((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
// Guardar el tiempo restante para reanudar más adelante desde donde se quedó
                    timeRemaining = millisUntilFinished;
                } else {
// Cancelar la cuenta regresiva
                    cancel();
                }
            }
            @Override
            public void onFinish() {
// Ejecutar la tarea al finalizar la cuenta regresiva
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Runs on every start, including the first one after onCreate, when resumeOnStart is still
        // false. Later starts reuse the continue button's handler to rebuild the timer from
        // timeRemaining and to speak its cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. The timer is cancelled
        // here directly, because no further tick may run while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses the countdown instead of leaving the screen.
        final DialogCerrarRutina dialogCRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels any pending tick, clears this task's activities with finishAffinity
                    // and opens C7ActN2.
                    isCanceled=true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog; it does not restart the
                    // timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void onCountdownFinish() {
        // The last tick can leave a value above 0, such as 1 at 499 ms left, so the bar is cleared
        // explicitly.
        progressBar.setProgress(0); // Establecer la barra de progreso al 0%
        // The whistle plays unless "pito" was stored as false.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String sn_weiter = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sn_weiter+ejercicioNext);
        }
        // Goes to the same activity as the forward button, without a transition animation, and
        // finishes this one so it is not kept in the back stack.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, then loaded into the
        // bottom banner; the listener's callbacks do nothing.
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
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate whether or not it is hidden, so these lifecycle calls
        // reach it in both cases; the null check covers the case where the layout lookup returned
        // nothing.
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
