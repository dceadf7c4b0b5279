/*
 * Runs a ten-second get-ready countdown before the next exercise of a giant-set routine: onCreate
 * loads one exercise's strings and animated GIF, wires the buttons and starts a CountDownTimer
 * that redraws the seconds text and progress bar every 100 ms. The isPaused and isCanceled flags
 * are shared by the timer callbacks, the buttons and the lifecycle methods; a tick that sees
 * either flag set cancels the timer, and the continuar button resumes by building a fresh timer
 * from timeRemaining. When the countdown ends, or the right arrow is tapped, the exercise name may
 * be spoken and MainActivity20 starts; the left arrow goes to MainActivity19.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken by the left arrow before returning to MainActivity19; the
     * other four describe the upcoming exercise, fill the title and GIF, and are passed to
     * DetailActCls.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";


    // Shared Preferences
    private SharedPreferences sharedPref;

    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * isPaused makes the next tick cancel the timer until continuar builds a new one; isCanceled
     * is set when the user leaves this screen, so onStop does not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continuar restarts from this value, and it
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart restarts it once and
     * then clears it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE; these subscription helpers use PREF_FILE, separate from the
     * default preferences that sharedPref reads for the pito and voz settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //SUBS//
    public boolean getSubscribeItemValueFromPref(String id) {
        // A key that was never saved reads as false, so the user counts as not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean val) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(id, val).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name= getResources().getString(R.string.man_m6_6);
        ejercicioName= getResources().getString(R.string.man_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_9);
        ejercicioGif= "man_m6_9.gif";
        ejercicioVideo ="AHwg8nLmpSs"; 


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array before the view can animate it.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ej20 = (ImageView) findViewById(R.id.ejer20);
        ej20.setImageResource(R.drawable.ic_ejercicios);
        ej20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);



        // Final copies captured by the info listener and sent as extras to DetailActCls.
        final String titulof = ejercicioName;
        final String descf = ejercicioDesc;
        final String giff= ejercicioGif;
        final String videof = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; returning does not clear
                // isPaused, because onStop sees it already set and does not schedule a resume, so
                // only continuar restarts it.
                isPaused= true;

                Intent i = new Intent(Pause_20.this, DetailActCls.class);

                i.putExtra("titulo", titulof);
                i.putExtra("desc", descf);
                i.putExtra("gif", giff);
                i.putExtra("video", videof);


                startActivity(i);
            }
        });

        // go Pro //
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, as are
        // the inner branches; when false, an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView titlePause = findViewById(R.id.textPausa);
        titlePause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, so cd below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_20.this);

        long cd = duration * 1000;

        ImageView Info = (ImageView) findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the giant-set info is shown; it resumes only through
                // continuar.
                isPaused= true;
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_20.this);
            }
        });

        // Ticks every 100 ms so the progress bar moves smoothly while the text changes once per
        // second.
        countDownTimer = new CountDownTimer(cd, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 7300 ms shows "7", so the final second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // 	diff find percent
                    int i2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i2);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer once paused or cancelled; timeRemaining keeps the last
                    // running value for continuar.
                    cancel();
                }
            }

            public void onFinish() {
                // The pito and voz settings default to true, so the whistle and speech play unless
                // switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                String name = ejercicioName;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so
                // backing out of MainActivity20 does not return here.
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog constructor shows it immediately; the countdown stays paused whether
               // the user dismisses it or leaves.
               DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_20.this);

                gifImageView.stopAnimation();
                isPaused= true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterspa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterspa);
                }


                // Resuming starts a new timer from timeRemaining, after cancelling the previous
                // one.
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once; the old timer is cancelled so two timers never update
                // the same views.
                isPaused = false;
                isCanceled = false;
                long l = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time; e.g. paused with 4200 ms left, it resumes
                // showing "4" and progress 42.
                countDownTimer = new CountDownTimer(l, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // 	diff find percent
                            int i2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i2);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and spoken name, then
                    // MainActivity20 with the task cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }

        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausade = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausade);
                }
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled keeps onStop from scheduling a resume and makes any later
                // tick cancel the timer.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ej0 = ejercicio0Name;
                    ttsManager.initQueue(ej0);
                }


                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView delante = (ImageView) findViewById(R.id.right);
        delante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses continuar's handler, which also speaks the resume phrase when voz is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a countdown the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog and pauses instead of leaving the screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    private void setUpBottomBanner() {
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

        // Forwards lifecycle events so the banner pauses, resumes and releases along with the
        // activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) mBottomBanner.destroy();
    }
    /**
     * Builds and shows the close-routine dialog as soon as it is constructed; the object itself is
     * not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before finishing so onStop does not arrange a resume for a
                    // screen that is going away.
                    isCanceled = true;
                    Pause_20.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continuar image on the
                    // screen is tapped.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }
}
