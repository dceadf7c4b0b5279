/*
 * Runs a 70-second rest countdown that shows the upcoming exercise's title and looping GIF, then
 * opens MainActivity5 when time runs out. onCreate loads the texts and GIF, hides or loads the
 * AdMob banner based on stored subscription flags, and starts a CountDownTimer whose ticks update
 * the seconds label and progress bar and record timeRemaining. The buttons, the back key and
 * onStop never stop the timer directly; they set isPaused or isCanceled, and the next tick sees
 * the flag and cancels. The continue button starts a fresh timer from timeRemaining, and onStart
 * calls it through resumeOnStart after the screen has been stopped mid-countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * ejercicio0Name is the exercise spoken when going back to MainActivity4; the other four
     * describe the exercise shown here and passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Both flags are read on every tick; either one being true makes the running timer cancel
     * itself within about 100 ms.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * default to on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Subscription flags live in this separate private file (mode 0), not in the default
     * preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored purchase is treated as unsubscribed
     * and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Last remaining time seen by a running tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicio0Name = getResources().getString(R.string.barra_m8_4);

        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo= "ePEQpEVbALU";
        // Local final copies let the anonymous click listener below capture the current values for
        // the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif= ejercicioGif;
        final String video = ejercicioVideo;

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole from the assets folder into a byte array for the GifImageView; if
        // the asset cannot be opened, the exception is swallowed and the view stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        // Tints the ejer5 indicator red with SRC_IN, so the icon keeps its shape but takes the
        // colour.
        ImageView nivel = (ImageView)findViewById(R.id.ejer5);
        nivel.setImageResource(R.drawable.ic_ejercicios);
        int colorNivel2 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        nivel.setColorFilter(colorNivel2, PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //Banner Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else setUpBottomBanner();



        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Get a SharedPreferences object that points
        // to the default app preferences file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Assign duration value
        duration = Integer.parseInt("70");

        //initiate a progress bar
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls toward zero.
        progressBar.setRotation(180);

        //initiate text view
        textView = (TextView)findViewById(R.id.timer);

        // Initialize Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 s * 1000 = 70000 ms; the timer ticks every 100 ms.
        long millisInFuture = duration*1000;

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Like the other controls, opening the info dialog pauses the countdown;
                // continuing requires the continue button.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_5.this);

            }
        });

        //start countdown
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            @Override
            public void onFinish() {
                // On finish the whistle and the spoken exercise name announce the start of the
                // work set, each gated by its own preference.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String textos = ejercicioName;
                    ttsManager.initQueue(textos);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity5 does not return to this countdown.
                finishAffinity();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // When a flag is set, the timer cancels itself here instead of from the click
                // handlers; timeRemaining keeps its last value.
                if (!isPaused&&!isCanceled){
                    //display the remaining seconds to textView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //calculate progress percentage

                    int progress = (int) (millisUntilFinished/(duration*10));

                    //show the values in the progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
        }.start();


        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming speaks the localized continue phrase, then clears both flags before the
                // new timer starts so its first tick does not cancel it.
                if (sharedPref.getBoolean("voz",true)){
                    String textos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textos);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long timeRemaining2 = timeRemaining;

                // The old timer is cancelled first so two timers never tick at once and race on
                // the label, progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the stored remaining time, but the progress formula
                // still divides by the full duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining2,100) {
                    @Override
                    public void onFinish() {
                        // Same finish behaviour as the first timer: whistle, voice, open
                        // MainActivity5 and close the task.
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textos = ejercicioName;
                            ttsManager.initQueue(textos);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled){
                            //display the remaining seconds to textView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //calculate progress percentage

                            int progress = (int) (millisUntilFinished/(duration*10));

                            //show the values in the progress bar
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                }.start();
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the countdown stops on its next tick and can be
                // resumed with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String textos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textos);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well as isPaused, so the running timer stops and its
                // onFinish never opens MainActivity5 after leaving this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String textos = ejercicio0Name;
                    ttsManager.initQueue(textos);
                }



                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, plain finish() is used here, so other activities in
                // the task stay.
                finish();



            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead cancels the countdown and opens the same next screen the timer
                // would have opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String textos = ejercicioName;
                    ttsManager.initQueue(textos);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the activity becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; a countdown the user paused stays
        // paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so the resume also speaks its phrase and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left alone and resumeOnStart stays false; a
        // running one is paused and cancelled at once instead of on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * Dialog para cerrar la rutina
     * */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog; the countdown stays paused
            // until the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any timer still ticking, so its onFinish cannot open
                    // MainActivity5 after the user has left for the class screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(
                            getApplicationContext(), Clase5ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });



            dialog.show();
        }

    }

    /**
     * Google's Adviews
     */
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Marks this device as a test device in the ad request so it is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called only when no subscription flag is set; builds the request and loads it into the
     * bottom banner.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener callbacks only call the default behaviour and add nothing of their own.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });
    }
    /**
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy; the null checks guard a banner view that was not found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
