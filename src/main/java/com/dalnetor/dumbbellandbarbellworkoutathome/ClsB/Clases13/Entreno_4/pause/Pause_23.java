/*
 * Shows a 10-second rest screen before the next exercise of a giant set, with that exercise's
 * name, its GIF read from the app assets and a reversed progress bar counting down. A
 * CountDownTimer ticking every 100 ms updates the seconds label, the bar and timeRemaining; when
 * it ends it may whistle and speak the exercise name, then opens MainActivity23 and calls
 * finishAffinity. Pause, info, share, close and back set isPaused so the running timer cancels
 * itself on its next tick, and the continue button starts a new timer from timeRemaining. onStop
 * and onStart share resumeOnStart, so a countdown that was still running when the screen left is
 * resumed by a simulated continue click. A bottom banner ad loads only when none of the three
 * subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * Pause length in seconds, set once in onCreate; the tick handlers divide by duration * 10 to
     * turn milliseconds left into a 0 to 100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Both are read on every tick, and either one being true makes the timer cancel itself.
     * isCanceled also marks that the screen is being left for good, so onStop does not schedule a
     * resume.
     */
    private boolean isPaused=false, isCanceled=false;
    /**
     * Last millisUntilFinished seen by a tick that was not cancelled; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    //Mi Preferencia
    public static final String PREF_FILE= "MyPrfDB";
    // Recupere la referencia del controlador SharedPreferences para un archivo llamado "MyPrfDB" en modo Propio.
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    // Recuperar el editor de objetos SharedPreferences para editar los valores
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    //Leer el valor booleano del SharedPreference dada la clave. Valor predeterminado es falso, si la clave no existe.
    public boolean getSubscribeItemValueFromPref(String key){
        // Returns false when the key was never saved, which leaves the banner shown in onCreate.
        return getPreferenceObject().getBoolean(key,false);
    }

    //Guarde el valor booleano en SharePreference dada la clave y el valor.
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    //ID Adsense Banner
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fijar Orientación
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Invocar Vista
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //CAMBIOS OBLIGATORIOS {
        //Introducir los nombres de los ejercicios(usaremos solo al ejercicio anterior)
        ejercicio0Name=getResources().getString(R.string.man_m7_16);
        // Title, TTS text on finish and on the right button, and the "titulo" extra for the detail
        // screen.
        ejercicioName =getResources().getString(R.string.man_m7_21);//Nombre
        ejercicioDesc =getResources().getString(R.string.Desc_man_m7_21);//Descripción
        // Asset file name read in the GIF block below and passed as the "gif" extra.
        ejercicioGif ="man_m7_21.gif";//Gif
        // Sent as the "video" extra to DetailActCls.
        ejercicioVideo ="M5423gYBkpU";//Video

        // Drawable shown in the extra image view further down.
        int extraImagen = R.drawable.clases_b_04;
        //}

        //NOMBRE DEL EJERCICIO
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //GIFIMAGEVIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view; if the file can't
        // be opened or read, the IOException is swallowed and the view stays without a GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //Sin GIF si no se puede leer el archivo
        }

        //UBICACIÓN DEL EJERCICIO
        ImageView pantallaImage = findViewById(R.id.ejer23);
        pantallaImage.setImageResource(R.drawable.ic_ejercicios);
        pantallaImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //EXTRA IMAGE
        ImageView extraImagenImage = findViewById(R.id.image);
        extraImagenImage.setImageResource(extraImagen);

        // Final copies so the anonymous info listener can capture them.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        //INFORMACIÓN DEL EJERCICIO
        LinearLayout layoutInfo =findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {
                // Setting isPaused makes the countdown cancel on its next tick while the detail
                // screen is open; because the flag is already true, onStop does not set
                // resumeOnStart, so the user must press continue on return.
                gifImageView.stopAnimation();isPaused=true;Intent intent= new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);intent.putExtra("desc", desc);intent.putExtra("gif", gif);intent.putExtra("video", video);startActivity(intent);
            }
        });

        //SharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration2 = "10";//Pausa en segundos
        // With duration 10 the first timer runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt(duration2);

        //PROGRESSBAR INVERTIDO
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the filled part shrinks toward the opposite edge as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call in the timer or the buttons.
        ttsManager.init(this);

        //TEXTO PAUSA
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //TIMER DURATION
        long millisInFuture = duration * 1000;

        // The info dialog pauses the countdown the same way; it is not resumed when the dialog
        // closes.
        ImageView iconInfoClase = findViewById(R.id.buttonInfoClases);iconInfoClase.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {gifImageView.stopAnimation();isPaused=true;new DialogInfoGiantSet(Pause_23.this);}
        });

        //TIMER DURATION2
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Runs every 100 ms until the timer ends or cancels itself.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling here leaves timeRemaining at the last value written, which
                    // continue then resumes from.
                    cancel();
                } else {
                    // Integer division truncates, e.g. 9950 ms shows "9".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Example: 7300 ms left with duration 10 gives 7300 / 100 = 73; the start
                    // value is 10000 / 100 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                //Campana
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays unless the "pito" setting is false; a missing key counts
                    // as on.
                    SoundPool.playWhistle(getApplicationContext());
                }

                String text = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the upcoming exercise name unless "voz" is false.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_23.this, MainActivity23.class);
                Pause_23.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task with the same affinity,
                // so back from MainActivity23 does not return to this pause.
                finishAffinity();
            }
        }.start();

        //CROSS
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses the countdown until continue is pressed.
        imageViewClose.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {new DialogCerrarRutina(Pause_23.this);gifImageView.stopAnimation();isPaused=true;}
        });

        //SHARE
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {gifImageView.stopAnimation();isPaused=true;
                // Pauses first, then offers a plain-text link through the system share chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);intent.setType("text/plain");intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
                // Announces the resume by voice, restarts the GIF and clears both flags before the
                // new timer starts ticking.
                String textContinuar = getResources().getString(R.string.sn_weiter);
                if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(textContinuar);}
                gifImageView.startAnimation();isPaused=false;isCanceled=false;
                // Example: paused at 6400 ms, the new timer runs 6400 ms and shows "6" on its
                // first tick.
                long millisInFuture = timeRemaining;
                // Starts a fresh timer for the time left. It has the same tick and finish
                // behaviour as the first one.
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from ticking and finishing at
                    // once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so progress keeps using the
                // original duration as its base.
                countDownTimer = new CountDownTimer(millisInFuture, 100){
                    public void onTick(long millisUntilFinished){
                        if (isPaused||isCanceled){cancel();}else{textView.setText(""+millisUntilFinished/1000);
                            int progress=(int)(millisUntilFinished/(duration*10));progressBar.setProgress(progress);timeRemaining=millisUntilFinished;
                        }
                    }
                    public void onFinish(){
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        String text = ejercicioName;if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(text);}progressBar.setProgress(0);Intent intent=new Intent(Pause_23.this,MainActivity23.class);startActivity(intent);
                        overridePendingTransition(0, 0);finishAffinity();
                    }
                }.start();
            }
        });
        //PAUSA
        ImageView PausaImage = findViewById(R.id.pausa);
        PausaImage.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
                // Only the flag stops the timer, on its next tick; the voice says the pause text
                // if "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                String textPausa=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });
        //LEFT
        ImageView backwardImage = findViewById(R.id.left);
        backwardImage.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {isPaused=true;isCanceled=true;
                String textAnterior=ejercicio0Name;if (sharedPref.getBoolean("voz",true)){ttsManager.initQueue(textAnterior);}
                Intent intentAnterior=new Intent(Pause_23.this, MainActivity22.class);startActivity(intentAnterior);
                // Plain finish() here, unlike onFinish, so the screens below in the task stay.
                overridePendingTransition(0,0);finish();
            }
        });

        //RIGHT
        ImageView forwardImage = findViewById(R.id.right);
        forwardImage.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {isPaused=true;isCanceled=true;
                String textSiguiente=ejercicioName;if (sharedPref.getBoolean("voz",true)){ttsManager.initQueue(textSiguiente);}
                // Skips the rest of the pause and opens the same next screen as onFinish.
                Intent intentSiguiente=new Intent(Pause_23.this, MainActivity23.class);startActivity(intentSiguiente);
                overridePendingTransition(0,0);finish();
            }
        });

        // Recuperar el valor de SharePreference de la clave de suscripción
        //    Valor predeterminado es falso, si la clave no existe.
        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //ON para MostarBanner; OFF para Quitar Banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Each of the monthly, biyearly and yearly flags is checked in turn; the first one
            // found true hides the banner and no ad is requested.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    //Mostrar Adsense Ads
                    setUpBottomBanner();
                }
            }
        }

    }

    @Override
    protected void onStart() {super.onStart();gifImageView.startAnimation();
        // Reuses the continue button's handler, so the resume also gets the spoken cue and a fresh
        // timer from timeRemaining.
        if (resumeOnStart) {resumeOnStart = false;findViewById(R.id.continuar).performClick();}}
    @Override
    protected void onStop() {super.onStop();gifImageView.stopAnimation();
        // Acts only if the countdown was running; isPaused stops any pending tick and cancel()
        // stops the timer right away.
        if (!isPaused && !isCanceled) {resumeOnStart = true;isPaused = true;countDownTimer.cancel();}}
    @Override
    public void onBackPressed(){
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);gifImageView.stopAnimation();isPaused=true;
    }
    private void setUpBottomBanner(){
        // Built only from setUpBottomBanner, which onCreate calls when no subscription flag is
        // true.
        AdRequest adRequest=new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Loading the Bottom Banner Ad1
        mBottomBanner.loadAd(adRequest);
        //Set Ad Listener for Bottom Banner ad
        mBottomBanner.setAdListener(new AdListener(){@Override
        public void onAdLoaded(){
        }
            @Override
            public void onAdClosed(){}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The AdView gets the same resume, pause and destroy lifecycle calls as this activity.
        if (mBottomBanner!=null){mBottomBanner.resume();}
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null){mBottomBanner.pause();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null){mBottomBanner.destroy();}
    }

    /**
     * Creating an instance is enough: the constructor builds, wires and shows the dialog, and no
     * reference is kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogBoutonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogBoutonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);
            //Cerrar
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {@Override
                public void onClick(View arg0) {
                    // Closing only dismisses the dialog; the countdown stays paused until continue
                    // is pressed.
                    dialog.dismiss();
                }
            });
            //SALIR
            dialogBoutonSalir.setOnClickListener(new View.OnClickListener() {@Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from setting resumeOnStart before the class screen
                    // opens.
                    isCanceled=true;
                    //IR A LA CLASE
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                }
            });
            //CONTINUAR.
            dialogBoutonContinuar.setOnClickListener(new View.OnClickListener() {@Override
                public void onClick(View view) {
                // Like the close icon, only dismisses the dialog and leaves the timer paused.
                dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
