/*
 * Runs a 60-second rest countdown before an exercise in a workout sequence, showing that
 * exercise's name, animated GIF and a progress bar, then opens the next workout screen. Pause,
 * continue, info, share, close and navigation controls all work through the shared isPaused and
 * isCanceled flags: once either is set, the running timer's next tick cancels it, and continuing
 * builds a fresh timer from timeRemaining, the last value an unpaused tick stored. onStop and
 * onStart use the same flags plus resumeOnStart to halt the countdown while hidden and restart it
 * on return. Whistle and voice cues read "pito" and "voz" from default preferences, while a
 * separate preference file holds subscription flags that decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; the tick handler checks it and cancels the
     * running timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (back, next, exit dialog); like isPaused it makes the next
     * tick cancel the timer, and it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuing starts a new timer from
     * this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was still running, so onStart restarts it but leaves a
     * user's own pause in place.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; also the base of the progress divisor used in each tick.
     */
    int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //Strings para guardar preferencias
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the app-private file PREF_FILE (mode 0), which is separate from the default
     * preferences later held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item id that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemid) {
        return getPreferenceObject().getBoolean(itemid, false);
    }
    public void saveSubscribeItemValueToPref(String itemid, boolean value) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(itemid, value).commit();
    }


    //Banner Adview
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name and ejercicioName get the same string here, so the back and next voice
        // cues speak the same name.
        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";


        //Titulo
        TextView Title = findViewById(R.id.titulo);
        Title.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; an IOException from opening
            // or reading is caught and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejericicio = findViewById(R.id.ejer5);
        ejericicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red color.
        ejericicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        //Info_Ejercicios
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before leaving stops the countdown on its next tick; on return it does
                // not resume by itself, because onStop already saw isPaused set.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        //Eliminar Publicidad despues de la subscripciÃ³n// Permite desactivar la publicidad, si se ha adquirido la subscripcion
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored true the banner is hidden and no ad is requested; the
        // nested biyearly and yearly checks only set the same GONE state. Without the monthly
        // flag, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){//si tiene la subscripcion mensual
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){//si tiene la subscripcion semestral
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){//si tiene la subscripcion anual
                    mBottomBanner.setVisibility(View.GONE);
                }}}
        else {setUpBottomBanner();}//Mostrar Publicidad si no tiene subscripcion




        //Fraces
        TextView Textpausa = findViewById(R.id.textPausa);
        String preparate = getResources().getString(R.string.preparate);
        Textpausa.setText(preparate);



        //Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String resultString = "60";
        duration = Integer.parseInt(resultString);// duration in seconds

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // One TTSManager, initialised here, serves every voice cue in this screen.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;




        //BOTON CLASES B
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog builds and shows itself in its constructor; the countdown stays
                // halted until continue is pressed.
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_5.this);
            }
        });



        //TEMPORIZADOR//
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();  // Cancelar temporizador
                }
            }

            // Reached only if no tick cancelled the timer. After the cues it opens MainActivity5
            // without a transition; finishAffinity finishes this activity and those below it in
            // the task with the same affinity, so back does not return here.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(ejercicioNext);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //BOTON CERRAR
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; whether it is dismissed or not,
                // the countdown stays paused until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //BOTON COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the store page link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });




        //CONTINUAR
        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Copied before the new timer starts overwriting timeRemaining. The old timer is
                // cancelled explicitly too, since continue can be pressed while it is still
                // running; without this two timers would tick and finish together.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, only started from remainingTime;
                // a change to one must be mirrored in the other.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar temporizador
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String ejercicioNext = ejercicioName;
                            ttsManager.initQueue(ejercicioNext);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //PAUSAR
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String unterbrecht = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(unterbrecht);
                }
            }
        });





        //ATRAS ACTIVIDAD//
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags stop the countdown for good, so onStop does not schedule a resume
                // while this activity finishes.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioNext = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNext);
                }

                // Goes back to MainActivity4 and finishes only this activity.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //SIGUIENTE ACTIVIDAD//
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause; unlike onFinish, only this activity is finished,
                // not the ones below it.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(ejercicioNext);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }




    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate; resumeOnStart is false then, so
        // the timer started in onCreate runs unchanged.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a return from the background restarts the countdown
            // from timeRemaining with the same voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused, or one
        // being left, stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers keep no use of the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog cerrarrutina = new Dialog(context);
            cerrarrutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses the dialog; like the close and
            // continue buttons this leaves the countdown paused.
            cerrarrutina.setCancelable(true);
            cerrarrutina.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            cerrarrutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) cerrarrutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cerrarrutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cerrarrutina.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrarrutina.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from scheduling a resume while this screen finishes
                    // and the routine's class screen opens.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrarrutina.dismiss();
                }
            });

            cerrarrutina.show();
        }
    }



    //Metodos Publicidad Adview
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device and loads it into the
        // banner; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    // Resume Adview//
    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the banner view; the same null guard is used in
        // onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //Pausa Adview
    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //Destroy Adview
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
