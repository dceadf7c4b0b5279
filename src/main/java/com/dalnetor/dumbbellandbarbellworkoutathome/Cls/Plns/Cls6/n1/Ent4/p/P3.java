/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise GIF from assets and
 * counts down ten seconds with a progress bar and number, then starts M3; the left and right
 * buttons jump at once to M2 or M3. Pause, info, share, close and back all stop the GIF and set
 * isPaused, which the running timer sees on its next tick and cancels itself. The continuar button
 * builds a new timer from timeRemaining, and onStop/onStart use resumeOnStart to pause a running
 * countdown while hidden and resume it afterwards. Whistle and spoken cues follow the pito and voz
 * settings, and an ad banner shows unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate. Copies of the name, description, GIF and video go to
     * DetailActCls, and ejercicio0Name is only spoken when the left button leads back to M2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name ;

    /**
     * duration holds the step length in seconds (10). The tick code divides by duration * 10 so
     * that the remaining milliseconds map to a progress value from 0 to 100.
     */
    private ProgressBar progressBar; private TextView textView; private int duration; private SharedPreferences sharedPref;
    private TTSManager ttsManager = null; private GifImageView gifImageView;
    /**
     * Every tick checks isPaused and isCanceled, and either one makes the timer cancel itself, so
     * setting them is how each button stops the countdown. timeRemaining is the last millisecond
     * value seen while running and is where continuar restarts.
     */
    private boolean isPaused = false; private boolean isCanceled = false; private long timeRemaining = 0;
    /**
     * countDownTimer refers to the latest timer so that continuar and onStop can cancel it.
     * resumeOnStart records that onStop interrupted a running countdown.
     */
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer; private boolean resumeOnStart = false;

    /**
     * Separate preference file holding the subscription flags. The pito and voz settings are read
     * from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    public boolean getSubscribeItemValueFromPref(String id){
        return getPreferenceObject().getBoolean(id,false);
    }
    /**
     * commit writes synchronously, so a read right after this call sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String id, boolean status){
        getPreferenceEditObject().putBoolean(id,status).commit();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, rotating the device does not recreate the activity, which would run
        // onCreate again and start a new countdown from the full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the timer and GIF. Nothing here resumes them, so
                // the user has to press continuar.
                gifImageView.stopAnimation(); isPaused=true;
                new DialogInfoClases6Nivel1Entreno4(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView tituloVideo= findViewById(R.id.titulo);
        tituloVideo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the GIF view stays empty while
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        LinearLayout pensarActividad = findViewById(R.id.info);
        pensarActividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused=true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome. When it is true the banner is hidden
        // whatever the other two flags hold; when it is false an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); }

        TextView tvPausa = (TextView) findViewById(R.id.textPausa); tvPausa.setText(R.string.preparate);

        //THIS IS TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length is 10 seconds.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P3.this);
        // This local shadows the field and holds the length in milliseconds (10000). The tick code
        // uses P3.this.duration to reach the seconds value.
        long duration = 1000 * this.duration;
        // The timer ticks every 100 ms.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 7300 ms left, the bar gets 7300 / (10 * 10) = 73 of 100 (the
                    // bar is rotated 180 degrees), and the text shows 7300 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (P3.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause takes effect on the next tick, up to 100 ms later. timeRemaining
                    // keeps the value from the last tick that ran while not paused.
                    cancel();
                }
            }

            // After the optional whistle and spoken name, M3 starts with no transition.
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts); }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttoncerrar = findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows and the timer pauses. Dismissing the dialog leaves the timer
                // paused until continuar is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation(); isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the step the same way, so returning from the chooser needs
                // continuar to restart the countdown.
                gifImageView.stopAnimation(); isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes after any pause: it speaks the resume cue when voz is on, restarts the
                // GIF and clears both flags before the new timer starts, so the new timer's first
                // tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels any earlier countdown and starts a fresh one from the last
                // recorded remaining time.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer keeps the 100 ms tick and the same progress formula, which still
                // divides by the full duration field. The bar therefore continues from where it
                // stopped instead of refilling: 4200 ms left gives 42.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (P3.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first countdown's finish, this one follows the pito and voz settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName; ttsManager.initQueue(tts); }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class); startActivity(intent);
                        overridePendingTransition(0, 0); finishAffinity(); }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining holds the point to resume from.
                gifImageView.stopAnimation(); isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer, and it also keeps onStop from marking this
                // screen for an automatic resume.
                isPaused=true; isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(P3.this, M2.class);
                // finish closes only this activity, unlike the countdown's end, which uses
                // finishAffinity.
                startActivity(intent); overridePendingTransition(0,0); finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true; isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent); overridePendingTransition(0,0); finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so only a return after onStop triggers a
        // resume. performClick runs the continuar listener, which also speaks the resume cue when
        // voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming. A screen the user had paused
        // stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for a tick that may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the confirmation dialog and pauses the
        // step.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation(); isPaused=true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before loading the banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is found in onCreate even when it is hidden for subscribers, so its
        // lifecycle calls are forwarded in both cases.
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

    /**
     * Constructing this class builds and shows the dialog at once. No reference to it is kept.
     */
    private class DialogCerrarRutina {
        @SuppressLint("ObsoleteSdkInt")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Since the dialog is cancelable, the back key dismisses it just like the close and
            // continue buttons, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set before finishing so the timer stops and onStop does not
                    // schedule a resume. The Clase6Nivel1Entreno4 screen is then started.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno4.class));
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
