/*
 * Runs a 60-second rest screen before the next exercise. It shows that exercise's animated GIF,
 * name and body-area image while a countdown updates a seconds label and a progress bar. The flags
 * isPaused and isCanceled, along with timeRemaining and the current countDownTimer, are shared by
 * the timer callbacks, the button handlers and the lifecycle methods. Pausing only sets a flag, so
 * the next tick cancels the timer; resuming builds a fresh timer from the last remembered
 * remaining time. When the countdown ends it can whistle and speak the exercise name, then it
 * opens MainActivity4. Banner and interstitial ads are loaded only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {


    /**
     * Spoken when the left arrow is pressed; it is set from the same string resource as
     * ejercicioName, so both arrows announce the same name.
     */
    String ejercicio0Name;
    String ejercicioName;
    /**
     * Asset file name that is read into the GIF view and also passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it sets the timer length and also scales the progress value.
     */
    private int duration;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) toggles.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;





    /**
     * Passed to both ad requests built here through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // a pref file to store purchase values
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; this file holds subscription booleans keyed by item id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String contentId, boolean value) {
        getPreferenceEditObject().putBoolean(contentId, value).commit();
    }


    //Contador Temporizador
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused, it makes the next
     * tick cancel the timer and stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; play uses it as the length of the rebuilt
     * timer. Ticks come every 100 ms, so it can lag the true remaining time by up to one interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;



    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m1_1);

        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo ="aVGlkS5OG_o";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //GifImageView ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory. If the asset cannot be opened, the IOException is
            // swallowed before setBytes runs and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }



        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour.
        ejer4.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Muestra la imagen del área del cuerpo
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final locals capture the current values for use inside the anonymous click listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Info Boton
        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stops the GIF and sets isPaused so the next tick cancels the countdown. Nothing
                // here resumes it; the user must press play on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent4 = new Intent(Pause_4.this, DetailActCls.class);
                intent4.putExtra("titulo", titulo);
                intent4.putExtra("desc", desc );
                intent4.putExtra("gif", gif);
                intent4.putExtra("video", video);
                startActivity(intent4);



            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever monthlyId is true. The nested biyearly and yearly checks
        // only hide it again, so the outcome depends on monthlyId alone.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))){


            mBottomBanner.setVisibility(View.GONE);

            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))){


                mBottomBanner.setVisibility(View.GONE);

                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))){

                    mBottomBanner.setVisibility(View.GONE);
                }

            }


        }else {


            // A banner is requested only for users without the monthly flag.
            setUpBottomBanner();



        }


        TextView txpause = (TextView) this.findViewById(R.id.textPausa);
        txpause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "60";


        // "60" parses to 60 seconds, which gives 60000 ms below.
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // With a 180-degree rotation, the bar shrinks from the opposite end as progress drops.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);

        // TTS is initialised before any timer or button handler calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // Computed in int and then widened to long: 60 * 1000 = 60000 ms.
        final long secs = duration * 1000;

        ImageView infoBtn = findViewById(R.id.buttonInfoClases);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown the same way as the other info button before constructing
                // DialogInfoWeider.
                gifImageView.stopAnimation();
                isPaused = true;



                DialogInfoWeider dialogInfo = new DialogInfoWeider(Pause_4.this);



            }
        });
        // Contador de tiempo pausa ejercicios
        countDownTimer = new CountDownTimer(secs, 100) {

            // A set flag makes the timer cancel itself here, which is how pause and leave take
            // effect. Example: at 45300 ms left, the label shows "45" and progress is 45300 / 600
            // = 75.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    //progress bar
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both toggles default to true when the setting was never stored.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }


                // The last tick may have left a small value on the bar, so it is zeroed
                // explicitly.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so going back from MainActivity4 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Because isPaused is set,
                // dismissing the dialog leaves the timer stopped until play is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown; it stays paused when the user returns from the
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Announces the resume by voice when the "voz" toggle is on.
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, so its first tick is not
                // cancelled immediately.
                isCanceled = false;

                // start the timer again, using the timeRemaining
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never update the label and
                    // bar at once.
                    countDownTimer.cancel();
                }
                // The new timer repeats the original timer's tick and finish logic, but its length
                // is the remembered remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            //progress bar
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {


                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String textToSpeech = ejercicioName;

                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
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
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the actual stop happens on the timer's next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }



            }
        });



        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set so any running timer cancels itself and onStop does not
                // schedule a resume. Using finish instead of finishAffinity keeps the activities
                // below this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {

                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }


                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });

        // Skips the rest of the pause and goes straight to MainActivity4 without waiting for the
        // countdown.
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {

                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }


                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();



            }
        });




        // The interstitial is requested here so it can be ready when the exit button calls show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each one is closed, so a later show has something to
                // display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    //para iniciar el Gif animation
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible. On the first start resumeOnStart
        // is false, so the timer created in onCreate is left alone.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The click runs the play handler, which rebuilds the timer from timeRemaining and may
            // speak the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    //para detener el Gif animation
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown was running; a timer the user already paused or left stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick may arrive to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation instead of closing the screen, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit confirmation in its constructor. Callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch only dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //CerrarCuadroDialogo
            ImageView dialogButton1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });



            // Exit returns to the level screen and closes this one.
            dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityNivel_1.class);
                    startActivity(intent);


                    // The interstitial is shown only when monthlyId is false. The nested reads
                    // inside the true branch discard their results and change nothing.
                    if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))){
                        //  Yes is subscribed
                        if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {

                        mInterstitialAd.show();

                    }


                    // Marks the screen as left so the onStop that follows finish does not schedule
                    // a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; the countdown stays paused until play is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }


    /**
     * Builds a request tagged with DEVICE_ID and starts loading into the single interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the banner has no further effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // These overrides forward the activity's resume, pause and destroy events to the banner
        // view, which is found in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
