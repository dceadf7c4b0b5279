/*
 * Runs a timed 60-second rest screen between exercises. It shows the next exercise's title and
 * looping GIF, and counts down on a progress bar and a seconds label. When the count reaches zero
 * it plays a whistle, speaks the exercise name and opens MainActivity4, unless the user has
 * paused, cancelled or navigated away first. The timer callbacks and the button listeners share
 * four fields: isPaused, isCanceled, timeRemaining and countDownTimer. Pausing only raises a flag,
 * the running timer cancels itself on its next tick, and resuming builds a fresh timer from the
 * last recorded remaining time. Ads appear only when the monthly subscription flag is absent.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {



    /**
     * Passed to addTestDevice on both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in whole seconds; both the initial timer length and the progress scaling are
     * derived from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager =  null;
    /**
     * Set by every button that takes focus away from the countdown; a running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen for another exercise or exits, so no running timer can
     * go on to open MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished a timer reported while running; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes just that
     * case and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Subscription flags are kept in this file, opened with mode 0 (private); the sound and voice
     * switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // inicia Obtener pref. editar objeto. (Esto es para escribir el booleano
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // finaliza Obtener pref. editar objeto. (Esto es para escribir el booleano)

    // Obtener la verdadera / falsa valor del archivo de preferencias
    /**
     * Get the subscription status of an item
     */
    public boolean getSubscribeItemValueFromPref(String _item) {
        // A key that was never saved reads as false, which counts as not subscribed and leads to
        // ads being shown.
        return getPreferenceObject().getBoolean(_item, false);
    }

    /**
     * Save the subscription status value for an item
     */
    public void saveSubscribeItemValueToPref(String _item, boolean _subscribe) {
        // commit() writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(_item, _subscribe).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        // Spoken when the user goes back to the previous exercise (MainActivity3) with the left
        // button.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        //inicia los valores de String para cada ejercicio
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Name of a file in the app's assets folder, read into the GIF view below.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        //finaliza los valores de String para cada ejercicio



        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        ///////////////////////////////////
        //////////inicia: gifImageView////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // The whole asset is read into memory and handed to the GIF view; if the read fails,
            // no animation is shown and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }

        ///////////////////////////////////
        //////////inicia: botón states///////
        ImageView ej4 = (ImageView) findViewById(R.id.ejer4);
        // Tints this step's navigation icon red so the user can see which step of the routine is
        // current.
        ej4.setImageResource(R.drawable.ic_ejercicios);
        ej4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //////////finaliza: botón states/////


        final  ImageView backImg = (ImageView) findViewById(R.id.image);
        backImg.setImageResource(R.drawable.clases_b_14);


        // Final copies are captured by the info listener, which passes them as extras to
        // DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        final LinearLayout lnrLytAlert = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused on return because
        // onStop left resumeOnStart false; the user must press continue.
        lnrLytAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        ///inicia: verificar si glob v / premium con
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested checks only set
        // the same visibility again; without that flag a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            //advertencias
            //compró glob b
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //advertencias
                //compró glob v
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //advertencias
                    //compró premium
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {
            //publicidad
            setUpBottomBanner();
        }
        ///finaliza: verificar si glob v / premium con


        TextView textpausa = (TextView) findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches, and both default to true when
        // they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "60"; //<-- duración de la pausa en segundos

        // With 60 seconds, the first timer runs for 60 * 1000 = 60000 ms and ticks every 100 ms.
        this.duration = Integer.parseInt(durationString);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so as the value falls the bar drains from the opposite end.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        // Initialised here, before any listener or timer callback can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        //voz

        long millisInFuture = this.duration*1000;

        ///////////////inicia: dialog_info_ejercicio_weider////////////////
        final ImageView infoejerciciosweider = (ImageView) findViewById(R.id.buttonInfoClases);
        infoejerciciosweider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_4.this);
            }
        });
        ///////////////finaliza: dialog_info_ejercicio_weider/////////////

        ////inicia: CountDownTimer/////
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Updates the display and remembers the remaining time only while neither flag is set;
            // otherwise it stops itself, leaving timeRemaining at the last value it recorded.
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a 0–100 value: 60000 / 600 = 100 at the
                    // start, 30000 / 600 = 50 halfway, and below 600 ms it reaches 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // Runs only if no tick has cancelled the timer first, meaning the pause ran its
                // full length without interruption.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String startName = ejercicioName;
                    ttsManager.initQueue(startName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task, so Back
                // from the next exercise cannot return into the finished routine.
                finishAffinity();

            }
        };

        // The countdown starts as soon as the screen is created, with no user action needed.
        countDownTimer.start();
        ////finaliza: CountDownTimer/////


        //inicia: todos los botones relacionados con la rutina/////////

        ///inicia : botón cuadro_dialogo_cerrar_rutina/////////
        final ImageView cerrarimagen = (ImageView) findViewById(R.id.buttonClose);
        cerrarimagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon and the Back key both open the same exit dialog and pause the
                // countdown.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ///finaliza : botón cuadro_dialogo_cerrar_rutina/////////


        /////inicia: compartir_app/////////
        final ImageView compartirimagen = (ImageView) findViewById(R.id.buttonShare);
        compartirimagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /////finaliza: compartir_app/////////


        //inicia: botón continuar/////////
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View funcion) {
                // Also reached from onStart through performClick, so an automatic resume is
                // announced by voice just like a manual one.
                if (sharedPref.getBoolean("voz", true)) {
                    final String nameString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before cancelling, so the new timer starts from the last recorded time;
                // after a pause at 42350 ms it runs for 42350 ms, not for the full 60 s.
                long currentTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer, so a resumed countdown ends exactly like an
                // uninterrupted one.
                countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale stays tied to the full duration, so a resumed bar carries
                            // on from where it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String startName = ejercicioName;
                            ttsManager.initQueue(startName);
                        }
                        progressBar.setProgress(0);
                        //start your next activity
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Resumed and uninterrupted countdowns both end the same way, opening
                        // MainActivity4 and clearing the back stack below with finishAffinity.
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });
        //finaliza: botón continuar////////


        //inicia: botón pausa/////////
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pausa) {
                // Stops the GIF and raises the flag; the timer notices on its next tick and
                // cancels, keeping timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String nameString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameString);
                }
            }
        });
        //finaliza: botón pausa/////////


        // inicia: left/////////
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View left) {
                // Both flags are set so the timer stops for good, then this screen finishes and
                // the previous exercise opens without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String startName = ejercicio0Name;
                    ttsManager.initQueue(startName);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ////finaliza: left////////


        //////inicia: siguiente/////////
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View right) {
                // Skips the rest of the pause, opening the same next screen the countdown would
                // have opened, but only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String startName = ejercicioName;
                    ttsManager.initQueue(startName);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //finaliza: siguiente/////


        //finaliza: todos los botones relacionados con la rutina/////////


        /////inicia: anuncio intersticial//////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is read from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is dismissed a new one is loaded, so a later exit can show one
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        /////finaliza: anuncio intersticial//////

    } /////fin del créate/////



    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on first launch too, when resumeOnStart is still false, so the initial
        // timer is not started twice.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so an automatic resume follows the same restart path as
            // a manual one.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only a timer that is running, recording that it should restart when the screen
        // becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //inicia:DialogCerrarRutina
    @Override
    public void onBackPressed() {
        // Back does not call super; it shows the exit dialog and pauses, and the screen closes
        // only through that dialog.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //finaliza:DialogCerrarRutina


    //inicia: clase de DialogCerrarRutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog leaves the countdown paused; the user resumes it with the
            // continue icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar_rutina_cuadro = (ImageView)   dialog.findViewById(R.id.buttonCerrar);
            Button cerrar_rutina_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cerrar_rutina_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog and do not restart
            // the timer.
            cerrar_rutina_cuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrar_rutina_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens the routine's overview screen and then finishes this one.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno6.class);
                    startActivity(intent);

                    // Only a false monthly flag leads to showing the interstitial; the inner
                    // checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        //advertencias
                        //compró glob b

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //advertencias
                            //compró glob v

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }


                    } else {
                        mInterstitialAd.show();
                    }


                    // The dialog is dismissed below. Setting isCanceled stops the timer on its
                    // next tick, so it cannot open MainActivity4 after this exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Returns to the paused screen without resuming the countdown.
            cerrar_rutina_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown last, after every button has its listener attached.
            dialog.show();
        }

    }
    //finaliza:clase de DialogCerrarRutina


    private void requestNewInterstitial() {
        // Builds a fresh request on every call; it is called once from onCreate and again after
        // each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        // The banner's listener is attached after loadAd and leaves both callbacks empty.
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
        // The banner is assigned in onCreate before these lifecycle callbacks can run, and it is
        // paused, resumed and destroyed together with the activity.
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
