/*
 * Runs one timed exercise screen. It plays a GIF from assets and counts down 50 seconds with a
 * reversed progress bar. When the count ends it can whistle and speak, then opens M3 and closes
 * this task's activities. Click handlers, timer callbacks and lifecycle methods coordinate through
 * the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields. A running timer stops
 * updating once either flag is set, and the continue button replaces it with a new timer built
 * from timeRemaining. onStop and onStart reuse that path to pause and resume, and subscription
 * flags in a private preferences file decide whether an ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise in the Cls21 sequence; M2 is reached by going back, and M3 by going
 * forward or when the countdown ends.
 */
public class P3 extends AppCompatActivity {


    /**
     * Created and initialised in onCreate before the timer starts, then used by the finish
     * callbacks and buttons to queue spoken text.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and by onStop; every tick checks it to
     * stop updating the display, and only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left, right or exit-dialog buttons and cleared by continue;
     * like isPaused, it keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last displayed tick; the continue button builds its replacement
     * timer from this value, so resuming picks up where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that the next onStart resumes it by
     * clicking continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is also the base for progress, even in timers restarted from
     * timeRemaining.
     */
    private int duration;

    String ejercicioGif;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Private preferences file holding the subscription flags that the banner check reads.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opened with mode 0 (Context.MODE_PRIVATE) from the application context, so every activity
     * using this file name sees the same values.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor  editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;

    }
    private SharedPreferences getPreferenceObject(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sharedPreferences;

    }

    /**
     * Writes synchronously with commit(), so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String Id, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Id,value).commit();
    }
    /**
     * A missing key reads as false, so a plan that was never recorded counts as not subscribed and
     * the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String Id){
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(Id,false);
    }
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps device rotation from changing the layout during the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back to M2; the other four fields describe this
        // exercise and feed the title, the GIF and the info screen.
        ejercicio0Name = getResources().getString(R.string.z09);
        ejercicioName = getResources().getString(R.string.z10);
        ejercicioDesc = getResources().getString(R.string.Desc_z10);
        ejercicioGif = "z10.gif";
        ejercicioVideo = "dCf5YExPDwE";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view; if opening or reading fails,
        // the exception is dropped and setup continues without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageBack = findViewById(R.id.image);
        imageBack.setImageResource(R.drawable.clases_21);

        // Copied into final locals so the info listener sends these exact values to DetailActCls
        // as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown; because isPaused is set, onStop schedules
                // no resume, so the timer stays paused after returning until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);

                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21NoEquip(P3.this);
            }
        });
        mBottomBanner =findViewById(R.id.av_bottom_banner);

        // Subscribers of any plan get no banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Reached only when none of the three plan flags is true.
                    setUpBottomBanner();
                }
            }
        }


        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is parsed from a string, so duration is 50 and the first timer runs 50 × 1000
        // = 50,000 ms.
        String preparado = "50";
        duration = Integer.parseInt(preparado);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms; start() runs inside onCreate, so counting begins as soon as the
        // screen is built.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag makes the tick call cancel() instead of updating, so the text, the
                // bar and timeRemaining freeze at their last values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so for example 24,900 ms shows 24.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration × 10 = 500 maps the remaining time to a 0–100 scale:
                    // 50,000 ms gives 100 and 25,000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // The whistle and the speech each depend on their own preference; the spoken text is
            // this exercise's name.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String nombre = ejercicioName;

                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3 .class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the same-affinity activities below it
                // in the task, so they leave the back stack once M3 opens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; the dialog's buttons decide whether to
                // leave.
                new P3.DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onStart also triggers continue by code, so this announcement plays on automatic
                // resumes too.
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from driving the display at once
                // when continue is pressed while already counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the saved remainder; progress still divides by the full
                // duration, so with 20,000 ms left the bar resumes at 40.
                countDownTimer = new CountDownTimer((timeRemaining), 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Same end-of-exercise sequence as the first timer: optional whistle and
                    // speech, then M3 with the affinity cleared.
                    public void onFinish() {
                        String nombre = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer notices it on its next tick and
                // stops updating.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer's updates and keeps onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String nombre = ejercicio0Name;

                    ttsManager.initQueue(nombre);
                }
                // finish() closes only this screen, unlike the timer's finishAffinity.
                Intent intent = new Intent(P3.this, M2 .class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the remaining countdown with the same flags as the left button, but speaks
                // this exercise's name and moves forward to M3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String nombre = ejercicioName;

                    ttsManager.initQueue(nombre);
                }
                Intent intent = new Intent(P3.this, M3 .class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one right after onCreate.
        gifImageView.startAnimation();

        // True only after onStop interrupted a running count; clicking continue reuses its restart
        // logic, speech included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a screen already paused
        // or left stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses and asks through the same dialog as the close
        // button.
        new P3.DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID as a test device, loads it into the banner and attaches a
     * listener whose callbacks do nothing.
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

    /**
     * This and the two methods below forward the activity lifecycle to the banner view, guarded
     * against a null banner reference.
     */
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation built in its constructor and shown at once; an instance is created only
     * for the dialog it shows.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it and, like the close and continue buttons, leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Marks the session canceled before finishing so that onStop schedules no resume, then
            // opens Cl21Act.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl21Act.class));
                }
            });

            // Only dismisses; the countdown stays paused until the screen's own continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
