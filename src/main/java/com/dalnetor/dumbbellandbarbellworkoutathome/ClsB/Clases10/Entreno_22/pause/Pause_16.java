/*
 * Shows a one-minute rest screen between two exercises of a workout. It loads the upcoming
 * exercise's title and GIF and runs a countdown, drawn as seconds and as a rotated progress bar.
 * When the countdown ends it plays a whistle, speaks the exercise name and opens MainActivity16
 * while clearing the task's activities. The flags isPaused and isCanceled are shared by every tick
 * callback and button: pausing only sets a flag, the next tick cancels the timer, and resuming
 * builds a fresh timer from timeRemaining. onStop and onStart reuse that path, so a countdown
 * running when the screen is hidden restarts when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {



    /**
     * Hold the next exercise's title (ejercicioName), the previous one's title (ejercicio0Name),
     * and the description, asset file and video id passed to the detail screen; all are set once
     * in onCreate.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The tick callbacks divide by duration*10 to map the remaining milliseconds onto a 0–100 bar.
     */
    private int duration; // 1 minutos en segundos

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * isPaused makes the countdown stop at its next tick and is cleared again by the continue
     * button; isCanceled is set when the screen is being left for another exercise or for the
     * routine screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the latest tick that ran unpaused; it stays 0 until the first such
     * tick and is the start value of every resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time the countdown resumes, so onStop cancels whichever one
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it; a
     * countdown the user paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Opens PREF_FILE in private mode (0); the subscription flags are read from here under their
     * product keys.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String data) {
        return getPreferenceObject().getBoolean(data, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean data) {
        // commit() writes synchronously, so the value is stored by the time this returns.
        getPreferenceEditObject().putBoolean(key, data).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);

        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        TextView name = (findViewById(R.id.titulo));
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts it; if the asset can't be opened the
        // exception is ignored, and the view shows no animation while the rest of the screen still
        // builds.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio = findViewById(R.id.ejer16);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Copied into locals so the click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opening the detail screen only raises isPaused, and the timer cancels itself at
                // its next tick. Because onStop then finds isPaused already set, it requests no
                // resume, so after returning the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true, and the nested checks
        // only set the same GONE state; without that flag a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility( View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility( View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility( View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        //Texto a voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds, so the first timer runs for 60000 ms.
        String time = "60";
        duration = Integer.parseInt(time);
        progressBar= findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar fills from the side opposite to the layout's default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long DurationMilliseconds = duration*1000;

        //dialog info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno11 alerta = new DialogInfoClase9Entreno11(Pause_16.this);
            }
        });

        // Ticks every 100 ms. For example, at 30000 ms left the label shows 30 and the bar gets
        // 30000 / (60*10) = 50; at 59950 ms the label shows 59, because the division truncates.
        countDownTimer = new CountDownTimer(DurationMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Código existente para manejar el tick del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick after a pause or cancel stops this timer instead of updating the
                    // views, so timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // "pito" (whistle) and "voz" (spoken prompts) are read from the default
                // preferences held in sharedPref, and both count as on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity16 does not return to this rest screen.
                finishAffinity();
            }
        }.start();



        //close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown. Its close and continue buttons
                // only dismiss it, so the timer stays paused until the continue icon is tapped.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser; the
                // countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Speaks the resume prompt when voice is on, then clears both flags so the new
                // timer's ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador
                isCanceled = false; // Si fue cancelado anteriormente
                // Resuming starts a fresh timer from the saved remaining time, after the earlier
                // timer is cancelled.
                long remainingTime = timeRemaining; // Obtener el tiempo restante guardado

                // The earlier timer is cancelled first, so two timers never write to the label and
                // the bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from the saved
                // time. For example, with 25000 ms saved the bar resumes at 25000 / 600 = 41.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled ) {
                            // Código existente para manejar el tick del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }


                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView pausa1 = findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only raises the flag; the running timer cancels itself on its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true; // Pausar el temporizador
                // isCanceled makes any later tick stop the timer, and onStop then does not mark
                // the countdown for resuming.
                isCanceled = true; //Cancelación la cuenta regresiva
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the previous exercise's title and opens MainActivity15;
                    // unlike onFinish this uses finish(), leaving earlier activities in the task.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true; // Pausar el temporizador
                isCanceled = true; //Cancelación la cuenta regresiva
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead speaks the upcoming exercise and opens MainActivity16 without
                    // waiting for the countdown.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; onStart also runs right after
        // onCreate, which has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the click reuses the continue logic: it clears the flags, plays the voice
            // prompt and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is stopped and marked for resume; one the user paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks through the close
        // dialog.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog inside its constructor, and callers drop the reference. As an
     * inner class it reaches the activity's flags and methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish() keeps onStop from marking a resume; then
                    // Clase10ActivityEntreno22 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device and loads it into the
        // banner; both listener callbacks do nothing.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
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
        // These lifecycle calls forward to the banner whenever the layout provides it, whether the
        // banner is visible or hidden.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }




}
