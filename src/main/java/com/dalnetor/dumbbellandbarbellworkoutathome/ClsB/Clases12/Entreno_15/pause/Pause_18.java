package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    //código de las variables de admob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    //Here will set and get value of the subscription items
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this file, apart from the
        // default preferences used for "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId){
        return (getPreferenceObject().getBoolean(itemId, false));
    }
    public void saveSubscribeItemValueToPref(String itemId,boolean status){
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemId,status).commit();
    }

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //poner el xml de la pantalla completa
        //El setRequestedOrientation sirve para que solo salga en vertical. El 0 es horizontal

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This layout must contain every view id looked up below; a missing one gives null and
        // fails when its method is first called.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //desde aqui las variables para todos

        //-----------------------------------------------
        //datos del ejercicio
        ejercicio0Name = (getResources().getString(R.string.man_m3_7));
        ejercicioName = (getResources().getString(R.string.man_m3_7));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m3_7));
        ejercicioGif = ("man_m3_7.gif");
        ejercicioVideo = "W3dWc1p_JFs";

        TextView t=(TextView) findViewById(R.id.titulo);
        String ejercicioNameMili = ejercicioName;
        t.setText(ejercicioNameMili);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is ignored. The gif view stays empty and the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        //-----------------------------------------------
        // coloreo del logo
        ImageView simpleImageView = (ImageView) findViewById(R.id.ejer18);
        simpleImageView.setImageResource(R.drawable.ic_ejercicios);
        simpleImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //-----------------------------------------------
        // cambiar la imagén de entrenamiento según lo número sea
        ImageView myImageView = (ImageView) findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_b_09);

        //datos que se pasan a la pantalla de detalle al apretar en el Linear Layout
        final String tituloEjercicio = ejercicioName;
        final String descEjercicio = ejercicioDesc;
        final String gifEjercicio = ejercicioGif;
        final String videoEjercicio = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // While the detail screen is open the countdown stays paused. Coming back restarts
                // only the gif, and the timer waits for the play button.
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                // These extra keys are how the detail screen receives the data; renaming one means
                // changing the reader too.
                intent.putExtra("titulo", tituloEjercicio);
                intent.putExtra("desc", descEjercicio);
                intent.putExtra("gif", gifEjercicio);
                intent.putExtra("video", videoEjercicio);
                startActivity(intent);
            }
        });
        //-----------------------------------------------
        //código para controlar los banners de anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //here check subscription status
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // A key that was never saved reads as false. Ads show unless one of the three
            // subscription flags was stored as true.
            mBottomBanner.setVisibility(View.GONE);
        } else{
            //Set Up banner
            setUpBottomBanner();
        }

        TextView m=(TextView) findViewById(R.id.textPausa);
        String Mili = (getResources().getString(R.string.preparate));
        m.setText(Mili);

        //código para el temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds. It is multiplied by 1000 for the timer and by 10 for the
        // progress divisor, so changing it rescales both.
        duration = Integer.parseInt("60");

        //progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //lado por el que empieza el progressbar
        progressBar.setRotation(180);

        //textview que me mostrará el numero del temporizador
        textView = (TextView) findViewById(R.id.timer);
        //inicialización del tts
        ttsManager = new TTSManager();
        // TTS must be initialised before the timer and the buttons below can queue speech.
        ttsManager.init(this);
        // int arithmetic, so 60 gives 60000 ms. It stays well within range for any realistic pause
        // length.
        long millisInFuture = duration * 1000;

        //----------------------------------------------------------
