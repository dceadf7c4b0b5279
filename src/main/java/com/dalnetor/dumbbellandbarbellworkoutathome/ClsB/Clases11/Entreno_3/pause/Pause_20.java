/*
 * Runs a 60-second rest countdown before the next exercise and shows that exercise's title,
 * animated GIF and details. When the countdown ends it plays a whistle, speaks the exercise name
 * and opens MainActivity20. Every button and lifecycle callback shares the isPaused, isCanceled
 * and timeRemaining fields. A running timer notices these flags on its next tick and cancels
 * itself, and the continue button starts a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause the countdown while the screen is hidden and resume it afterwards, and a
 * banner ad is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back actions; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via back, next or the exit dialog, so onStop does not arm an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; continuing restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags are read from this file, not from the
     * default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String pkgName){
        return getPreferenceObject().getBoolean(pkgName, false);
    }

    public void saveSubscribeItemValueToPref(String pkgName, boolean isSubscribe) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(pkgName,isSubscribe).commit();
    }

    /**
     * ejercicio0Name is the name the back button speaks; here it holds the same string as
     * ejercicioName.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name =getResources().getString(R.string.man_m8_10);
        ejercicioName =getResources().getString(R.string.man_m8_10);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif ="man_m8_10.gif";
        ejercicioVideo ="Gxc29CO1BUQ";

        TextView title = (TextView)findViewById(R.id.titulo);

        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory; if opening fails the IOException is swallowed,
        // so the view stays empty and animation never starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }


        ImageView ejer20 = (ImageView)findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener capture these values.
        final String finalTitleText=ejercicioName;
        final String finalDescriptionText=ejercicioDesc;
        final String finalGifName=ejercicioGif;
        final String finalVideoName=ejercicioVideo;

        LinearLayout info=(LinearLayout)findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the countdown while the details
                // screen is open; it resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused=true;
                final Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo",finalTitleText);
                intent.putExtra("desc",finalDescriptionText);
                intent.putExtra("gif",finalGifName);
                intent.putExtra("video",finalVideoName);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides visibility: when it is true the banner is hidden whatever
        // the nested checks find, and otherwise the ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView txtPausa = (TextView)findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);//PAUSA -> PREPÁRATE....
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; 60 gives milliseconds = 60 * 1000 = 60000 below.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_20.this);
        long milliseconds = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the whole action; the timer stays paused until
                // continue is pressed.
                DialogInfoClase9Entreno1 dialogInfoClases = new DialogInfoClase9Entreno1(Pause_20.this);

            }
        });

        // Ticks every 100 ms. With duration 60 and 30000 ms left, the text shows 30000 / 1000 = 30
        // and the progress is 30000 / 600 = 50, so the bar runs from 100 down to 0.
        countDownTimer = new CountDownTimer(milliseconds,100) {

            public void onTick(long millisUntilFinished) {
                // A pause is not applied directly to the timer: the next tick sees the flags and
                // cancels, leaving timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and speech play unless a
                // setting turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName=Pause_20.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                // Passing 0,0 removes the transition animation; finishAffinity then closes this
                // activity and the others below it in the task, so back cannot return to the rest
                // screen.
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the exit dialog at once; the countdown
                // stays paused whether the user exits or dismisses it.
                DialogCerrarRutina difuminar = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btncontinue = (ImageView) findViewById(R.id.continuar);
        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags and replaces any current timer, so pressing continue while the
                // countdown is running simply restarts it from the last tick.
                if (sharedPref.getBoolean("voz", true)){
                    String ttsResume = getResources().getString(R.string.sn_weiter); //Continuar
                    ttsManager.initQueue(ttsResume);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the stored remainder, e.g. paused at 42300 ms gives a new 42300 ms
                // timer while the bar keeps its 60-second scale (42300 / 600 = 70).
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; a change to one must be made to
                // both.
                countDownTimer = new CountDownTimer(startTime,100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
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
                            String ejercicioName=Pause_20.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick, within 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ttsPause = getResources().getString(R.string.sn_pause); //PAUSA
                    ttsManager.initQueue(ttsPause);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown and returns to the previous exercise screen, announcing
                // ejercicio0Name; finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName=Pause_20.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                final Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once, without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName=Pause_20.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                final Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // After onStop auto-paused a running countdown, clicking continue resumes it and speaks
        // the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown arms resumeOnStart; a countdown the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Its constructor builds and shows the exit dialog; there is no other member.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close= (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir= (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuaar= (Button)dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from arming a resume while the routine screen
                    // Clase11ActivityEntreno3 opens.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno3.class));
                }
            });

            continuaar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never leaves directly; it pauses the
        // countdown and asks through the exit dialog.
        DialogCerrarRutina difuminar = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the banner; both
        // listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a layout without the banner view; the banner's resume, pause and
        // destroy calls follow the activity lifecycle.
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
