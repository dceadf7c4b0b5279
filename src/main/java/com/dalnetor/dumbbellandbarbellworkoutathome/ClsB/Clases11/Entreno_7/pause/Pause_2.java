/*
 * Runs a 60-second countdown screen before an exercise. It shows the exercise GIF, title and
 * description link, and optional banner and interstitial ads. The click listeners and lifecycle
 * callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart fields. A pause only
 * raises a flag; the running timer sees the flag on its next tick and cancels itself. Continuing
 * builds a fresh timer from timeRemaining. When a timer finishes, it plays a whistle and speaks
 * the exercise name if the "pito" and "voz" settings allow it, then opens MainActivity2 and closes
 * the activity stack.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private GifImageView gifImageView;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised in onCreate, then used by every voice announcement through
     * initQueue.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    //Banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //Fin Banner


    private boolean isPaused = false; // Variable para controlar si está pausado o en ejecución
    private boolean isCanceled = false; // Variable para controlar si la cuenta se canceló
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    /**
     * Replaced by the continuar handler each time the countdown resumes, so it always refers to
     * the most recently started timer; onStop cancels it through this field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes automatically only when
     * the user had not paused or left by choice.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get bool value from shared pref with key
    public boolean getSubscribeItemValueFromPref(String key){
        // An absent key reads as false, so a flag that was never saved counts as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }


    //Set Preference for subscriptionItem
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(key,value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids a rotation restart, which would build a new 60-second timer
        // and lose the countdown progress.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names are read from the same string resource, so the left and right arrows announce
        // identical text.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";



        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // Cargar el GIF desde los activos
        try {
            // The asset is read fully into memory and handed to the view as bytes; if the read
            // throws IOException, the view stays empty and the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejercicio = (ImageView) findViewById(R.id.ejer2);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its pixels with the red colour.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);


///////////////////Descripcion del ejercicio//////////////////////////////

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Setting isPaused makes the running timer cancel itself on its next tick, and keeps
        // onStop from flagging an automatic resume. After returning from the detail screen, the
        // countdown stays paused until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        //Subscription
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true, the banner is hidden whatever the
        // other flags hold; when it is false, the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //If user purchase monthly item we will not show banner and interstitial ad

            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //If user didn't purchase monthly item we will show banner and interstitial ad
            setUpBottomBanner();
        }


        //Espera
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valorProgress = "60";
        // duration is in seconds, so 60 here gives the 60000 ms that the first timer counts down.
        duration = Integer.parseInt(valorProgress);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains in the mirrored direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long remaining = duration * 1000;


        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses like the other overlays; returning does not resume automatically because
                // isPaused is already true when onStop runs.
                DialogInfoClase15 DialogInfoClase15 = new DialogInfoClase15(Pause_2.this);
            }
        });






        // Built with the full remaining time and 100 as arguments. Each tick either updates the
        // display or, once a flag is raised, cancels this timer.
        countDownTimer = new CountDownTimer(remaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration*10). With duration 60 that is millis/600:
                    // 60000 gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
// Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
// Cancelar el CountDownTimer actual si está en pausa o cancelado
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
//Sonido de pitada
                if (sharedPref.getBoolean("pito", true)){
                    // The whistle plays unless the "pito" setting was saved as false, since a
                    // missing key defaults to true.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String string = ejercicioName;
                    // Announces the name of the exercise that MainActivity2 is about to show.
                    ttsManager.initQueue(string);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity2 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused
                // whichever dialog button is used, except Salir, which leaves the screen.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Also reached from onStart through performClick, so an automatic resume after the
                // app returns is announced too.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false; // Desactivar la pausa
                isCanceled = false; // Desactivar la bandera de cancelación

                // Reanudar el CountDownTimer desde donde se pausó
                if (countDownTimer != null) {
                    // Cancels the previous timer first so that two timers never tick together when
                    // continuar is tapped while already running.
                    countDownTimer.cancel();
                }
                // Restarts from the last value an earlier tick stored, not from 60 s, so a pause
                // at 42.3 s resumes at 42.3 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, so the bar continues from where it
                            // stopped instead of jumping.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
// Cancelar el CountDownTimer actual si está en pausa o cancelado
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });






        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only raises the flag; the timer stops itself within one tick, and timeRemaining
                // keeps the last recorded value for continuar.
                gifImageView.stopAnimation();
                isPaused = true; // Activar la pausa

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });




        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are raised so the running timer cancels itself and onStop does not
                // schedule a resume for this finishing screen.
                isPaused = true; // Activar la pausa
                isCanceled = true; // Activar la bandera de cancelación
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Unlike onFinish, finish() closes only this activity and leaves earlier ones on
                // the stack.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });




        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same screen that onFinish would
                // open, without the whistle.
                isPaused = true; // Activar la pausa
                isCanceled = true; // Activar la bandera de cancelación


                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, so it can be changed without touching code.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        boolean isAdLoaded = mInterstitialAd.isLoaded();


        // Loads a fresh ad after each one is closed, so a later mInterstitialAd.show() has new
        // content ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens at the end of onCreate, so an ad may be ready by the time Salir is
        // tapped.
        requestNewInterstitial();
    }


    /**
     * Builds and shows the exit-confirmation dialog from its constructor; callers only create it
     * and do not keep the reference.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap closes the dialog like the X and Continuar buttons do,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView btnClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's class screen first, then shows the interstitial on top
                    // of it unless the monthly flag is set.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    startActivity(intent);

                    //Subscription
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
//If user purchase monthly item we will not show interstitial ad

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
//If user didn't purchase monthly item we will show interstitial ad
                        mInterstitialAd.show();
                    }
                    // Raised before finish so that onStop, running during shutdown, does not set
                    // resumeOnStart.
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

            // Must come after every listener is attached so the buttons respond from the first
            // frame.
            dialog.show();

        }

    }





    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so an automatic resume cancels any old timer and builds
            // a new one from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and flagged for resume; a paused or cancelled one
        // stays as it is when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /////////////////////////////////////////BANNERS//////////////////////////////////////

//ADS
    private void requestNewInterstitial() {
        // Each call builds a new request; it is made at startup and again whenever an interstitial
        // closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    //Setup Banner
    private void setUpBottomBanner(){
        // Called only when the monthly subscription flag is false, so subscribers never request a
        // banner.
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


    /** Resumes the banner when the activity comes back to the foreground. */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate, so these callbacks guard against a layout without that
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Pauses the banner when the activity leaves the foreground. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
