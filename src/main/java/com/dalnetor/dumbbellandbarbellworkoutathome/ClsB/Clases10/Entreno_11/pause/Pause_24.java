/*
 * Runs a 60-second preparation countdown before the next exercise screen, showing the exercise
 * title, an animated GIF from the assets and a progress bar. onCreate builds the screen and starts
 * a CountDownTimer. The pause, info, share and close controls set isPaused, and the timer notices
 * the flag on its next tick and cancels itself; the continue control starts a new timer from
 * timeRemaining. When a timer finishes, it can whistle and speak the exercise name, then opens
 * MainActivity24 and finishes the task's activities, while the left and right arrows jump straight
 * to MainActivity23 or MainActivity24. Lifecycle callbacks pause the countdown when the screen
 * stops, resume it on return and forward pause, resume and destroy to the bottom ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields so that the click listeners, the timer callbacks and the
 * lifecycle methods set up in onCreate can all read and change it.
 */
public class Pause_24 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; a running timer checks it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog, and cleared again only by
     * the continue control.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and 0 until the first tick records a value;
     * continue restarts from here, so a resume can repeat up to one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it by clicking the
     * continue control.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Kept apart from the default preferences that hold the whistle and voice settings; this file
     * stores subscription flags keyed by SKU id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Get Shared Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get Shared Preferences Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so an unknown SKU counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String mSkuId) {
        return getPreferenceObject().getBoolean(mSkuId,false);
    }
    public void saveSubscribeItemValueToPref(String mSkuId,boolean mValue) {
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        getPreferenceEditObject().putBoolean(mSkuId,mValue).commit();
    }

private GifImageView gifImageView;
String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking the screen to portrait keeps rotation from recreating the activity and
        // restarting the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous-arrow handler speaks this name; here it holds the same string as the
        // current exercise name.
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        //Nombre del Ejercicio
        final TextView titulo;
        titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Animación GIF del Ejercicio
        try {
            // The whole GIF is read into memory; if the asset cannot be opened, the IOException is
            // swallowed and the view shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //NÚMERO DEL EJERCICIO
        ImageView image12 = findViewById(R.id.ejer24);
        image12.setImageResource(R.drawable.ic_ejercicios);
        image12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageSec = findViewById(R.id.image);
        imageSec.setImageResource(R.drawable.clases_b_09);

        //INFORMACIÓN DEL EJERCICIO
        final String titulo_final = ejercicioName;
        final String desc_final = ejercicioDesc;
        final String gif_final = ejercicioGif;
        final String video_final = ejercicioVideo;

        final LinearLayout info;
        info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick and stays paused after the user returns,
                // because onStop found isPaused already true and did not arm the auto-resume.
                isPaused = true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", titulo_final);
                i.putExtra("desc", desc_final);
                i.putExtra("gif", gif_final);
                i.putExtra("video", video_final);
                startActivity(i);
            }});

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true; otherwise
        // an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa;
        textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal parses to 60 seconds, so convertToMilis below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(String.valueOf("60"));
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees turns the bar upside down, so it drains in the opposite
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is set up before any timer callback or button queues speech.
        ttsManager.init(this);

        long convertToMilis = duration * 1000;

        final ImageView infoClase2;
        infoClase2 = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClase2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused after the info dialog closes, until continue is
                // pressed.
                new DialogInfoClase9Entreno7(Pause_24.this);
            }});

        // Ticks every 100 ms, counting down from 60000 ms.
        countDownTimer = new CountDownTimer(convertToMilis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 600 for 60 seconds, so the value falls from 100 to 0; for
                    // example, 30000 ms left gives 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //remember time
                } else {
                    // Pausing never stops the timer directly: this branch cancels it, and
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = ejercicioName;
                    ttsManager.initQueue(title2);
                }

                progressBar.setProgress(0);

                //Ir a la Siguiente Actividad
                Intent i = new Intent (Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so pressing back on the next exercise does not return here.
                finishAffinity();
            }
        }.start();


        final ImageView buttonCerrarClase2;
        buttonCerrarClase2 = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrarClase2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the dialog with its X or continue button leaves the countdown paused
                // until the screen's continue control is pressed.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});


        final ImageView buttonShare;
        buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Share the app's store link
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share intent through the system chooser, which pauses the
                // countdown like the other controls.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        final ImageView buttonContinuar;
        buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String ab = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ab);
                }

                gifImageView.startAnimation();
                isPaused = false;

                // Restarts from the last recorded remaining time rather than the full duration; a
                // pause with 42350 ms left gives a new timer of 42350 ms.
                long nevatime = 0;
                nevatime = timeRemaining;

                isCanceled = false;

                long convertToMilis = nevatime;

                // Cancelling the old timer keeps repeated continue presses from leaving two timers
                // counting down, each of which would open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(convertToMilis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, so the bar resumes
                            // from the level it showed before the pause.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //remember time
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String title2 = ejercicioName;
                            ttsManager.initQueue(title2);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent (Pause_24.this, MainActivity24.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }});


        final ImageView pausa;
        pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ab = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ab);

                }

            }});


        final ImageView left;
        left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // isCanceled makes any timer still ticking cancel itself, so it cannot reach
                // onFinish and open MainActivity24 after this screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = ejercicio0Name;
                    ttsManager.initQueue(title2);
                }

                //Ir a la Anterior Actividad
                Intent i = new Intent (Pause_24.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity.
                finish();

            }});

        final ImageView right;
        right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = ejercicioName;
                    ttsManager.initQueue(title2);
                }

                //Ir a la Siguiente Actividad
                Intent i = new Intent (Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }});


    }

    //Para mostrar GIF del Ejercicio
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler clears both flags and starts a new timer from
            // timeRemaining; it also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-resume is armed only for a running countdown, so a screen already paused by a
        // control stays paused when the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer from reaching onFinish later; this activity
                    // finishes before Clase10ActivityEntreno11 starts.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));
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


    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this id as test requests.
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

    //Banner Resume and Pause
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed even when it is hidden for subscribers,
        // because it is assigned in onCreate in both cases.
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

    //Publicidad
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //Fin Publicidad
}
