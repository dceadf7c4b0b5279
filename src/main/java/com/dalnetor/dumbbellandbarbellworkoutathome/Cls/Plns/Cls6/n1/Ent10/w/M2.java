/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * GIF, counts down 20 seconds on a text label and a progress bar, and then moves on to the next
 * screen. The countdown is driven by the shared fields isPaused, isCanceled and timeRemaining. A
 * pause makes the running timer cancel itself on its next tick, and continue starts a new timer
 * from the saved remaining time. Leaving the screen, whether by arrows, timer end or the close
 * dialog, sets isCanceled so no further ticks update the views. Spoken cues and a whistle are
 * gated by default preferences, and the bottom banner ad is shown only when no monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; its left and right arrows open P2 and P3, and the end of
 * the countdown also leads to P3.
 */
public class M2 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate from string resources and constants, then reused for the
     * title, spoken cues and the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Default shared preferences, read for the "voz" (voice) and "pito" (whistle) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, used both to start the first timer and to scale the progress
     * bar.
     */
    private int duration;
    /**
     * True while the countdown is halted; any tick that sees it cancels the timer instead of
     * updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so stray ticks stop the timer rather than touch the
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Name of the separate preference file that holds the subscription flags, distinct from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last applied tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the subscription preference file in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reads a subscription flag by key; a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }


    /**
     * Uses commit, so the flag is written synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean flag) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, flag).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases =findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the animation and pauses the countdown; only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases6Nivel1Entreno10(M2.this);
            }
        });

        // Fixed content for this step: title, description, asset GIF name, video identifier and
        // the name of the next exercise for the spoken cue.
        ejercicioName=  getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif ="z15.gif";
        ejercicioVideo ="SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image =findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        byte[] bytes;
        // Reads the GIF asset fully into memory and starts it; if the asset cannot be read, the
        // exception is swallowed and the view stays blank.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can pass them as extras to the detail
        // screen.
        final String titu =ejercicioName;
        final String des = ejercicioDesc;
        final String g =ejercicioGif;
        final String v =ejercicioVideo;
        ImageView ejer2 =findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent2= new Intent(M2.this, DetailActCls.class);
                intent2.putExtra("titulo", titu);
                intent2.putExtra("desc", des);
                intent2.putExtra("gif", g);
                intent2.putExtra("video", v);
                startActivity(intent2);
            }
        });

        // Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M2.this);
        // 20 seconds; the first timer runs for 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and otherwise
        // an ad is requested. The nested checks set the same GONE state again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBottomBanner();
        }

        //Seleccion del boton continuar
        ImageView continuar =findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each continue cancels the earlier timer and starts a fresh one from
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved timeRemaining. Each tick applies the same
                // pause and cancel test as the first timer, so a later pause stops this timer too.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // duration * 10 is 200 for 20 s, so 20000 ms gives 100, 10000 ms gives
                            // 50 and 0 ms gives 0, a percentage of the full length.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "continue" cue is spoken only when voice is enabled, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Seleccion del boton pausar
        ImageView pausa =findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Sets only the flag; the timer itself is cancelled by its own next tick.
                isPaused = true;
            }
        });

        //Seleccion del boton izquierdo
        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before navigating makes any pending tick cancel the timer
                // instead of updating this screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz" , true)){
                    String text = getResources().getString(R.string.pausa);
                    String text2 =ejercicioName;
                    ttsManager.initQueue(text + text2);
                }
                // Opens the previous step without an animation and finishes this activity, so back
                // does not return here.
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Seleccion del boton derecho
        ImageView right =findViewById(R.id.right);
        // Skipping forward announces the next exercise by name, as the natural end of the
        // countdown does, then opens P3.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz" , true)){
                    String text = getResources().getString(R.string.pausa);
                    String proximoEjercicio =ejercicioNext;
                    ttsManager.initQueue(text + proximoEjercicio);
                }
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Seleccion boton cerrar
        ImageView buttonMenu =findViewById(R.id.buttonClose);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the exit dialog. Dismissing it leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Seleccion del boton compartir
        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the app's store page as plain text through the system chooser; the
                // countdown stays paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, (  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite side, so it visibly
        // drains as progress falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);
        // The TTS manager is created and initialised here, before any button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(M2.this);

        // The first countdown starts as soon as the screen is built, with 20000 ms and a tick
        // every 100 ms, and it ends in onCountdownFinish.
        countDownTimer = new CountDownTimer(duration*1000, 100L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    } //Fin del oncreate

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before the simulated click so the resume happens only once per stop and
        // start.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and flagged for resume. A countdown
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it pauses the workout and asks through the exit dialog.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Called when the countdown completes. It zeroes the bar, plays the optional whistle,
     * announces the next exercise and replaces this screen with P3.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz" , true)){
            String text = getResources().getString(R.string.pausa);
            String proximoEjercicio =ejercicioNext;
            ttsManager.initQueue(text + proximoEjercicio);
        }
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);

        overridePendingTransition(0,0);
        finish();
    }

    //Este código es para los anuncios de banners
    private void setUpBottomBanner() {
        // Builds the banner request with the test device registered, then loads it into the bottom
        // AdView.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M2.DEVICE_ID)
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


    /**
     * Exit confirmation dialog with a transparent background and no title; creating an instance
     * shows it immediately.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(){
            final Dialog dialog = new Dialog(M2.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled, finishes this activity and the ones below it in the task, then
            // starts the workout's overview screen.
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled=true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });
            // Continue only dismisses the dialog; the countdown stays paused until the continue
            // button on the screen is pressed.
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers calls that can arrive before the AdView has been looked up.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {

        // Pause the AdView.
        super.onPause();

        // Pauses the banner along with the activity; onResume resumes it.
        if (mBottomBanner != null) mBottomBanner.pause();
    }


    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        // Destroy the AdView
        if (mBottomBanner != null) mBottomBanner.destroy();

    }

}
