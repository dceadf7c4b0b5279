/*
 * Runs a 60-second rest countdown before the exercise of MainActivity20, showing that exercise's
 * title and GIF, and reads the sound and voice settings from the default shared preferences. A
 * CountDownTimer ticking every 100 ms updates the seconds text and the progress bar and stores the
 * time left in timeRemaining. The pause, info, share, close and back actions only set isPaused,
 * and the running timer cancels itself on its next tick. The continuar button builds a fresh timer
 * from timeRemaining, and onStop/onStart use resumeOnStart to pause and restart it while the
 * screen is hidden. Finishing the countdown or pressing the right arrow opens MainActivity20, the
 * left arrow opens MainActivity19, and a banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It is also the base of the progress divisor, so with 60 the progress
     * value runs from 100 down to 0.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by every action that pauses. The onTick of whichever timer is running checks it and then
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting, so the timer stops and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by onTick, in ms. It is the start value of the timer that continuar
     * creates, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "pito" and "voz" flags. Both are read with a default of
     * true, so they are on until saved otherwise.
     */
    private SharedPreferences sharedPref;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * The exercise that follows this rest. Its values go to the detail screen, and its name is
     * spoken when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken when the left arrow is pressed. Here it is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;


    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Separate preference file for the subscription flags, not the default preferences used for
     * sound and voice. Mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * A missing key reads as false, so a device with no stored subscription sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String var) {
        return getPreferenceObject().getBoolean(var, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String var, boolean value) {
        getPreferenceEditObject().putBoolean(var, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m9_10);


        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        // Asset file name, read below and also sent to the detail screen in the gif extra.
        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;

        // If the asset is missing or unreadable, the exception is swallowed, the GIF view stays
        // empty and the countdown still starts.
        try {
            is = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView takes its data as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Icono de info
        ImageView ejer20 = (ImageView) findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        // Set Image //
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //ENVIAR A INFO EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout mostrarInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown. Because isPaused is already true when onStop
        // runs, returning leaves it paused until continuar is tapped.
        mostrarInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //PAUSA
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //PUBLICIDAD
        // Create an ad.
        mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner and skips the ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // setting bottom banner
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; ms below becomes 60 * 1000 = 60000.
        int milisegundos = 60;

        duration = Integer.parseInt(String.valueOf(milisegundos));

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a circle, so the bar drains from the opposite end as the progress value
        // falls.
        this.progressBar.setRotation(180f);

        this.textView = (TextView) findViewById(R.id.timer);

        this.ttsManager = new TTSManager();

        // Initialised before the timer starts, because its callbacks and the buttons queue speech
        // through this manager.
        this.ttsManager.init(this);

        long ms = duration * 1000;

        //INFO
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_20.this);
            }
        });

        // Ticks every 100 ms starting from 60000 ms. With 45000 ms left, the label shows 45 and
        // progress is 45000 / (60 * 10) = 75; it starts at 100.
        countDownTimer = new CountDownTimer(ms, 100) {

            @Override
            public void onTick(long timeInMillis) {
                // Pausing works by cancelling from inside the tick. The pausing tick does not
                // update timeRemaining, so a resume restarts from the previous tick's value, at
                // most 100 ms earlier.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows 59.
                    int seconds = (int) (timeInMillis / 1000);

                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (timeInMillis / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = timeInMillis;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice each play only if their preference is true or was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                progressBar.setProgress(0);
                Intent intent= new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so going back from MainActivity20 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();


        //CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the reference is not used
                // afterwards.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_20.this);
                //PAUSA
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView compartir2 = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, and it stays paused after returning from the chooser.
        compartir2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSA
                gifImageView.stopAnimation();
                isPaused = true;

                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String strAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;

                //COMPARTIR
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, strAppLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken every time this listener runs, including the simulated click from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeInMillisCon = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never update the
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remaining
                // time. duration is unchanged, so progress keeps the 60-second scale: 30000 ms
                // left gives 50.
                countDownTimer = new CountDownTimer(timeInMillisCon, 100) {

                    @Override
                    public void onTick(long timeInMillis) {
                        if (isPaused || isCanceled)
                            cancel();
                        else {
                            int seconds = (int) (timeInMillis / 1000);
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (timeInMillis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeInMillis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text =ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent= new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);

                        //Quitar la transicion del activity
                        overridePendingTransition(0, 0);

                        //Cerrar todas las actividades
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });

        //PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSA
                gifImageView.stopAnimation();
                // Only the flag stops the timer. The remaining time is already saved in
                // timeRemaining for continuar.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSA
                isPaused = true;
                // Both flags stop the timer at its next tick and keep onStop from scheduling a
                // resume, since this screen is closing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Previous exercise. Unlike onFinish, this calls finish(), so only this activity
                // closes.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);

                //Quitar la transicion del activity
                overridePendingTransition(0, 0);

                //Cerrar la actividad actual
                finish();

            }
        });

        //RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSA
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the next exercise at once.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                //Quitar la transicion del activity
                overridePendingTransition(0, 0);

                //Cerrar la actividad actual
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first so the restart happens only once, not on every later onStart.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, so a resume after onStop also speaks the
            // sn_weiter text when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. One the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //CERRAR DIALOG RUTINA
    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
        //PAUSA
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Close confirmation dialog. All its work happens in the constructor, which builds the dialog,
     * wires its buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);  //Cerrar con el boton Atras o tocando fuera del cuadro.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar_app = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button clickButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //Cerrar
            cerrar_app.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continuar icon is tapped.
                    dialog.dismiss();
                }
            });

            //Salir
            clickButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    //APAGAR TIEMPO RESTANTE
                    isCanceled = true;
                    //Mover a Rutinas
                    //Cerrar la actividad actual
                    finish();
                    // After finishing this screen, opens the routine screen
                    // Clase11ActivityEntreno2. isCanceled set above keeps onStop from scheduling a
                    // resume.
                    Intent intent= new Intent(getApplicationContext(), Clase11ActivityEntreno2.class);
                    startActivity(intent);
                }
            });

            //Continuar
            continuar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Same as the close icon: only dismisses, and the countdown remains paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }





    //PUBLICIDAD
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener below is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
        //For BottomBanner
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle here and in onPause and onDestroy. A
            // banner hidden for subscribers still receives these calls.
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
        // Destroy an AdView before finish Activity.
        super.onDestroy();
        // The null check guards against a layout without the banner view, since findViewById then
        // returns null.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
