/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing the
 * coming exercise's name, an animated GIF read from assets, a shrinking progress bar and the
 * seconds left. All pause paths (pause button, info, share, close dialog, back key, onStop) set
 * isPaused, which stops the running timer on its next tick, while the on-screen continue button
 * builds a fresh timer from timeRemaining. When the countdown ends, or the user taps the right
 * arrow, MainActivity7 opens; the left arrow goes back to MainActivity6. Optional whistle and
 * speech follow the "pito" and "voz" default preferences, and a banner ad loads only when the
 * monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The isPaused, isCanceled and timeRemaining fields are shared by the click handlers and by
 * whichever CountDownTimer is running, so every pause or resume goes through them.
 */
public class Pause_7 extends AppCompatActivity {
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    private long timeRemaining = 0; // Para guardar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor in the progress formula, so changing it
     * keeps the bar scaled to the full length.
     */
    private int duration;

    String ejercicioName, ejercicioDesc,ejercicio0Name,
            ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Mi Preferencia
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens a private file named PREF_FILE that holds the subscription flags, separate
        // from the default preferences used for the sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The earlier exercise's name is spoken only by the left arrow; the current exercise's
        // name is the title and is spoken on finish and by the right arrow.
        ejercicio0Name=getResources().getString(R.string.barra_m1_14);
        ejercicioName =getResources().getString(R.string.man_m1_5);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif ="man_m1_5.gif";
        // Video id forwarded unchanged to the detail screen as the "video" extra.
        ejercicioVideo= "UhgmoSGxTGU";



        //Titulo Ejercicio
        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//Start the gif animation
        gifImageView = findViewById(R.id.gifImageView);

        try {
            //Carpeta Assets
            InputStream ins= getAssets().open(ejercicioGif);
            // The whole asset is read into memory before GifImageView gets it; if reading fails
            // the view stays empty, and the later start and stop calls still run on it.
            byte[] imgBytes= IOUtils.toByteArray(ins);
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin gif si el asset no se puede leer
        }

//botón
        ImageView bt_actividad= (ImageView) findViewById(R.id.ejer7);
        bt_actividad.setImageResource((R.drawable.ic_ejercicios));
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its shape.
        bt_actividad.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

//Datos Clase Ejercicio
        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Set click listener to the layout
        final String titulo1=ejercicioName ;
        final String desc=ejercicioDesc ;
        final String gif1=ejercicioGif ;
        final String video=ejercicioVideo ;

        LinearLayout info=findViewById(R.id.info);
        // Opening the exercise details pauses the countdown, and it stays paused when the user
        // returns until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation when the layout is clicked
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el cronómetro
                Intent i = new Intent(Pause_7.this,DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif1);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        //Publicidad Admob//Banner
        mBottomBanner =(AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again; when it is false the banner loads whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView _getReady =(TextView)findViewById(R.id.textPausa);
        _getReady.setText(R.string.preparate);

        //Preferencia
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

        //Progress Bar/TextView/Tick/Duración
        duration =Integer.parseInt("60");
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it empties from the other side as progress
        // drops.
        progressBar.setRotation(180);
        textView =(TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is set up here, before any handler or timer callback queues speech.
        ttsManager.init(Pause_7.this);
        // 60 seconds becomes 60000 ms; the int product fits easily.
        long duration1 = duration *1000;

//Info Ejercicio
        ImageView buttonInfo =(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation when the image is clicked
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el cronómetro
                new DialogInfoClase9Entreno1(Pause_7.this);
            }
        });

//Progress Bar/TextView/Tick/Duración
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag: the next tick after isPaused or
                // isCanceled is set cancels it, so up to 100 ms can pass first. Resuming always
                // needs a new timer built from timeRemaining.
                if (!isPaused) {
                    if (isCanceled) {
                        this.cancel();
                    } else {
                        // Integer division truncates, so 59999 ms shows 59 and values under 1000
                        // show 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599
                        // ms gives 0; the bar goes from 100 down to 0 over the countdown.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }
                }
                else {
                    this.cancel();
                }
            }
            // Reached only when the countdown runs out uncancelled; both sound settings default to
            // on when never set.
            public void onFinish() {
// Play sounds
                Boolean pito = sharedPref.getBoolean("pito", true);
                if(pito)SoundPool.playWhistle(getApplicationContext());

                Boolean voz = sharedPref.getBoolean("voz", true);
// Voz
                if(voz) {
                    String text =ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Intent
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the arrow buttons, which close only this screen.
                finishAffinity();
            }
        }.start();

