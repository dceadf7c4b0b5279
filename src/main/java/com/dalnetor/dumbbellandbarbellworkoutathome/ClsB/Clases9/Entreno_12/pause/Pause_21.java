/*
 * Shows a timed rest screen before a workout exercise. It displays the exercise title and looping
 * animation, counts sixty seconds down on a text field and a progress bar, then whistles or speaks
 * according to preferences and opens the next workout screen. Every button handler reaches the
 * timer only through the shared isPaused, isCanceled and timeRemaining fields. Pausing sets a flag
 * that the next tick turns into a cancel, and continuing starts a fresh timer from timeRemaining.
 * The lifecycle callbacks reuse that same path by clicking the continue button when the screen
 * comes back, and a banner ad is requested unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate from string resources and fixed asset names; ejercicio0Name is
     * what the left arrow announces, ejercicioName what the finished countdown and the right arrow
     * announce.
     */
    String ejercicioGif, ejercicioDesc, ejercicioVideo,ejercicioName, ejercicio0Name;

    private GifImageView gifImageView;

    //AD
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //SUBS
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own preferences file, apart from the default preferences
     * that hold the sound switches; mode 0 is private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a fresh install counts as not subscribed and gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        // KEY_NAME is a subscription id
        return getPreferenceObject().getBoolean(KEY_NAME, false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean value) {
        // KEY_NAME is a subscription id
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KEY_NAME, value).commit();
    }

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor (duration * 10), so
     * it must stay non-zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the timer cancel itself on its next tick; isCanceled marks that the user left
     * through an arrow or the exit dialog, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value. It stays 0 until a first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource here, so the left arrow speaks the same
        // name as the right arrow.
        ejercicio0Name =getResources().getString(R.string.man_m6_10);
        ejercicioName = getResources().getString(R.string.man_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_10);
        ejercicioGif = "man_m6_10.gif";
        ejercicioVideo = "pBXi5pcnPpE";

        final TextView txt= findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the view takes raw bytes; on an IOException
        // the error is ignored, the view gets no bytes and no animation is started here.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] Gif = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(Gif);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView pic = (ImageView)findViewById(R.id.ejer21);
        pic.setImageResource(R.drawable.ic_ejercicios);
        pic.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set; otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        LinearLayout DetalleEje = (LinearLayout)findViewById(R.id.info);
        // Opens the exercise detail screen with the title, description, gif and video extras,
        // pausing first so the countdown cannot run out while the user reads.
        DetalleEje.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        // Tiempo en pausa
        final TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Progreso
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds; sharedPref is read only for the whistle and
        // voice switches.
        String defaultValue = "60";
        duration = Integer.parseInt(defaultValue);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the direction in which the bar fills and drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        // Created once here and reused by every speech call on this screen.
        ttsManager.init(this);

        // Tiempo contador
        final long duracion = duration * 1000;

        //INFO CLASES

        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown; the dialog is built with this
        // activity as context and no reference is kept.
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno12 dialog5mas = new DialogInfoClase9Entreno12(Pause_21.this);
            }
        });
        // Bomba
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // When time runs out, the whistle and spoken name follow the 'pito' and 'voz'
            // switches, both on by default. The next workout screen then opens with no transition,
            // and finishAffinity closes this screen together with the activities below it in the
            // task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //CERRAR RUTINA
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Closing asks for confirmation and pauses the countdown; staying in the dialog does not
        // restart it, only the continue button does.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogCerrarRutina dialog =new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        //SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses too, so the countdown cannot run out while the chooser is open.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //CONTINUAR
        ImageView button = (ImageView) findViewById(R.id.continuar);
        // Continue restarts rather than resumes: it cancels any old timer and starts a new one
        // from timeRemaining with the same tick and finish logic as the first. For example, paused
        // at 42300 ms, it counts on from 42 with progress 42300 / 600 = 70. onStart also reaches
        // this path through performClick.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duracion = timeRemaining;

                // Cancelled so that two timers never run at once and both fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer stops itself on its next tick, and
        // timeRemaining keeps the last running value for continue.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        //SLIDER
        ImageView left = (ImageView) findViewById(R.id.left);
        // Going back one exercise: both flags are set so the timer stops and onStop will not
        // schedule a resume. finish() closes only this screen.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping ahead opens the same screen the finished countdown opens, but uses finish()
        // instead of finishAffinity().
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes a countdown that onStop interrupted by replaying the continue button's handler,
        // which also speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and remembered; a paused or canceled one is left
        // as is, so returning after a manual pause does not resume by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialog =new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request names the test device id; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    //ANUNCIOS
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner so it follows the
        // screen's lifecycle.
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

    //--------------
    //DIALOG CERRAR
    //--------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed, and callers keep no
         * reference. It can be dismissed by touching outside (it is cancelable), by the close icon
         * or by continue, and none of these restart the timer.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set before finish() so onStop does not schedule a resume;
                    // Clase9ActivityEntreno12 then opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
