/*
 * Runs a 60-second rest countdown before one exercise, showing its name, animated GIF and a
 * draining progress bar, then opens MainActivity3 when time runs out. CountDownTimer instances
 * share isPaused, isCanceled and timeRemaining. Any pause-type action only sets a flag, and the
 * running timer cancels itself on its next tick, while the continuar view starts a fresh timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and resume it on return. Whistle and spoken cues follow the "pito" and "voz"
 * settings, and a bottom banner ad is shown unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity  {

    /**
     * Name of the preferences file holding the subscription flags read in onCreate, separate from
     * the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, and the fixed base for progress, so a resumed timer still
     * reports progress against the full length.
     */
    private int duration;
    /**
     * isPaused makes the running timer cancel itself at its next tick; isCanceled also marks that
     * the screen is being left, which stops onStop from arranging a resume.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continuar handler starts a new
     * timer from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes to storage before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private GifImageView gifImageView;

    String ejercicioName, ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names take the same string here; the left button speaks ejercicio0Name, while the
        // finish handlers and the right button speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app assets into memory and handed to the view;
            // onStart restarts the animation each time the screen becomes visible.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imagen = (ImageView) findViewById (R.id.ejer3);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels red while keeping its shape.
        imagen.setColorFilter( ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageConsejo = (ImageView)findViewById(R.id.image);
        imageConsejo.setImageResource(R.drawable.clases_b_09);

        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);

        linearInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown without speaking. On return it
                // stays paused, because onStop found isPaused already set and left resumeOnStart
                // false, until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);   //Descripcion Del ejercicio
                i.putExtra("gif", gif); //Nombre Del gif a mostrar
                i.putExtra("video", video);   //Id del video a mostrar
                startActivity(i);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView txt = (TextView) findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length: "60" parses to 60 seconds.
        String timeInSecondsString = "60";

        int timeInSeconds;
        timeInSeconds = Integer.parseInt(timeInSecondsString);
        duration = timeInSeconds;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the other end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms, with a tick every 100 ms.
        long durationMillis = duration * 1000;
        //Información
        ImageView info = (ImageView) findViewById (R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClase9Entreno14 cdd=new DialogInfoClase9Entreno14(Pause_3.this);

            }
        });
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by flag: once isPaused or isCanceled is set, the next tick cancels
                // this timer instead of updating the views, leaving timeRemaining at its last
                // value.
                if(!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, e.g. 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives percent left: with duration 60 the divisor is
                    // 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true when never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String locName = ejercicioName;
                    ttsManager.initQueue(locName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity3 does not return to this rest screen.
                finishAffinity();
            }

        }.start();

        final ImageView buttonClose = (ImageView)findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the close dialog; the countdown is paused
                // behind it.
                final DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the pause view but without a spoken cue.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView exitPausa = (ImageView) findViewById (R.id.continuar);
        exitPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resume path: it speaks the resume phrase, clears both flags, then replaces the
                // timer with one that runs for timeRemaining. For example, if paused with 42000 ms
                // left, the new timer starts at 42000 and the bar at 70, because progress is still
                // divided by the full duration.
                if(sharedPref.getBoolean("voz", true)) {
                    String locName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(locName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = timeRemaining;

                // Cancels the previous timer so two never tick at once when continuar is tapped
                // while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer, this finish handler plays the whistle and announces
                        // the name as "pito" and "voz" say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String locName = ejercicioName;
                            ttsManager.initQueue(locName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Pause only sets the flag, stops the GIF and may speak; the running timer stops itself on
        // its next tick.
        ImageView exitPause = (ImageView) findViewById (R.id.pausa);
        exitPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String locName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(locName);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from arranging a resume while leaving.
                // The left button returns to MainActivity2, speaking ejercicio0Name, and uses
                // finish() rather than finishAffinity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String locName = ejercicio0Name;
                    ttsManager.initQueue(locName);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to MainActivity3, the same target
                // onFinish uses.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String locName = ejercicioName;
                    ttsManager.initQueue(locName);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    } //END onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate.
        gifImageView.startAnimation();
        // True only if onStop interrupted a running countdown. Clicking continuar reuses its
        // handler to resume from timeRemaining and speak the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user already paused
        // stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it pauses and offers the close
        // dialog instead.
        final DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so callers only create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own drawing shows around the
            // dialog.
            ColorDrawable cd = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; it resumes only through the
                    // continuar view.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from arranging a resume as the activity goes away,
                    // and the routine screen Clase13ActivityEntreno21 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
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

    //ADMOB Pie de pagina
    private void setUpBottomBanner() {
        // Requests from the listed test device are served test ads.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy so its ad work stops and is
        // released along with the screen.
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
