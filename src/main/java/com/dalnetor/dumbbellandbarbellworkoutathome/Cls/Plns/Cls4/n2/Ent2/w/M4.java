/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, an animated GIF read
 * from assets and a 40-second countdown with a progress bar and optional spoken and whistle cues.
 * A CountDownTimer drives the display, and on each tick it reads the shared isPaused and
 * isCanceled flags to decide whether to update or cancel itself. timeRemaining keeps the point a
 * paused countdown reached, so the continue button can start a fresh timer from there. Finishing
 * the countdown or pressing the right arrow opens P5 and finishes this activity, and the left
 * arrow opens P4. onStop and onStart pause and then resume a running countdown, and banner ads
 * load only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Preference file for the subscription flags, kept apart from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise data set in onCreate; ejercicioNext is the name of the following exercise and is
     * spoken before moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the progress divisor: millis / (duration * 10)
     * maps the full time to 100.
     */
    private int duration;
    /**
     * While either flag is true, the next tick cancels the timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item_name_key) {
        return getPreferenceObject().getBoolean(item_name_key, false);
    }
    public void saveSubscribeItemValueToPref(String item_name_key, boolean newValue) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(item_name_key, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton Info
        ImageView infoc = (ImageView) findViewById(R.id.buttonInfoClases);
        infoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets isPaused, so the next tick cancels the countdown;
                // only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(M4.this);
            }
        });

        // Datos del ejercicio
        ejercicioName=getResources().getString(R.string.z01);
        ejercicioDesc=getResources().getString(R.string.Desc_z01);
        ejercicioGif="z01.gif";
        ejercicioVideo="qcRAk5ydfu0";
        ejercicioNext=getResources().getString(R.string.z38);

        // Imagen rutina
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF bytes come from assets; if reading fails, the view stays empty and the rest
            // of setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Boton Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView videoView = (ImageView) findViewById(R.id.ejer4);
        videoView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio3 = (LinearLayout) findViewById(R.id.info);
        ejercicio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Detail screen gets the exercise under the extra keys titulo, desc, gif and
                // video.
                Intent detail= new Intent(M4.this, DetailActCls.class);
                detail.putExtra("titulo",titu);
                detail.putExtra("desc",des);
                detail.putExtra("gif",g);
                detail.putExtra("video",v);
                startActivity(detail);
            }
        });

        // Hides the ejer11 to ejer15 slots of the shared layout.
        ImageView hideView = (ImageView) findViewById(R.id.ejer11);
        hideView.setVisibility(View.GONE);
        hideView = (ImageView) findViewById(R.id.ejer12);
        hideView.setVisibility(View.GONE);
        hideView = (ImageView) findViewById(R.id.ejer13);
        hideView.setVisibility(View.GONE);
        hideView = (ImageView) findViewById(R.id.ejer14);
        hideView.setVisibility(View.GONE);
        hideView = (ImageView) findViewById(R.id.ejer15);
        hideView.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String n1 = "40";
        // Parses to 40, giving a 40000 ms countdown.
        duration = Integer.parseInt(n1);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; each defaults to
        // false, so with none stored the ad loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // If user has already subscribed, hide ads
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Boton continue
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer first, so two timers never tick at once and call
                // onCountdownFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 23450 ms, the new timer shows 23 and progress 23450 / 400 =
                // 58, then continues ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick (long millisUntilFinished){
                        //Update UI
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division: with duration 40, 40000 ms gives 100 and 20000 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        //finish activity
                        onCountdownFinish();
                    }
                }.start();
                // voz defaults to true, so the cue is spoken when the setting has never been
                // saved.
                if(sharedPref.getBoolean("voz",true)){
                    String text=getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can be
                    // delivered.
                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; the next tick, within about 100 ms, sees
                // isPaused and cancels itself, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)){
                    String text=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Boton left
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // With isCanceled set, onStop will not mark the countdown for resuming while this
                // activity is being left.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String txt=getResources().getString(R.string.pausa);
                    String text2=ejercicioName;
                    ttsManager.initQueue(txt+text2);
                }
                Intent rest = new Intent(M4.this, P4.class);
                startActivity(rest);
                // Zero animations make the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton right
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String txt=getResources().getString(R.string.pausa);
                    String text2=ejercicioNext;
                    ttsManager.initQueue(txt+text2);
                }
                Intent rest = new Intent(M4.this, P5.class);
                startActivity(rest);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor.
                DialogCerrarRutina dcrs = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Contador y TTS
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as progress drops.
        progressBar.setRotation(180.0f);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 40000 ms, ticking every 100 ms, started as soon as the screen is built.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick (long millisUntilFinished){
                //Update UI
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                //finish activity
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void  onStart() {
        super.onStart();
        // Runs on every start, including the first one, so the GIF restarts after returning from
        // another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the timer from timeRemaining and speaks
            // the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void  onStop() {
        super.onStop();
        // Only a running countdown is marked; if the user had paused, the screen stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and pauses the countdown like the
        // close button.
        DialogCerrarRutina dcrs = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; it is built and shown entirely from its
     * constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it; the countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // set the custom dialog components - text, image and button
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Cerrar rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled, closes this task's activities and then opens
                    // the routine screen C4N2E2.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E2.class);
                    startActivity(intent);
                }
            });

            // Continuar rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called by either timer when it reaches zero: empties the bar, plays the whistle if pito is
     * on (default true), speaks the next exercise name if voz is on, then moves to P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String txt=getResources().getString(R.string.pausa);
            String text2=ejercicioNext;
            ttsManager.initQueue(txt+text2);
        }
        // Same destination as the right arrow, so finishing and skipping both lead to P5.
        Intent next = new Intent(M4.this, P5.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Built only when no subscription flag is set.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on the screen.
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
        // The banner is found in onCreate even when hidden, so it is also resumed, paused and
        // destroyed when ads are off.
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }}