//Código referente al boton INFO CLASES ----------------------------------------

        ImageView button4 = (ImageView) findViewById(R.id.buttonInfoClases);

        button4.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                //cuando apreta el boton de info clases
                gifImageView.stopAnimation();
                //indica que se ha ha hecho pausa introduciendo true en la variable isPaused declarada al inicio
                isPaused = true;

                // The dialog object only needs to be built; its constructor shows itself.
                new DialogInfoClase9Entreno7(Pause_18.this);

            }

        });

        //----------------------------------------------------------
        //código del contador

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Android's CountDownTimer cannot be paused, so pausing works through these flags: the
            // next tick, at most 100 ms later, sees a flag and cancels this timer for good.
            // Resuming starts a new timer from timeRemaining.
            public void onTick(long millisUntilFinished) {
                //si la variable -isPaused- esta a false sigue ejecutandose el temporizador
                if (!isPaused && !isCanceled) {
                    //esto muestra en los segundos en un TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //para poner el progressbar en 0 exacto cuando acabe la cuenta atrás.
                    int i = (int) ((millisUntilFinished) / (duration * 10));

                    progressBar.setProgress(i);

                    //-----------------------------------------------
                    timeRemaining = millisUntilFinished;
                    //-----------------------------------------------

                }else {
                    //si se para el temporizador se cancela.
                    cancel();
                }
            }

            // This runs only if no tick saw a flag first. Any exit path must set isCanceled or
            // isPaused, or this would still open MainActivity18 later.
            public void onFinish() {
                // A missing "pito" or "voz" preference counts as true, so the whistle and the
                // voice are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameMili = ejercicioName;
                    ttsManager.initQueue(ejercicioNameMili);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                // A 0, 0 transition switches screens without animation.
                overridePendingTransition( 0, 0);
                // finishAffinity clears this task's back stack, so back from the next exercise
                // does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        //-----------------------------------------------
        //código del boton de cerrar rutina
        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cuando apreta el botonCerrarRutina

                //declaro que se abra el cuadro de dialogo del cierre de rutina
                new DialogCerrarRutina(Pause_18.this);

                // The timer is paused while the close dialog is up. Cancel and continue in the
                // dialog only dismiss it, so the timer stays paused until play is pressed.
                gifImageView.stopAnimation();
                //indica que se ha ha hecho pausa introduciendo true en la variable isPaused declarada al inicio
                isPaused = true;
            }

        });
        //-----------------------------------------------
        //codigo del boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                //cuando apreta el button2 = arriba buttonShare =  share
                gifImageView.stopAnimation();
                isPaused = true;
                // aqui se pondria la url de la propia app
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is a store link to this app's package id.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity (Intent.createChooser(share, "Share with"));
            }

        });

        //---------------------------------------------------------------------------------------------
        //codigo del boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                //cuando apreta el button5 = boton abajo central = boton play

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameMili = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioNameMili);
                }

                //se inicia el gif
                gifImageView.startAnimation();
                //se cambia a false para que la cuenta atrás siga
                isPaused = false;
                // Both flags must be cleared, or the new timer's first tick would cancel it
                // straight away.
                isCanceled = false;
                //se declara con que tiempo le queda al temporizador al apretar el botón play
                long newMillisInFuture = timeRemaining;

                // This second timer uses the same flag checks as the first. Pausing again cancels
                // it the same way, and the next play press builds another one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newMillisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        //si la variable -isPaused- esta a false sigue ejecutandose el temporizador
                        if (!isPaused && !isCanceled) {

                            //esto muestra en los segundos en un TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //para poner el progressbar en 0 exacto cuando acabe la cuenta atrás.
                            int i = (int) ((millisUntilFinished) / (duration * 10));

                            progressBar.setProgress(i);

                            //-----------------------------------------------
                            timeRemaining = millisUntilFinished;
                            //-----------------------------------------------

                        }else {
                            //si se para el temporizador se cancela.
                            cancel();
                        }
                    }

                    // Like the first timer, this finish path follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameMili = ejercicioName;
                            ttsManager.initQueue(ejercicioNameMili);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });
        //-----------------------------------------------
        //codigo del boton pause
        ImageView button = (ImageView) findViewById(R.id.pausa);

        button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                //cuando apreta el button6 = boton abajo izquierda = pausa
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameMili = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNameMili);
                }
            }

        });
        //-----------------------------------------------
        //código del boton atrás

        ImageView buttonbacx = (ImageView) this.findViewById(R.id.left);

        buttonbacx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cuando apreta el boton de atras
                isPaused = true;
                // isCanceled makes the running timer cancel itself on its next tick, so its
                // onFinish cannot open MainActivity18 after we moved to MainActivity17.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Back announces ejercicio0Name. Here it reads the same string resource as
                    // ejercicioName.
                    String ejercicioNameMili = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNameMili);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }

        });

        //-----------------------------------------------
        //código del boton siguiente

        ImageView buttonSig = (ImageView) this.findViewById(R.id.right);

        buttonSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cuando apreta el boton siguiente
                isPaused = true;
                // This stops the countdown before we leave, so its own onFinish does not launch
                // MainActivity18 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameMili = ejercicioName;
                    ttsManager.initQueue(ejercicioNameMili);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }

        });

        //-----------------------------------------------
    }

    //esto es lo que hace aparecer el cuadro de dialogo al apretar el botón de cerrar rutína.
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown from the constructor, and no reference is kept. Each call
         * creates a new dialog.
         */
        private DialogCerrarRutina(Context context) {
            //cuadro de dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it, with the same effect as the
            // cancel button.
            dialog.setCancelable(true);
            //el color de fondo exterior al cuadro de dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //se relaciona con el xml
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //se declaran las variables para definir los botones del cuadro de dialogo
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //declaración del OnClick del botón cancelar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {



                @Override
                public void onClick(View v) {
                    //cuando apreta el boton de cancelar
                    dialog.dismiss();//cierra el cuadro de dialogo
                }
            });
            //declaración del OnClick del botón salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cuando apreta el boton de salir
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));

                }
            });
            //declaración del OnClick del botón continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();//cierra el cuadro de dialogo
                }
            });
            dialog.show();
        }
    }

    //-----------------------------------------------
    //papel de animación para controlar los gifs
    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the gif even when the countdown is paused. Gif and timer can be out of
        // step after returning from another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //-----------------------------------------------

    @Override
    public void onBackPressed() {

        //declaro que se abra el cuadro de dialogo del cierre de rutina
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        //indica que se ha ha hecho pausa introduciendo true en la variable isPaused declarada al inicio
        isPaused = true;
    }

//código para crear el bottom banner.
    private void setUpBottomBanner() {
        // Only the device with this id gets test ads; other devices get normal ad requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }
    //-----------------------------------------------
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            // The AdView is released here so it does not outlive the activity.
            mBottomBanner.destroy();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // This forwards the activity lifecycle to the AdView so it stops its work while
            // hidden.
            mBottomBanner.pause();
        }
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // This resumes the banner that onPause stopped.
            mBottomBanner.resume();
        }
    }

}
