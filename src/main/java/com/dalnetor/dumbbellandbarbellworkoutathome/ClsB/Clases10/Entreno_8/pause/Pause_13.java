/*
 * Runs a 60-second rest countdown that shows one exercise's title and looping GIF, then whistles,
 * speaks that exercise's name and opens its screen when time runs out. Each 100 ms timer tick
 * writes the remaining seconds, a progress value and timeRemaining. The shared isPaused and
 * isCanceled flags make whichever timer is running cancel itself on its next tick. The continue
 * button then builds a fresh timer from timeRemaining, and onStop and onStart reuse this
 * pause-and-continue path around backgrounding. Side buttons jump to the neighbouring screens, and
 * a bottom banner ad loads unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {


    /**
     * Receives a 0–100 value from each tick, measured against the full rest length rather than the
     * time left in the current timer.
     */
    private ProgressBar progressBar;
    /**
     * Full rest length in seconds; resumed timers also divide by it, so progress keeps counting
     * against the whole rest after a pause.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * When true, the next tick of the running timer cancels that timer instead of updating the
     * screen; every interrupting control sets it and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left for good; unlike isPaused alone, it also keeps onStop from
     * arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick that ran unpaused; continue restarts from it,
     * and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so returning resumes only a
     * countdown the user had not paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * ejercicioName is titled, spoken and handed to the detail screen; ejercicio0Name is only
     * spoken by the left button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicio0Name;

    // Preference Data
    private SharedPreferences getPreferenceObject() {
        // Opens the PREF_FILE store in private mode (0), a different file from the default
        // preferences that hold the sound toggles.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so with nothing stored the ad branch runs.
        return getPreferenceObject().getBoolean(key, false); //default value is false
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_14);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the countdown runs without
        // an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercito = (ImageView) findViewById(R.id.ejer13);
        ejercito.setImageResource(R.drawable.ic_ejercicios);
        ejercito.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final snapshots captured by the info listener, holding the values assigned above.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop finds isPaused already set and arms no
                // auto-resume, so the user returns to a frozen countdown.
                isPaused = true;

                Intent intent = new Intent(Pause_13.this,DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //version pago
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, but the view is kept, so the
        // lifecycle methods below still forward to it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            //no version pago
            setUpBottomBanner();
        }
        //fin version pago

        // TextView
        TextView TextWeiter = (TextView) findViewById(R.id.textPausa);
        TextWeiter.setText(R.string.preparate);

        // Holds the "pito" and "voz" toggles; both default to true, so whistle and speech play
        // unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String temp = "60";

        duration = Integer.parseInt(temp);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar's drawing direction; the value fed to it still falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is only queued later, on finish or on button presses.
        ttsManager.init(Pause_13.this);

        // 60 × 1000 = 60000 ms for the first timer.
        long durationMillis = duration *1000;


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_13.this);
            }
        });



//cuenta regresiva

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // A set flag stops the timer here and leaves timeRemaining at the last unpaused
                // tick, so at most one 100 ms tick is lost.
                if(!isPaused && !isCanceled) {

                    // Integer division floors, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // The divisor is duration × 10 = 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0: the percentage of the full rest still left.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);

                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {

                // The whistle and speech play independently, each gated by its own toggle.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those beneath it with the same affinity, so back from
                // the new screen does not return through earlier ones.
                finishAffinity();
            }
        }.start();



        //FIN--cuenta regresiva


        //botones de accion
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; dismissing it does not unpause, so
                // continue must be pressed afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed text through the system share chooser; the countdown stays paused
                // while the chooser is open.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });






        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the continue cue before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                long millisUntilFinished = timeRemaining;

                // Cancels the old timer first, so two timers never write the screen and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same behaviour as the first timer, but it starts from the remaining time: with
                // 30000 ms left, the first tick shows 30 and progress 50.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration, not by the shorter resumed
                            // length, so the bar continues where it stopped.
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same hand-off as the first timer's finish, because either timer may be
                        // the one that completes.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick within 100
                // ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps onStop, which runs as this screen is replaced, from arming an
                // automatic resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the preceding screen and announces it; finish() closes only this
                // activity.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest and opens the next screen at once, without the whistle.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue listener, so the continue cue is spoken and a new timer
            // starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; one the user had paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and freezes the countdown instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the close-routine dialog in its constructor. The close and continue buttons
     * only dismiss it, and exit leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the close button, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            // Definicion de Objetos Views
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            }
            );

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   // Set before finish so the following onStop does not
                                                   // arm a resume.
                                                   isCanceled = true;
                                                   finish();

                                                   // Opens the routine's overview screen after this one
                                                   // has been asked to finish.
                                                   startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));
                                               }
                                           }
            );


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       dialog.dismiss();
                                                   }
                                               }
            );
            dialog.show();
        }
    }




    // AD system
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    /**
     * Loads the banner for non-subscribers; both listener callbacks are empty, so ad events
     * trigger nothing here.
     */
    private void setUpBottomBanner() {
        //  Creating an advert request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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
        // Forwards the lifecycle to the banner whether it is shown or hidden, because the view is
        // kept in both cases.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground, matching resume above.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //FIN-- AD system

}
