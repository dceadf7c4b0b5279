package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the exercise shown in the title. It counts down a fixed 60 s and then opens
 * MainActivity11. Pausing is done with the isPaused and isCanceled flags. The running countdown
 * checks them on each tick and cancels itself, so resuming means starting a new countdown from
 * timeRemaining.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Holds only the subscription flags. The sound and voice switches are read from the default
     * preferences in sharedPref, not from this file.
     */
    public static final String PREF_FILE = "MyPrfDB"; // shared preferences file name
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // device id

    private TextView textView;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    /**
     * returns shared preferences object
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    /**
     * returns shared preferences Editor object used to make changes to shared preferences object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * returns subscription status for given item
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        // A product that was never saved reads as not subscribed, so the banner is shown.
        return getPreferenceObject().getBoolean(productId, false);
        // false is defValue, it will be returned if
        // given productId is not saved in sharedPreferences object
        // OR
        // given productId is not subscribed
    }

    /**
     * saves given item's subscription status to shared preferences
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout is first inflated in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName  = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        TextView tit = findViewById((R.id.titulo));
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the view is left without an animation and the countdown
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); //se busca el GIF
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView img11 = findViewById(R.id.ejer11);
        img11.setImageResource(R.drawable.ic_ejercicios);
        img11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;  //pongo isPaused=true para que el tiempo no avance mientras salgo como información
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /*AD BANNER PART 1*/
        // initializing Ad banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // checking if this item is already subscribed or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            /*
            monthly item is subscribed
            in this case, hiding ads
             */
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // monthly item is not subscribed
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // 6 monthly item is subscribed
                // in this case, hiding ads
                mBottomBanner.setVisibility(View.GONE);
            } else {
                // 6 monthly item is not subscribed

                // checking if this item is already subscribed or not
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    /*
                    yearly item is subscribed
                    in this case, hiding ads
                     */
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // if we are here means
                    // a) monthly item is not subscribed
                    // b) 6 months item is not subscribed
                    // c) yearly item is not subscribed
                    // step 1. request for the ad
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //initialize preference manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //fixed rest duration in seconds
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the bar fills from the opposite side.
        progressBar.setRotation(180);
        //text view showing remaining time
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //time remaining in millis
        long remainingTime = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;  //pongo isPaused=true para que el tiempo no avance mientras salgo como información
                new DialogInfoClase9Entreno4(Pause_11.this);
            }
        });

        //remainingTime = Cuenta tiempo que queda
        //duration = duracion de la actividad
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            // Each tick updates the text, the bar and timeRemaining. A tick that finds either flag
            // set cancels this countdown instead, leaving timeRemaining at the last value shown.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    //format millis to seconds and show it to user
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //get value between 0-100
                    int per = (int) (millisUntilFinished / (duration * 10));
                    // per = millis / (duration * 10), giving a 0–100 value: 60000 / 600 = 100 at
                    // the start, 30000 / 600 = 50 halfway.
                    progressBar.setProgress(per);
                    // Only ticks that ran update this, so a resume restarts from the last tick, up
                    // to 100 ms off. It starts at 0, so continuar before any tick passes 0 as the
                    // length.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            // Only this first countdown plays the whistle. The resumed one below speaks the name
            // only.
            @Override
            public void onFinish() {
                //play sound +verify check if sound is enable first
                if (sharedPref.getBoolean("pito", true)) {
                    // Both "pito" and "voz" default to true, so sound and voice are on until
                    // switched off.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);  //Para que no tenga efecto deslizante la pantalla
                // Unlike left and right, which call finish(), this also closes every activity
                // below in the task.
                finishAffinity();  //killing current activity
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown is stopped. Closing the dialog with its
                // own buttons doesn't clear isPaused, so time only resumes through continuar.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;  //pongo isPaused=true para que el tiempo no avance mientras salgo como información
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;  //pongo isPaused=true para que el tiempo no avance mientras salgo como información

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spoken before restarting so the cue is queued ahead of the exercise name at
                // finish.
                if (sharedPref.getBoolean("voz", true)) {  //Primero que suene la palabra "Weiter"
                    String wei = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wei);
                }

                gifImageView.startAnimation();
                // Both flags are cleared here and nowhere else, so this handler is the only way to
                // resume after a pause, the info screen, share or the close dialog.
                isPaused = false;
                isCanceled = false;
                //el tiempo sigue avanzando desde el tiempo restante guardado hasta 0
                long remainingTime = timeRemaining;
                //aqui comienza el counter de nuevo; con las dos variables isPaused isCanceled el primer counter se detiene
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    // Same tick logic as the first countdown. Progress still divides by the full
                    // duration, so the bar continues from where it stopped rather than from 100.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //format millis to seconds and show it to user
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //get value between 0-100
                            int per = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(per);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Same exit as the first countdown, whistle included.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            // Both "pito" and "voz" default to true, so sound and voice are on until
                            // switched off.
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {  //solo deben sonar las voces
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);  //Para que no tenga efecto deslizante la pantalla
                        finishAffinity();  //killing current activity
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only isPaused is set, so timeRemaining is kept for continuar.
                isPaused = true;  //pongo isPAused a true para que la cuenta remaining time se pare
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;  //pongo isPAused a true para que la cuenta remaining time se pare
                // isCanceled is also set so the countdown stops on its next tick even if something
                // clears isPaused before it runs.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                // Goes back to the previous exercise. It speaks ejercicio0Name, which comes from
                // the same string resource as ejercicioName.
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);  //Para que no tenga efecto deslizante la pantalla
                // finish() rather than finishAffinity(), so activities below this one stay in the
                // task.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;  //pongo isPAused a true para que la cuenta remaining para la cuenta del tiempo
                // Skipping ahead stops this countdown the same way as left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);  //Para que no tenga efecto deslizante la pantalla
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs regardless of isPaused. After returning from the info screen the GIF moves again
        // while the countdown stays stopped until continuar.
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

    /**
     * Back doesn't leave directly. It opens the close dialog and stops the countdown, as the close
     * button does.
     */
    @Override
    public void onBackPressed() {
        new Pause_11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;  //pongo isPaused=true para que el tiempo no avance mientras salgo como información
    }

        /**
         * Confirmation shown by the close button and by back. It is built and shown from the
         * constructor, so creating one is all a caller does.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Dismissing by tapping outside or with back leaves isPaused set, the same as
                // closing with buttonCerrar.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set so a countdown still running cancels itself at its next tick instead
                        // of opening MainActivity11 after this screen has gone.
                        isCanceled = true;
                        finish();
                        // Started from the application context after finish(), returning to
                        // Clase12ActivityEntreno12.
                        startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only dismisses. The countdown resumes through the screen's continuar
                        // button, not through this one.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

    /*AD BANNER PART 1*/
    /**
     * loads bottom banner
     */
    private void setUpBottomBanner() {
        // creating ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // adding test device

        // loading banner ad
        mBottomBanner.loadAd(adRequest);

        // set ad listener for callback events
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // banner ad is loaded successfully
            }

            @Override
            public void onAdClosed() {
                // banner ad is closed
            }
        });
    }

    /**
     * The banner view exists even when a subscription hides it, so pause, resume and destroy are
     * forwarded in every case.
     */
    @Override
    public void onResume() {
        super.onResume();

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
