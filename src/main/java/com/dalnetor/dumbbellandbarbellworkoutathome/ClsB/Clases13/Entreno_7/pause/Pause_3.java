/*
 * Runs a ten-second countdown, shown as a seconds label and a progress bar, while a looping GIF of
 * the upcoming exercise plays; when it ends it opens MainActivity3 and clears this task. The left
 * and right arrows jump to MainActivity2 or MainActivity3 at once. The close button and back key
 * open a confirm dialog that can leave for Clase13ActivityEntreno7. Every control shares the
 * isPaused, isCanceled and timeRemaining fields: a running timer cancels itself on its next tick
 * once either flag is set, and the play button starts a new timer from the last saved remaining
 * time. onStop pauses a running countdown and sets resumeOnStart so that onStart resumes it. A
 * subscription flag in a private preferences file decides whether the bottom ad banner is hidden
 * or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity{

    private ProgressBar progressBar;
    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private TTSManager ttsManager = null;

    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif,ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the countdown; the timer's onTick checks it and
     * cancels, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused=false;
    /**
     * Set only when leaving this screen (arrows or the dialog's exit), so the timer stops and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled=false;
    /**
     * Remaining milliseconds from the last tick that ran while not paused. The play button
     * restarts from this value, so a pause at 6400 ms resumes with about six seconds left.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart uses it to resume
     * automatically once and then clears it.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value in onTick.
     */
    private int duration;

    private SharedPreferences sharedPref;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag counts as not subscribed and
        // sees the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise; it is only announced when the left arrow goes back to
        // MainActivity2.
        ejercicio0Name = this.getResources().getString(R.string.man_m6_7);
        ejercicioName = this.getResources().getString(R.string.man_m6_3);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo ="OARzmxR_B08";

        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =(GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder into a byte array, because GifImageView plays
            // raw GIF bytes rather than a resource id.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3=(ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies let the anonymous info listener capture the current values for the detail
        // screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout info =(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps onStop from scheduling an
                // automatic resume, so the user returns to a paused countdown and must tap play.
                isPaused=true;
                Intent intent2 = new Intent(Pause_3.this, DetailActCls.class);
                intent2.putExtra("titulo",title);
                intent2.putExtra("desc",desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                startActivity(intent2);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthlyId flag is true; only when it is false is an ad
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa =(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this );
        duration =Integer.parseInt("10");
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the shrinking progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this gives 10000 ms for the first timer.
        long total =duration*1000;


        //Información secundaria de la clase al Pulsar el boton
        ImageView buttonInfo=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoGiantSet a = new DialogInfoGiantSet(Pause_3.this);

            }
        });

        // Ticks every 100 ms. The label shows whole seconds, for example 7350 / 1000 = 7. The
        // progress is millisUntilFinished / (duration * 10), here 7350 / 100 = 73, so it falls
        // from about 100 to 0 over the countdown.
        countDownTimer = new CountDownTimer(total, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused  == true  || isCanceled==true) {
                    cancel();
                }else{
                    textView.setText("" + millisUntilFinished / 1000);
                    int incrementPerSec = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(incrementPerSec);
                    timeRemaining = millisUntilFinished;
                }
            }
            // When voice is on, the name of the exercise about to start is handed to the TTS
            // manager. finishAffinity then closes this activity and those beneath it in the task,
            // so back from MainActivity3 does not return here. Both "pito" and "voz" default to
            // true when unset.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent =new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();




        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown; dismissing it leaves the timer
                // paused until play is tapped.
                DialogCerrarRutina a = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the chooser appears, so the countdown does not run out while the
                // user is sharing.
                isPaused  = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "continue" phrase is spoken here too when onStart triggers a resume through
                // performClick, not only on a real tap.
                if(sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused  = false;

                isCanceled=false;

                // Captured before the old timer is cancelled, because only a running timer updates
                // timeRemaining.
                long timeTemp=timeRemaining;

                // Cancelling the old timer first prevents two timers running at once, both writing
                // timeRemaining and both reaching onFinish and starting MainActivity3.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down only the saved
                // remainder. Since duration is unchanged, the progress still maps onto the full
                // ten-second scale.
                countDownTimer = new CountDownTimer(timeTemp, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused  == true  || isCanceled==true) {
                            cancel();
                        }else{

                            textView.setText("" + millisUntilFinished / 1000);
                            int incrementPerSec = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(incrementPerSec);
                            timeRemaining = millisUntilFinished;

                        }

                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent =new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops itself on its next tick; timeRemaining keeps the value
                // from the tick before, ready for play.
                isPaused=true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

            }
        });

        ImageView left =(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from flagging a resume once
                // this activity is no longer visible.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent =new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this screen closes.
                finish();
            }

        });
        ImageView right =(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes to the same screen that onFinish would
                // open, announcing the upcoming exercise when voice is on.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz",true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent =new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's listener so the timer is rebuilt from
            // timeRemaining exactly as a manual tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a
        // countdown the user already paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Confirm dialog shown on construction; the new instance is not kept, because the listeners
     * hold the only reference they need.
     */
    private class DialogCerrarRutina {
        final   Dialog dialog;
        private DialogCerrarRutina(Context context){

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the custom layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays paused until play is
                    // tapped.
                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the paused timer for good and keeps onStop from
                    // scheduling a resume before the workout screen opens.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses the countdown
        // and asks for confirmation through the dialog.
        DialogCerrarRutina a = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before the banner loads
        // it.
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
        // The banner is created in onCreate; resume, pause and destroy forward the activity
        // lifecycle to it so it stops refreshing while hidden and releases its resources at the
        // end.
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