        //Cerrar
        ImageView buttonClose =(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause flag is set; both run in the same click, so
                // the timer stops on its next tick.
                new DialogCerrarRutina(Pause_7.this);
                // Stop the GIF animation when the image is clicked
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el cronómetro
            }
        });

        //Compartir
        ImageView buttonShare =(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation when the image is clicked
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el cronómetro
                // Opens a system chooser with a plain-text store link, pausing first so the
                // countdown does not finish while the chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com." +
                        "dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Seguir
        ImageView play =(ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on; onStart also comes through here, so
                // an automatic resume is announced too.
                Boolean voz = sharedPref.getBoolean("voz", true);
                // Voz
                if(voz) {
                    String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Reanudar el contador desde donde se quedó
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el contador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and updating
                    // the same views at once.
                    countDownTimer.cancel();
                }
                // Starts from the last value a tick saved; timeRemaining stays 0 until the first
                // tick runs, so pressing continue before then builds a zero-length timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Either flag stops this timer, so a pause or an arrow press after
                        // resuming works the same way as with the first timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            this.cancel();
                        }
                    }

                    // Same end-of-rest steps as the first timer: whistle, exercise name, empty
                    // bar, then MainActivity7 with finishAffinity.
                    public void onFinish() {
                        Boolean pito = sharedPref.getBoolean("pito", true);
                        if(pito)SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause
        ImageView buttonPause =(ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation when the image is clicked
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer object is left for its own next tick to
                // cancel.
                isPaused = true; // Pausa el cronómetro
// Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        //Left
        ImageView bt_izquierda =(ImageView) findViewById(R.id.left);
        bt_izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the screen is replaced, so its
                // onFinish cannot start MainActivity7 after the user went back.
                isPaused = true; // Pausa el cronómetro
                isCanceled = true;
// Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Intent
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Right
        ImageView bt_derecha =(ImageView) findViewById(R.id.right);
        bt_derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausa el cronómetro
                isCanceled = true;
// Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Intent
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }
    /**
     * Restarts the GIF when the screen comes back, and resumes a countdown that onStop paused.
     */
    @Override
    protected void onStart() {
    // Start the GIF animation
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate, whether or not
        // the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after onStop rebuilds the timer
            // from timeRemaining and speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        // Stop the GIF animation
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume; one the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            // The constructor builds and shows the dialog itself, so each new instance shows one
            // dialog.
            final Dialog dialog = new Dialog(ctx);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing through the close icon or the continue button leaves isPaused
                    // set, so the countdown waits until the screen's own continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled stops the timer on its next tick, so it cannot open MainActivity7
                    // after the routine screen has been launched.
                    isCanceled = true;
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno1.class);
                    startActivity(intent);

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * super.onBackPressed is not called, so the back key never leaves directly; it asks through
     * the close dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        // Show a dialog asking the user if they want to exit the routine
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausa el cronómetro
    }
    //Publicidad Admob//Banner
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device, and loadAd starts fetching into the
        // banner view.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {//Publicidad Admob//Banner
        super.onResume();
        // The banner view is resumed even when it is hidden for subscribers; the null check covers
        // a layout without the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {//Publicidad Admob//Banner
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {//Publicidad Admob//Banner
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed, whether or not an ad was
        // loaded.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
