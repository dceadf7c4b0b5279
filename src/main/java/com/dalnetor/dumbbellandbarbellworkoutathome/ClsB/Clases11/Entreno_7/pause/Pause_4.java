/*
 * Runs a 60-second countdown screen before the next exercise, showing the exercise title, its GIF
 * from assets and a circular progress bar, and then moves on to the next workout screen. The
 * isPaused and isCanceled flags are shared by every button, the dialogs and the lifecycle methods.
 * The running CountDownTimer checks those flags on each tick and cancels itself, while
 * timeRemaining keeps the last ticked value so that "continue" can start a new timer from that
 * point. Subscription flags in the MyPrfDB preference file decide whether banner and interstitial
 * ads appear. Whistle and voice cues depend on the "pito" and "voz" keys in the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags are kept in the private MyPrfDB file, which is separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so a read that follows at once sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    private GifImageView gifImageView;String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Every control that interrupts the countdown sets this flag, and the running timer then
     * cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen for good, so that onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Length of the countdown in seconds, and also the divisor used for the progress value.
     */
    private int duration;
    /**
     * Name of the previous exercise, spoken when the user steps back to it.
     */
    String ejercicio0Name;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_6);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif= "man_m3_6.gif";
        ejercicioVideo= "L47_4VQyXho";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if the file cannot be opened, the view
        // stays empty and the screen still works.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // pesa
        ImageView iconoPesas = (ImageView)findViewById(R.id.ejer4);
        iconoPesas.setImageResource(R.drawable.ic_ejercicios);
        iconoPesas.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen clase
        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String video= ejercicioVideo;
        final String gif= ejercicioGif;

        // Opening the detail screen pauses the countdown first. Because isPaused is already true
        // when onStop runs, the timer is not resumed automatically on return, and the user must
        // press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //permitir ver anuncios o no
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only a true monthly flag hides the banner; in every other case the banner is loaded. The
        // nested yearly and biyearly checks only set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Llamada a los banner
            setUpBottomBanner();
        }

        // icon title
        TextView iconTitle = (TextView) findViewById(R.id.textPausa);
        iconTitle.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is 60 seconds, so millisInFuture below comes to 60000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction to the default.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        long millisInFuture = duration * 1000;

        // info clase dialog
        final ImageView botonAbrir = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the timer, and nothing here resumes it when the
        // dialog closes.
        botonAbrir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase15(Pause_4.this);
            }
        });


        // timer crono
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // The seconds shown are truncated, so 59999 ms shows as "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 600: 60000 ms gives 100 at the start, 30000 ms
                    // gives 50, and near the end the value falls to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Both cues default to on when the user has never changed the setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString= ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so Back from the next exercise does not return to this pause.
                finishAffinity();
            }
        }.start();




        //Cerrar actividad y rutina
        ImageView cerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog only asks the user; pausing here keeps the countdown from finishing
                // and moving to the next screen while the dialog is open.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        // Sharing pauses the timer and opens a chooser with a plain-text link to the app's store
        // page.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });



        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes from timeRemaining by replacing the timer, because a canceled timer is not
        // restarted. Both flags are cleared first so the new timer does not cancel itself on its
        // first tick. The old timer is canceled in case it is still running.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String ttsString = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, built again from the remaining
                // time.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsString= ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }});

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the animation, and the timer stops itself on its
        // next tick. The spoken "pause" cue respects the "voz" setting.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String ttsString = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
            }});
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // arrange a resume after the activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicio0Name;
                    ttsManager.initQueue(ttsString);
                }
                // Goes back to the previous exercise screen and speaks that exercise's name. It
                // uses finish() rather than finishAffinity(), so only this activity closes.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});


        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and jumps straight to the next exercise, as onFinish
                // would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});


        // Load Full Banner
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }




    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's click handler, so it also restarts the
            // timer from timeRemaining and plays the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running gets marked for resume. If the user had paused or
        // left, the state is kept as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it pauses the countdown and asks for confirmation through
        // the close-routine dialog.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a confirmation dialog as soon as it is constructed, so creating an instance
     * is all a caller does. The close and continue buttons only dismiss it, and the timer stays
     * paused until the user presses continue on the main screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

// Objeto de la clase Dialog con el contexto de la actividad
            final Dialog dialog = new Dialog(context);
// Quitar el título predeterminado
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
// Hacerlo cancelable
            dialog.setCancelable(true);
// Liberar el fondo de la ventana para customizarlo
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
//Vincular el diseño con el objeto de la case dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
//Enlazar el componente cerrar del dialog
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
//Evento click del botón cerrar
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the routine screen, then dismisses the dialog and finishes this
            // activity.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    startActivity(intent);

                    // The interstitial is shown whenever the monthly flag is not set. When the
                    // flag is set, the nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the screen as canceled before finish(), so the onStop that follows
                    // does not set resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    private void requestNewInterstitial() {
        // The device ID is registered as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }





    /**
     * Loads the bottom banner with a test-device request. The listener's callbacks are empty, so
     * loading has no effect beyond showing the banner.
     */
    private void setUpBottomBanner() {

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
        // The null checks cover the lifecycle methods running when the banner view was not
        // assigned. These methods pass resume, pause and destroy on to the banner so it follows
        // the activity's state.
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
