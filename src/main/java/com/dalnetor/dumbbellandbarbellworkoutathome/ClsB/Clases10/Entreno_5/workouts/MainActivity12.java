/*
 * Runs one timed exercise screen in a workout sequence. It shows a looping GIF from assets and
 * counts down 35 seconds with a text readout and a progress bar. When the count ends or the user
 * skips forward it opens the Pause_13 screen, and skipping back opens Pause_12. Buttons pause the
 * timer by setting isPaused or isCanceled, and the next tick sees the flag and cancels the timer.
 * Each running tick saves the time left in timeRemaining, and the resume button and onStart build
 * a new timer from it. Spoken cues and a whistle depend on "voz" and "pito" in the default
 * preferences, while subscription flags in a separate preference file decide whether the banner ad
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Preference file holding the subscription booleans, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set to 35 in onCreate; it sets the first timer's length and also
     * scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Every timer tick reads isPaused and isCanceled, and the tick that finds either set cancels
     * its own timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the time left recorded by the last running tick; it stays 0 until the first tick
     * records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Sent as a test device id with every banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0); // 0 - for private mode

        return pref.edit();

    }

    /**
     * Returns false for any item that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();

    }


    /**
     * Exercise fields, set once in onCreate; ejercicioNext is spoken on the forward skip and when
     * the countdown ends.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_8); //Nom
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);//descripcion
        ejercicioGif = "man_m1_8.gif";
        ejercicioVideo = "92NOG_GGx1Y"; // Youtube
       ejercicioNext = getResources().getString(R.string.barra_m8_7);

        ImageView SectionItemImage= (ImageView) findViewById(R.id.image);
        SectionItemImage.setImageResource( R.drawable.clases_b_09 );
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // the file xxx.gif exists in src/main/assets/
        try {
            // The whole GIF is read into memory before being handed to the view; an IOException is
            // swallowed, so a missing asset leaves the view without animation and the timer still
            // starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titulo_pas = ejercicioName;
        final String desc_pas = ejercicioDesc;
        final String gif_pas = ejercicioGif;
        final String video_pas = ejercicioVideo;

        ImageView MaterialItemImage = (ImageView) findViewById(R.id.ejer12);
        MaterialItemImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById( R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen only sets isPaused, so the countdown stops at its next
                // tick and stays stopped until the resume button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo_pas);
                intent.putExtra("desc",desc_pas);
                intent.putExtra("gif",gif_pas);
                intent.putExtra("video",video_pas);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
        // Gives 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView info_clase = (ImageView) findViewById( R.id.buttonInfoClases);
        info_clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Dialog_Info
                new DialogInfoClase9Entreno1(MainActivity12.this);
            }
        });

        /** AdMob Banner = bottom */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks repeat the same effect; when it is false the ad loads
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time saved by a running tick, after the old
                // timer is cancelled.
                long duracion = timeRemaining;
                // The old timer is cancelled so that two timers never write timeRemaining and the
                // bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each new timer ticks every 100 ms, starting from the saved time left rather than
                // the full duration.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is time left over the full exercise on a 0 to 100 scale:
                            // duration 35 gives a divisor of 350, so 35000 ms gives 100 and 17500
                            // ms gives 50, even after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if ( sharedPref.getBoolean("voz",true)) {
                    String input = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can run
                    // this.
                    ttsManager.initQueue(input);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if ( sharedPref.getBoolean("voz",true)) {
                    String input = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(input);
                }
                // The timer keeps running until its next tick, at most 100 ms later, sees the flag
                // and cancels; that tick does not overwrite timeRemaining.
                isPaused = true;
            }
        });

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops itself, and the prompt speaks the
                // current exercise's name before the previous pause screen opens.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz",true)) {
                    String input = getResources().getString(R.string.pausa);
                    input = input + ejercicioName;
                    ttsManager.initQueue(input);
                }
                Intent intent = new Intent( MainActivity12.this, Pause_12.class);
                startActivity( intent );
                overridePendingTransition(0, 0);
                // finish removes this screen, so going back from the pause screen does not return
                // here.
                finish();

            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the end of the countdown but without the whistle: both flags stop the
                // timer, and the next exercise's name is spoken before Pause_13 opens.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz",true)) {
                    String input = getResources().getString(R.string.pausa);
                    input = input + ejercicioNext;
                    ttsManager.initQueue(input);
                }
                Intent intent = new Intent( MainActivity12.this, Pause_13.class);
                startActivity( intent );
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused until resume is tapped.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating by 180 degrees draws the bar in reverse, so it shrinks from the opposite end as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // Created before the first timer starts, so the finish callback always finds a TTS
        // manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms for the first run.
        long duracion = duration*1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The stored flag is cleared first, then clicking the resume button reuses its path: GIF
        // restarted, flags cleared, new timer from timeRemaining, resume phrase spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused or left, the
        // screen stays stopped when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for a tick, because ticks may not matter
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation instead of leaving, and pauses the countdown while
        // the dialog is open.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building this object shows the exit dialog; its constructor does all the work and the
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {

        /**
         * Custom Dialog
         */
        private DialogCerrarRutina(Context context) {

            /** Custom Dialog */
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog and leaves the exercise paused, the same
            // as the close and continue buttons.
            dialog.setCancelable(true); //optional
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bt_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bt_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bt_listo = (Button) dialog.findViewById(R.id.buttonContinuar);

            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any remaining tick from updating the screen before the
                    // workout list opens and this screen finishes.
                    isCanceled = true;
                    Intent myIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno5.class);
                    startActivity( myIntent );
                    dialog.dismiss();
                    finish();
                }
            });
            bt_listo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only when a timer reaches zero; a paused or cancelled timer has cancelled itself and
     * never reaches this point.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, so it is cleared explicitly.
        this.progressBar.setProgress( 0 );
        if ( sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if ( sharedPref.getBoolean("voz",true)) {
            String input = getResources().getString(R.string.pausa);
            input = input + ejercicioNext;
            ttsManager.initQueue(input);
        }

        Intent intent = new Intent( MainActivity12.this, Pause_13.class);
        startActivity( intent );
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id; the listener below leaves both callbacks
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate even for subscribers, so a hidden banner is still
        // resumed, paused and destroyed with the screen.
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
